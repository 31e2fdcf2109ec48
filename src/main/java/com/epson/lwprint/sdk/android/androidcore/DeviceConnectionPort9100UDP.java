/*
 * Exchanges single packets with a network printer over UDP port 9100, and owns the
 * AccessManagerPort9100 that the TCP connection also borrows. The constructor builds that manager
 * around this object. open creates a socket on any free local port and resolves the host once.
 * send and receive then use that socket until close drops it.
 */
package com.epson.lwprint.sdk.android.androidcore;

import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.LWPrintProductInformation;
import com.epson.lwprint.sdk.LWPrintUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;

public class DeviceConnectionPort9100UDP extends DeviceConnectionPort9100
{
    private final String TAG = getClass().getSimpleName();
    /**
     * Receive timeout in milliseconds (3 s); a reply that has not arrived by then makes receive
     * return false.
     */
    private static final int TIMEOUT = 3000;

    public DatagramSocket _datagramSocket;
    public InetAddress _inetAddress;

    public DeviceConnectionPort9100UDP(Map<String, String> printerInfo)
    {
        super(printerInfo);

        accessManager = new AccessManagerPort9100(this);
        // The status length is looked up from the printer info's "usbmdl" entry.
        accessManager.statusLength =
                new LWPrintProductInformation().getStatusLengthForModel(this.printerInfo.get("usbmdl"));
        _datagramSocket = null;
    }

    // override
    public boolean open()
    {
        // Repeat calls keep the existing socket and the host address resolved earlier.
        if (_datagramSocket != null) {
            return true;
        }

        final String name = printerInfo.get("name");
        final String model = printerInfo.get("type");
        final String address = printerInfo.get("host");
        try {
            _datagramSocket = new DatagramSocket();
            _datagramSocket.setSoTimeout(TIMEOUT);
            _inetAddress = InetAddress.getByName(address);
        } catch (Exception e) {
            // Failure to create the socket or to resolve "host" is logged and returned as false.
            LWPrintLogger.w(TAG, "", e);
            close();
            return false;
        }
        return true;
    }

    // override
    public boolean receive(byte[] data, int len)
    {
        // Without an open socket nothing is read, and true is returned with data unchanged.
        if (_datagramSocket != null) {
            try {
                // One datagram is read into the start of data, at most len bytes, waiting up to
                // TIMEOUT; the resulting SocketTimeoutException is an IOException and becomes
                // false.
                DatagramPacket packet = new DatagramPacket(data, len);
                _datagramSocket.receive(packet);
            } catch (IOException e) {
                LWPrintLogger.w(TAG, "", e);
                return false;
            }
        }
        int i;
        // The log shows all len bytes even when the datagram was shorter, so the tail may be
        // earlier buffer content.
        byte[] readData = new byte[len];
        for (i=0; i<len; i++) {
            readData[i] = data[i];
        }
        LWPrintLogger.d(TAG, "receive(UDP): " + LWPrintUtil.toHexString(readData));
        return true;
    }

    // override
    public boolean send(byte[] data, int len)
    {
        return send(data, len, false);
    }

    // override
    public boolean send(byte[] data, int len, boolean onlyLast1KB)
    {
        int i;
        byte[] writeData = new byte[len];
        for (i=0; i<len; i++) {
            writeData[i] = data[i];
        }
        LWPrintLogger.d(TAG, "send(UDP): " + LWPrintUtil.toHexString(writeData));

        if (_datagramSocket != null) {
            try {
                // Each call sends exactly one datagram of len bytes to the resolved host on port
                // 9100 and awaits no reply.
                DatagramPacket packet = new DatagramPacket(data, len, _inetAddress, 9100);
                _datagramSocket.send(packet);
            } catch (IOException e) {
                LWPrintLogger.w(TAG, "", e);
                return false;
            }
        }
        return true;
    }

    // override
    public boolean close()
    {
        if (_datagramSocket != null) {
            // Nulling the socket lets a later open create a new one.
            _datagramSocket.close();
            _datagramSocket = null;
        }
        return true;
    }

}
