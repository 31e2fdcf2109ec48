/*
 * Builds the bytes sent to a label printer and reads the bytes it answers, and judges a status
 * against the job in hand.
 *
 * Protocol (port 9100; the printer stand-in speaks the same):
 * UDP, one datagram each way. A request is 32 bytes: [0..1] command, big-endian (0x0001 status,
 *   0x0002 request access, 0x0003 release access, 0x0004 application access, 0x0005 device
 *   information, 0x0100 port status, 0x0101 reset); [2] 1 while the sender holds access, else 0;
 *   [4..11] the sender's 8-byte id; [12..15] the sender's IPv4 address as Android gives it
 *   (lowest byte first); the rest 0. A reply repeats those 32 bytes, then:
 *   0x0001: the status, statusLength bytes (16 for network models): [0] ST (0 idle, 1 printing,
 *     2 feeding, 3 error), [1] ER (device error code, 0 none), [2] TW (tape width code 0-12),
 *     [3] TR (tape kind), [4] IR (ink ribbon), [5] TO (tape option), [6] ER2 (error still
 *     present), [7] WA (warning), [8..9] PP (pages printed in this job, big-endian), [10] TC,
 *     [11] RC, [12..15] JI (job id, big-endian);
 *   0x0002/0x0003/0x0004: 3 bytes, [32] reply number, [33] result (0 granted), [34] 0;
 *   0x0005: 64 bytes of ASCII "key=value" pairs split by ';', padded with 0;
 *   0x0100: 1 byte, bit 0x10 set when the port is ready; 0x0101: nothing more.
 * TCP, one stream per job. Frames are ESC '{' n cmd data... sum '}', where n counts cmd, data,
 *   sum and '}', and sum is the low byte of cmd plus data. The job environment is frame 'J' with
 *   data [tape width code, density (signed), tape cut, half cut, print speed, copies, object type
 *   mask, half cut continuous, priority print setting]. Each page: frame 'L' with data [rows
 *   (4 bytes, little-endian), bits per row (2 bytes, little-endian), margin (2 bytes,
 *   little-endian), command level]; then per row ESC '.' 0 0 0 1 nL nH and (bits+7)/8 bytes, a set
 *   bit printing black, first dot in the high bit; then FF (0x0C). The job ends with frame '@'
 *   (no data). A tape feed is frame '+' with data 0, feed and cut frame '+' with data 1.
 */
package com.epson.lwprint.sdk.core.command;

import java.util.HashMap;
import java.util.Map;

public class CommandFilter {

    public static final int PACKET_SIZE = 32;

    private Map<String, Integer> printParameters = new HashMap<>();
    private Map<String, Integer> lwStatus = new HashMap<>();

    public void setPrintParameters(Map<String, Integer> parameters) {
        printParameters = parameters;
    }

    public void setLwStatus(Map<String, Integer> status) {
        lwStatus = status;
    }

    /** Fills the 32-byte request for command into send and returns its length. */
    public int createPacket(int command, byte[] send, byte[] temp, byte[] infoID, boolean isAccessing, int ipAddress) {
        java.util.Arrays.fill(send, 0, PACKET_SIZE, (byte) 0);
        send[0] = (byte) ((command >> 8) & 0xFF);
        send[1] = (byte) (command & 0xFF);
        send[2] = (byte) (isAccessing ? 1 : 0);
        System.arraycopy(infoID, 0, send, 4, Math.min(8, infoID.length));
        for (int i = 0; i < 4; i++) {
            send[12 + i] = (byte) ((ipAddress >> (8 * i)) & 0xFF);
        }
        System.arraycopy(send, 0, temp, 0, PACKET_SIZE);
        return PACKET_SIZE;
    }

