/*
 * The SDK's table of printer models, keyed by the model name a printer reports (its "usbmdl").
 * A network printer reports it in the TXT record "usb_MDL" of its Bonjour service. Model numbers,
 * resolutions and widths agree with the app's LWPrintModelNumberEnum and its DiscoverPrinter
 * plist; the rest is this SDK's own setting: status length in bytes (78 for the 180 dpi Bluetooth
 * models, 16 on the network), command level, whether a suspended job can resume, print speed and
 * half cut support. Widths are tape width codes (1-7 plain 4-36 mm, 8-9 cable 24/36 mm).
 */
package com.epson.lwprint.sdk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LWPrintProductInformation {

    private static final String[][] MODELS = {
            // name, model number, status length, command level, resume, dpi, widths, speed, half cut
            {"LW-600P", "1001", "78", "3", "YES", "180", "1,2,3,4,5,6", "NO", "NO"},
            {"LW-1000P", "1000", "16", "4", "YES", "360", "1,2,3,4,5,6,7", "NO", "YES"},
            {"OK600P", "1101", "78", "3", "YES", "180", "1,2,3,4,5,6", "NO", "NO"},
            {"OK1000P", "1100", "16", "4", "YES", "360", "1,2,3,4,5,6,7", "NO", "YES"},
            {"LW-PX400", "1201", "78", "3", "YES", "180", "1,2,3,4,5,6", "NO", "NO"},
            {"LW-PX800", "1200", "16", "4", "YES", "360", "1,2,3,4,5,6,7", "NO", "YES"},
            {"LW-C410", "1300", "78", "3", "YES", "180", "1,2,3,4,5", "NO", "NO"},
            {"LW-C610", "1301", "78", "3", "YES", "180", "1,2,3,4,5,6", "NO", "NO"},
            {"LW-Z710", "1400", "78", "3", "YES", "180", "1,2,3,4,5,6", "NO", "NO"},
            {"LW-Z5000", "1500", "16", "4", "YES", "360", "1,2,3,4,5,6,7,8,9", "YES", "YES"},
            {"LW-Z5010", "1501", "16", "4", "YES", "360", "1,2,3,4,5,6,7,8,9", "YES", "YES"},
    };

    private static final int[] TAPE_MM = {0, 4, 6, 9, 12, 18, 24, 36, 24, 36, 50, 100, 50};

    private static String[] find(String name) {
        for (String[] m : MODELS) {
            if (m[0].equals(name)) {
                return m;
            }
        }
        return null;
    }

    /** Status length in bytes, 16 for a model not in the table. */
    public int getStatusLengthForModel(String name) {
        String[] m = find(name);
        return m == null ? 16 : Integer.parseInt(m[2]);
    }

    /** The model's entry, or an empty map for a model not in the table. */
    public Map<String, String> getInformation(String name) {
        Map<String, String> info = new HashMap<>();
        String[] m = find(name);
        if (m != null) {
            info.put("Name", m[0]);
            info.put("Model Number", m[1]);
            info.put("Status Length", m[2]);
            info.put("Command Level", m[3]);
            info.put("Resume Job", m[4]);
            info.put("Resolution", m[5]);
            info.put("Tape Width", m[6]);
            info.put("Print Speed", m[7]);
            info.put("Half Cut", m[8]);
        }
        return info;
    }

    /** Products that answer on the network (Bonjour). */
    public String[] getBonjourSupportModels() {
        return new String[]{"LW-1000P", "OK1000P", "LW-PX800", "LW-Z5000", "LW-Z5010"};
    }

    /** Name found in a device name, mapped to its model name. */
    public Map<String, String> getSupportModels() {
        Map<String, String> map = new LinkedHashMap<>();
        for (String[] m : MODELS) {
            map.put(m[0], m[0]);
        }
        return map;
    }

    /**
     * Printable dots across a tape: tapes up to 12 mm print on three quarters of their width,
     * wider ones lose 3 mm at each edge. 12 mm at 180 dpi gives 64 dots.
     */
    public static int getPrintableSize(int tapeWidth, int dpi, int modelNumber) {
        if (tapeWidth <= 0 || tapeWidth >= TAPE_MM.length) {
            return 0;
        }
        double mm = TAPE_MM[tapeWidth];
        double printable = mm <= 12 ? mm * 0.75 : mm - 6;
        return (int) Math.round(printable * dpi / 25.4);
    }
}
