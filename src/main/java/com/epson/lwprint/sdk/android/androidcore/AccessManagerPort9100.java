/*
 * Talks to a network-connected printer in fixed 32-byte request packets built by
 * _commandFilter.createPacket. Every exchange goes through sendAndReceive, which opens the
 * connection, sends, receives a fixed length and closes it on each attempt, retrying after a
 * pause. requestAccess runs a two-step handshake and sets _isAccessing on success, and most later
 * packets pass that flag back into createPacket; releaseAccess clears it whatever the reply says.
 * Status and device-information calls skip the first 32 reply bytes, and the status read length is
 * 32 plus statusLength.
 */
package com.epson.lwprint.sdk.android.androidcore;

import com.epson.lwprint.sdk.LWPrintLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AccessManagerPort9100 extends AccessManager {
    private final String TAG = this.getClass().getSimpleName();
    // -- const --
    // size of send/receive packet
    private static final int PACKET_SIZE = 32;

    // default retry count
    private static final int DEFAULT_RETRY_COUNT = 10;

    // each of packet sizes
    private static final int ENGAGE_LW_RESPONSE_SIZE = 35;
    private static final int DISABLE_ENGAGE_LW_RESPONSE_SIZE = 35;
    private static final int CHECK_ENGAGE_LW_RESPONSE_SIZE = 35;
    private static final int PORT_STATUS_RESPONSE_SIZE = 33;
    private static final int LW_STATUS_RESPONSE_SIZE = 46;

    // position etc of send packet
    private static final int ENGAGE_LW_RESPONSE_RESPONSENUM = 32;
    /**
     * Reply byte that holds the handshake result, where 0 means success; a 35-byte reply reaches
     * it.
     */
    private static final int ENGAGE_LW_RESPONSE_RESULT = 33;
    private static final int ENGAGE_LW_RESPONSE_RESERVE = 34;

    /**
     * Port-status reply byte whose 0x10 bit getPortStatus tests, so the reply must be 33 bytes
     * long.
     */
    private static final int PORT_STATUS_RESPONSE_RESULT = 32;


    public AccessManagerPort9100(DeviceConnection deviceConnection) {
        super(deviceConnection);
    }

    /**
     * Passed to every createPacket call in this class.
     */
    public byte[] _infoID = new byte[8];
    /**
     * True only after a full requestAccess handshake; releaseAccess and a failed requestAccess set
     * it to false.
     */
    public boolean _isAccessing = false;

    /**
     * Makes up to retryCount attempts, and each one opens, sends sendLength bytes, receives
     * receiveLength bytes and closes. A failed open returns false at once without retrying. A
     * failed attempt costs a 100 ms pause and then a 1000 ms pause, so 10 attempts against a
     * printer that never answers take about 11 s plus I/O time. Interrupted sleeps are ignored and
     * the loop carries on.
     */
    private boolean sendAndReceive(byte[] sendStatus, int sendLength, byte[] receiveStatus, int receiveLength, int retryCount) {
        boolean ret = false;

        for (int mainNum = 0; mainNum < retryCount; mainNum++) {

            if (!deviceConnection.open()) {
                LWPrintLogger.d(TAG, "sendAndReceive[" + mainNum + "]: deviceConnection open error");
                return false;
            }

            // The inner loop runs exactly once for each attempt.
            for (int subNum = 0; subNum < 1; subNum++) {
                // send
                LWPrintLogger.d(TAG, "sendAndReceive[" + subNum + "]: sendLength(" + mainNum + "," + subNum + ")=" + sendLength);
                if (deviceConnection.send(sendStatus, sendLength)) {
                    // Zeroing first means bytes left from an earlier use of the buffer cannot be
                    // taken for this reply.
                    Arrays.fill(receiveStatus, (byte) 0);
                    if (deviceConnection.receive(receiveStatus, receiveLength)) {
                        LWPrintLogger.d(TAG, "sendAndReceive[" + subNum + "]: receiveLength(" + mainNum + "," + subNum + ")=" + receiveLength);
                        ret = true;
                        break;
                    }
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }

            }
            // The connection is closed after success as well as after failure.
            if (ret) {
                deviceConnection.close();
                break;
            }

            deviceConnection.close();

            // Wait for a second
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }
        }

        LWPrintLogger.d(TAG, "sendAndReceive: Result: " + ret);
        return ret;
    }

    @Override
    public Map<String, String> getDeviceInformation() {
        byte[] sendStatus = new byte[256];
        byte[] tempBuff = new byte[256];
        _commandFilter.createPacket(0x05, sendStatus, tempBuff, _infoID, _isAccessing, getIPAddress());

        int sendLength = 32;
        byte[] receiveStatus256 = new byte[256];
        int receiveLength = 96;
        int retryCount = 3;
        // Receives 96 bytes and passes bytes 32..95 (64 bytes) to parseDeviceInformation; returns
        // null when all 3 attempts fail.
        if (sendAndReceive(sendStatus, sendLength, receiveStatus256, receiveLength, retryCount)) {
            return parseDeviceInformation(Arrays.copyOfRange(receiveStatus256, 32, 96));
        }

        return null;
    }

    @Override
    public boolean getPortStatus() {
        byte[] sendStatus = new byte[256];
        byte[] tempBuff = new byte[256];
        _commandFilter.createPacket(0x100, sendStatus, tempBuff, _infoID, _isAccessing, getIPAddress());

        int sendLength = 32;
        byte[] receiveStatus256 = new byte[256];
        int receiveLength = PORT_STATUS_RESPONSE_RESULT + 1;
        int retryCount = DEFAULT_RETRY_COUNT;
        if (sendAndReceive(sendStatus, sendLength, receiveStatus256, receiveLength, retryCount)) {
        int offset = PORT_STATUS_RESPONSE_RESULT;
            // Masking leaves 0 or 0x10, so a status byte of 0x12 gives true and 0x02 gives false.
            return (receiveStatus256[offset] & 0x10) == (byte) 0x10;
        } else {
            return false;
        }
    }

    @Override
    public Map<String, Integer> getPrinterStatus()
    {
        Map<String, Integer> retMap = new HashMap<String, Integer>();
        byte[] sendStatus = new byte[256];
        byte[] tempBuff = new byte[256];
        _commandFilter.createPacket(0x01, sendStatus, tempBuff, _infoID, _isAccessing, getIPAddress());

        int sendLength = 32;
        byte[] receiveStatus256 = new byte[256];
        // For example, a statusLength of 78 reads 110 bytes.
        int receiveLength = sendLength + statusLength;
        if (sendAndReceive(sendStatus, sendLength, receiveStatus256, receiveLength, DEFAULT_RETRY_COUNT)) {
            // Passes the 224 bytes after the header; those past the received length are zeros from
            // the fill in sendAndReceive. A failed exchange returns an empty map, not null.
            retMap = parseStatusFromLwStatus(Arrays.copyOfRange(receiveStatus256, 32, 256));
        }

        return retMap;
    }

    @Override
    public Map<String, Integer> getPrinterStatusForAfterPrint()
    {
        // Same single request as getPrinterStatus, with no separate after-print handling.
        return getPrinterStatus();
    }

    @Override
    public Map<String, Integer> getPrinterStatusProcessing(Map<String, Integer> retMap)
    {
        // The retMap argument is ignored and a fresh status is read.
        return getPrinterStatus();
    }

    @Override
    public DeviceAccessStatus releaseAccess() {
        byte[] sendStatus = new byte[256];
        byte[] tempBuff = new byte[256];
        byte[] receiveStatus256 = new byte[256];

        int sendLength = PACKET_SIZE;

        int receiveLength = ENGAGE_LW_RESPONSE_SIZE;
        final int retryCount = DEFAULT_RETRY_COUNT;

        boolean result = false;

        // The release packet is always built with the accessing flag set to true.
        _commandFilter.createPacket(0x03, sendStatus, tempBuff, _infoID, true, getIPAddress());

        if (sendAndReceive(sendStatus, sendLength, receiveStatus256, receiveLength, retryCount)) {

            // check response status
            // Action succeeded
            if (receiveStatus256[ENGAGE_LW_RESPONSE_RESULT] == 0) {
                result = true;
                LWPrintLogger.d(TAG, "release success");
            }
            // Action failed.
            else {
                result = false;
                LWPrintLogger.d(TAG, "release access failed");
            }

        }
        else {
            result = false;
        }

        if (result) {
            _isAccessing = false;
            return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;

        }

        // Cleared on failure as well, so later packets are built as not accessing even if the
        // printer did not confirm the release.
        _isAccessing = false;
        return DeviceAccessStatus.DeviceAccessStatusConnectionFailure;
    }

    @Override
    public DeviceAccessStatus requestAccess() {
        byte[] sendStatus = new byte[256];
        byte[] tempBuff = new byte[256];
        byte[] receiveStatus256 = new byte[256];

        int sendLength = PACKET_SIZE;

        int receiveLength = ENGAGE_LW_RESPONSE_SIZE;
        final int retryCount = DEFAULT_RETRY_COUNT;

        boolean result = false;

        // First step is built with the flag set to false; the second step is sent only if this
        // reply's result byte is 0.
        _commandFilter.createPacket(0x02, sendStatus, tempBuff, _infoID, false, getIPAddress());

        if (sendAndReceive(sendStatus, sendLength, receiveStatus256, receiveLength, retryCount)) {

            // check response status
            // Action succeeded
            if (receiveStatus256[ENGAGE_LW_RESPONSE_RESULT] == 0) {
                LWPrintLogger.d(TAG, "access request success");

                // ---
                // Access the application layer
                // ---
                _commandFilter.createPacket(0x04, sendStatus, tempBuff, _infoID, true, getIPAddress());

                if (sendAndReceive(sendStatus, sendLength, receiveStatus256, receiveLength, retryCount)) {
                    LWPrintLogger.d(TAG, "access response receive");
                    // Action succeeded
                    if (receiveStatus256[ENGAGE_LW_RESPONSE_RESULT] == 0) {
                        LWPrintLogger.d(TAG, "access SUCCESS");
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {
                    result = false;
                }
            }
            else {
                result = false;
            }
        }
        else
        {
            result = false;
        }

        // Succeeded in establishing application communication
        if (result) {
            _isAccessing = true;
            return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
        }

        // Any failed step leaves _isAccessing false.
        _isAccessing = false;
        return DeviceAccessStatus.DeviceAccessStatusConnectionFailure;
    }

    @Override
    public void resetPrinter() {
        byte[] sendStatus = new byte[256];
        byte[] tempBuff = new byte[256];
        _commandFilter.createPacket(0x101, sendStatus, tempBuff, _infoID, _isAccessing, getIPAddress());

        int sendLength = 32;
        byte[] receiveStatus256 = new byte[256];
        int receiveLength = sendLength;
        int retryCount = DEFAULT_RETRY_COUNT;
        // Waits for a 32-byte reply, but the outcome is ignored, so callers get no sign of
        // failure.
        sendAndReceive(sendStatus, sendLength, receiveStatus256, receiveLength, retryCount);
    }
}
