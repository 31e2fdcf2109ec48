/*
 * Reads and decodes printer status over Bluetooth for models whose status block is longer than the
 * base Bluetooth manager handles; DeviceConnectionBluetooth picks this class whenever the model's
 * status length is not 8. A status read gathers chunks from receiveAll until a 13-byte prefix plus
 * 78 status bytes have arrived, strips the prefix and decodes single-byte and big-endian
 * multi-byte fields into a map. The shared _isPrint and _isAfterPrint flags decide how long each
 * read waits, and setRequestStatus and resetRequestStatus set and clear _isPrint. Battery-type
 * calls open the connection, run a fixed chain of sends in which each step needs the previous one
 * to succeed, and then close it.
 */
package com.epson.lwprint.sdk.android.androidcore;

import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.LWPrintUtil;
import com.epson.lwprint.sdk.core.command.PrintCoreTapeWidth;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AccessManagerBluetooth2 extends AccessManagerBluetooth {
    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Bytes that come before the status block in every status reply; parsing waits for 13 + 78 =
     * 91 bytes.
     */
    private static final int PREFIX_LENGTH = 13;

    public AccessManagerBluetooth2(DeviceConnection deviceConnection) {
        super(deviceConnection);
    }

    @Override
    public Map<String, Integer> getPrinterStatus() {
        Map<String, Integer> retMap = getPrinterStatusSub();
        // A null result, or an empty one outside printing, may mean Bluetooth is off or the
        // printer is unpaired; only then is isDeviceEnabled consulted, and a false answer turns
        // the result into null so callers see a failure rather than an empty status.
        if (retMap == null || (retMap.isEmpty() && !_isPrint)) {
            if (deviceConnection != null && deviceConnection instanceof DeviceConnectionBluetooth) {
                if (!((DeviceConnectionBluetooth)deviceConnection).isDeviceEnabled()) {
                    LWPrintLogger.d(TAG, "Bluetooth is disabled or the device is not paired.");
                    retMap = null;
                }
            }
        }
        return retMap;
    }

    private Map<String, Integer> getPrinterStatusSub() {
        // Starts empty and grows by one received chunk per loop pass.
        byte[] printerStatus = new byte[0];

        // Keep receiving until the prefix and a 78 byte status have arrived
        do {
            // Printing waits up to 300000 ms per chunk, after-print reads wait 30000 ms, and any
            // other read passes 0, which DeviceConnectionBluetooth.receiveAll maps to its 60000 ms
            // default.
            final int TIMEOUT_ONCE = _isPrint ? (_isAfterPrint ? 30000 : 300000) : 0;
            byte[] buff = deviceConnection.receiveAll(TIMEOUT_ONCE);
            // A null or empty chunk abandons the whole read, and any bytes already gathered are
            // dropped.
            if (buff == null || buff.length == 0) {
                return null;
            }
            // Appends the new chunk; for example 40 bytes held plus 60 received gives 100 bytes,
            // which ends the loop because 100 ≥ 91.
            ByteBuffer bbPrinterStatus = ByteBuffer.allocate(printerStatus.length + buff.length);
            bbPrinterStatus.put(printerStatus);
            bbPrinterStatus.put(buff);
            printerStatus = bbPrinterStatus.array();
        } while (printerStatus.length < PREFIX_LENGTH + 78);

        LWPrintLogger.d(TAG, "receive data(" + printerStatus.length + "):" + new String(printerStatus) + "[ " + LWPrintUtil.toHexString(printerStatus) + " ]");
        // Everything after the prefix goes to the parser, so bytes past 91 are passed on too; the
        // parser reads only indices up to 77.
        Map<String, Integer> retMap = parseStatusFromLwStatus(Arrays.copyOfRange(printerStatus, PREFIX_LENGTH, printerStatus.length));
        // updateStatusBuffer has an empty body in this class, so this call changes nothing here.
        updateStatusBuffer(retMap, printerStatus);
        LWPrintLogger.d(TAG, "PrinterStatus:" + retMap.toString());
        return retMap;
    }

    /**
     * Empty override: the parsed map and the raw bytes pass through unchanged.
     */
    @Override
    public void updateStatusBuffer(Map<String, Integer> retBuff, byte[] stBuff) {

    }

    @Override
    public DeviceAccessStatus requestAccessForStatus() {
        // Clears _isPrint so the next status read uses the default timeout; success is reported
        // whenever open succeeds, whatever send returns.
        if (deviceConnection.open()) {
            _isPrint = false;
            byte[] buff = new byte[]{};
            deviceConnection.send(buff, 8);
            return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
        }
        return DeviceAccessStatus.DeviceAccessStatusPortOpenError;
    }

    @Override
    public boolean setRequestStatus() {
        // While _isPrint is set, status reads wait up to 300000 ms per chunk, or 30000 ms when
        // _isAfterPrint is also set; the send result is returned.
        _isPrint = true;

        byte[] buff = new byte[]{};
        return deviceConnection.send(buff, 8);
    }

    @Override
    public boolean resetRequestStatus() {
        _isPrint = false;

        byte[] buff = new byte[]{};
        boolean ret = deviceConnection.send(buff, 8);
        if (ret) {
            // One status is read right after a successful send, and its result is discarded.
            getPrinterStatus();
        }
        return ret;
    }

    @Override
    public void setBatteryType(int mode){
        // Each send runs only if the one before it succeeded: IDs 7, then 6, then 12, then a reply
        // wait of up to 300000 ms, then 7 again.
        if(deviceConnection.open()) {
            byte[] buff = new byte[]{};

            if (deviceConnection.send(buff, 7)) {
                if (deviceConnection.send(buff, 6)) {
                    buff = new byte[]{};
                    if (deviceConnection.send(buff, 12)) {
                        byte[] battStatus = deviceConnection.receiveAll(300000);
                        if (battStatus == null) return;

                        LWPrintLogger.d(TAG, "setBatteryType(" + battStatus.length + "):" + new String(battStatus) + "[ " + LWPrintUtil.toHexString(battStatus) + " ]");

                        if (deviceConnection.send(buff, 7)) {
                            LWPrintLogger.d(TAG, "setBatteryType Success");
                        }

                    }
                }
            }
            // Closes once the send chain ends, whether it ran to the end or a send failed.
            deviceConnection.close();
        }

    }

    @Override
    public int getBatteryType(){
        // Stays 0 when open fails, a send fails, or the reply is too short.
        int mode = 0;
        if (deviceConnection.open()) {

            byte[] buff = new byte[]{};

            if (deviceConnection.send(buff, 7)) {
                if (deviceConnection.send(buff, 8)) {

                    byte[] printerStatus = deviceConnection.receiveAll(300000);
                    // Needs at least 11 bytes, which is more than reading index 9 requires.
                    if (printerStatus == null || printerStatus.length <= 10) return mode;
                    LWPrintLogger.d(TAG, "getBatteryType(" + printerStatus.length + "):" + new String(printerStatus) + "[ " + LWPrintUtil.toHexString(printerStatus) + " ]");
                    // The byte is sign-extended into the int, so a raw 0x81 gives -127, not 129.
                    mode = printerStatus[9];

                    deviceConnection.send(buff, 7);
                }
            }
            deviceConnection.close();
        }

        return mode;
    }

    @Override
    public Map<String, Integer> parseStatusFromLwStatus(byte [] _statusBuff)
    {
        Map<String, Integer> retBuff = new HashMap<String, Integer>();
        // The tape width is looked up before the length check, so the input needs at least 4 bytes
        // even when statusLength is not 78.
        PrintCoreTapeWidth twid = _commandFilter.getTapeWidthFromLWStatusTWCode(_statusBuff[3] & 0xff);
        int intLabelCount = 0;
        int intPrintCount = 0;

        // Defaults are written before the length check, so a model whose status length is not 78
        // still gets a map with these zero entries.
        retBuff.put("",0);
        retBuff.put("",0);
        retBuff.put("PP",intPrintCount);
        retBuff.put("",intLabelCount);

        // Only the 78-byte layout is decoded; statusLength comes from the model lookup in the
        // connection constructor.
        if(statusLength == 78){
            // Two bytes, big-endian: 0x01 at index 12 and 0x2C at index 13 give 256 + 44 = 300.
            int printPixel = (((_statusBuff[12] & 0xff) << 8) + (_statusBuff[13] & 0xff));

            // Masking with 0xFF gives 0..255, so a raw 0xF0 gives 240 instead of -16.
            retBuff.put("",((int)_statusBuff[1]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[2]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[3]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[4]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[5]) & 0x000000FF);

            retBuff.put("",((int)_statusBuff[8]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[9]) & 0x000000FF);
            retBuff.put("RR",((int)_statusBuff[10]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[11]) & 0x000000FF);
            retBuff.put("PP",printPixel);
            retBuff.put("",((int)_statusBuff[14]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[15]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[16]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[17]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[18]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[19]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[20]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[21]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[22]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[23]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[24]) & 0x000000FF);

            // Four bytes, big-endian: 00 00 01 00 gives 256; a first byte of 0x80 or more shifts
            // into the sign bit and gives a negative int.
            int logLength = ((_statusBuff[25] & 0xFF) << 24) +
                         ((_statusBuff[26] & 0xFF) << 16) +
                         ((_statusBuff[27] & 0xFF) << 8) +
                         (_statusBuff[28] & 0xFF);
            retBuff.put("",logLength);

            retBuff.put("",((int)_statusBuff[29]) & 0x000000FF);
            int labelOffset = ((_statusBuff[30] & 0xFF) << 8) +
                            (_statusBuff[31] & 0xFF);
            retBuff.put("",labelOffset);

            retBuff.put("",((int)_statusBuff[32]) & 0x000000FF);
            retBuff.put("",((int)_statusBuff[33]) & 0x000000FF);
            retBuff.put("",((_statusBuff[34] & 0xFF) << 24) +
                           ((_statusBuff[35] & 0xFF) << 16) +
                           ((_statusBuff[36] & 0xFF) << 8) +
                           (_statusBuff[37] & 0xFF));

            // Same four-byte big-endian decoding, over indices 38..41.
            retBuff.put("BTLI",((_statusBuff[38] & 0xFF) << 24) +
                               ((_statusBuff[39] & 0xFF) << 16) +
                               ((_statusBuff[40] & 0xFF) << 8) +
                               (_statusBuff[41] & 0xFF));

            // Same four-byte big-endian decoding, over indices 42..45.
            retBuff.put("BTUL",((_statusBuff[42] & 0xFF) << 24) +
                               ((_statusBuff[43] & 0xFF) << 16) +
                               ((_statusBuff[44] & 0xFF) << 8) +
                               (_statusBuff[45] & 0xFF));


            // Two-byte big-endian values from indices 46..47 and 48..49, then four-byte values
            // from 50..53 and 54..57.
            retBuff.put("",((_statusBuff[46] & 0xFF) << 8) +
                           (_statusBuff[47] & 0xFF));
            retBuff.put("",((_statusBuff[48] & 0xFF) << 8) +
                           (_statusBuff[49] & 0xFF));
            retBuff.put("",((_statusBuff[50] & 0xFF) << 24) +
                           ((_statusBuff[51] & 0xFF) << 16) +
                           ((_statusBuff[52] & 0xFF) << 8) +
                           (_statusBuff[53] & 0xFF));
            retBuff.put("",((_statusBuff[54] & 0xFF) << 24) +
                           ((_statusBuff[55] & 0xFF) << 16) +
                           ((_statusBuff[56] & 0xFF) << 8) +
                           (_statusBuff[57] & 0xFF));
            retBuff.put("",((int)_statusBuff[58]) & 0x000000FF);
            retBuff.put("",((_statusBuff[59] & 0xFF) << 8) +
                           (_statusBuff[60] & 0xFF));
            retBuff.put("",_statusBuff[61] & 0x000000FF);
            retBuff.put("",_statusBuff[62] & 0x000000FF);
            retBuff.put("",_statusBuff[63] & 0x000000FF);
            retBuff.put("",_statusBuff[64] & 0x000000FF);
            retBuff.put("RES3",((int)_statusBuff[65]) & 0x000000FF);

            // twelve single byte entries following the fixed fields
            for(int index = 0; index < 12;index++ ){
                // Reads indices 66..77, so index 77 is the last byte the 78-byte layout uses; each
                // key is the literal prefix with the number 1 to 12 added.
                retBuff.put("" + String.valueOf(index + 1),((int)_statusBuff[66 + index]) & 0x000000FF);
            }

            // Stored only for the 78-byte layout, as the int value of the width found from index
            // 3.
            retBuff.put("StatusKeyTapeWidth",twid.getIntValue());
        }
        return retBuff;
    }
}