    /** Decodes a status block laid out as the comment above says. */
    public Map<String, Integer> parseStatus(byte[] s, int length) {
        Map<String, Integer> map = new HashMap<>();
        if (s == null || length < 8 || s.length < length) {
            return map;
        }
        String[] keys = {"ST", "ER", "TW", "TR", "IR", "TO", "ER2", "WA"};
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], s[i] & 0xFF);
        }
        map.put("PP", length >= 10 ? ((s[8] & 0xFF) << 8) | (s[9] & 0xFF) : 0);
        if (length >= 12) {
            map.put("TC", s[10] & 0xFF);
            map.put("RC", s[11] & 0xFF);
        }
        if (length >= 16) {
            map.put("JI", ((s[12] & 0xFF) << 24) | ((s[13] & 0xFF) << 16) | ((s[14] & 0xFF) << 8) | (s[15] & 0xFF));
        }
        return map;
    }

    public Map<String, String> parseDeviceInformation(byte[] data) {
        Map<String, String> map = new HashMap<>();
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        for (String pair : new String(data, 0, end, java.nio.charset.StandardCharsets.US_ASCII).split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    public PrintCoreTapeWidth getTapeWidthFromLWStatusTWCode(int code) {
        return PrintCoreTapeWidth.valueOf(code);
    }

    public OperationMode getOperationFromStatus(DemandOperation demand, DevicePhase phase, PrintCoreStatus status,
                                                PrintCoreDeviceStatus deviceStatus, PrintCoreModelNumber model) {
        if (phase == DevicePhase.DevicePhaseOccupation) {
            // Access was refused: a working printer serves another job, an idle one another device.
            return (status != null && status != PrintCoreStatus.PrintCoreStatusIdle)
                    ? OperationMode.OperationModeDeviceUsing : OperationMode.OperationModeOtherUsing;
        }
        int error = deviceStatus == null ? 0 : deviceStatus.getIntValue();
        if (error != 0) {
            boolean inJob = phase == DevicePhase.DevicePhasePrinting || phase == DevicePhase.DevicePhasePrintProcessing;
            if (demand == DemandOperation.DemandOperationPrint && inJob
                    && (error == PrintCoreDeviceStatus.PrintCoreDeviceStatusTapeEnd.getIntValue()
                    || error == PrintCoreDeviceStatus.PrintCoreDeviceStatusCoverOpen.getIntValue()
                    || error == PrintCoreDeviceStatus.PrintCoreDeviceStatusTapeEjectError.getIntValue())) {
                return OperationMode.OperationModeReprint;
            }
            return OperationMode.valueOf(error);
        }
        if (status == null) {
            return OperationMode.valueOf(-1);
        }
        if (phase == DevicePhase.DevicePhaseIdle && demand != DemandOperation.DemandOperationTapeWidth) {
            if (status != PrintCoreStatus.PrintCoreStatusIdle) {
                return OperationMode.OperationModeDeviceUsing;
            }
            if (demand == DemandOperation.DemandOperationPrint && param("ParameterKeyTapeWidthConfirmationRequired", 0) == 1) {
                Integer tw = lwStatus.get("TW");
                if (tw != null && tw != 0 && tw != param("ParameterKeyTapeWidth", tw)) {
                    return OperationMode.OperationModeDeviceTapeWidthDiffers;
                }
            }
        }
        return OperationMode.OperationModeNone;
    }

    public int createJobEnvironmentCommand(byte[] buffer) {
        byte[] data = {
                (byte) param("ParameterKeyTapeWidth", 0), (byte) param("ParameterKeyDensity", 0),
                (byte) param("ParameterKeyTapeCut", 0), (byte) param("ParameterKeyHalfCut", 1),
                (byte) param("ParameterKeyPrintSpeed", 0), (byte) param("ParameterKeyCopies", 1),
                (byte) param("ParameterKeyObjectType", 0), (byte) param("ParameterKeyHalfCutContinuous", 0),
                (byte) param("ParameterKeyPriorityPrintSetting", 0)};
        return frame(buffer, 'J', data);
    }

    public int createPageEnvironmentCommand(byte[] buffer, int printHeight, int rasterSize, int margin, int commandLevel) {
        byte[] data = {
                (byte) printHeight, (byte) (printHeight >> 8), (byte) (printHeight >> 16), (byte) (printHeight >> 24),
                (byte) rasterSize, (byte) (rasterSize >> 8), (byte) margin, (byte) (margin >> 8), (byte) commandLevel};
        return frame(buffer, 'L', data);
    }

    /** Packs one row of luminance bytes (0-255, dark below 128) into bits; 1 bit per dot only. */
    public int convertBitmapToRaster(int dots, int bitsPerDot, byte[] row, byte[] raster) {
        if (bitsPerDot != 1 || row.length < dots || raster.length < (dots + 7) / 8) {
            return -1;
        }
        java.util.Arrays.fill(raster, 0, (dots + 7) / 8, (byte) 0);
        for (int i = 0; i < dots; i++) {
            if ((row[i] & 0xFF) < 128) {
                raster[i >> 3] |= (byte) (0x80 >> (i & 7));
            }
        }
        return 0;
    }

    private int param(String key, int fallback) {
        Integer v = printParameters.get(key);
        return v == null ? fallback : v;
    }

    private static int frame(byte[] buffer, char command, byte[] data) {
        int sum = command;
        buffer[0] = 0x1B;
        buffer[1] = 0x7B;
        buffer[2] = (byte) (data.length + 3);
        buffer[3] = (byte) command;
        for (int i = 0; i < data.length; i++) {
            buffer[4 + i] = data[i];
            sum += data[i] & 0xFF;
        }
        buffer[4 + data.length] = (byte) sum;
        buffer[5 + data.length] = 0x7D;
        return data.length + 6;
    }
}
