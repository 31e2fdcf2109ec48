/*
 * Sends print data to a network printer over a TCP stream on port 9100, while receiving stays with
 * a companion datagram connection. The constructor opens that datagram connection first and adopts
 * its access manager and printer info, so both objects share one AccessManagerPort9100. open must
 * succeed before send writes anything. close releases the streams and socket and clears them, so a
 * later open builds a fresh socket.
 */
package com.epson.lwprint.sdk.android.androidcore;

import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.LWPrintProductInformation;
import com.epson.lwprint.sdk.LWPrintUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;

public class DeviceConnectionPort9100TCP extends DeviceConnectionPort9100
{
    private final String TAG = getClass().getSimpleName();
    /**
     * Read timeout in milliseconds (120 s), applied in open; a blocked read on _inputStream then
     * throws instead of waiting forever.
     */
    private static final int TIMEOUT = 120000;

    public DeviceConnectionPort9100UDP _connectionDatagram;
    public Socket _socket;
    public InputStream _inputStream;
    public OutputStream _outputStream;
    public boolean isResolving;

    /**
     * コンストラクタ
     */
    public DeviceConnectionPort9100TCP(Map<String, String> printerInfo)
    {
        super(printerInfo);

        if (_connectionDatagram != null) {
            _connectionDatagram.close();
        }
        _connectionDatagram = new DeviceConnectionPort9100UDP(printerInfo);
        _connectionDatagram.open();
        // The access manager is the one built by the datagram connection, so the statusLength set
        // below lands on that shared instance.
        accessManager = _connectionDatagram.accessManager;
        this.printerInfo = _connectionDatagram.printerInfo;
        accessManager.statusLength = new LWPrintProductInformation().getStatusLengthForModel(this.printerInfo.get("usbmdl"));
    }

    // override
    public boolean open()
    {
        final String name = printerInfo.get("name");
        final String model = printerInfo.get("type");
        final String address = printerInfo.get("host");

        isResolving = true;

        // A socket is created only when none exists, so a repeated open keeps the current
        // connection and returns true.
        if (_socket == null) {
            try {
                // A failed resolve or connect leaves _socket null, so the next open tries again.
                _socket = new Socket(address, 9100);
                _socket.setSoTimeout(TIMEOUT);

                _inputStream = new BufferedInputStream(_socket.getInputStream());
                _outputStream = new BufferedOutputStream(_socket.getOutputStream());
            } catch (Exception e) {
                LWPrintLogger.w(TAG, "", e);
                return false;
            }
        }
        return true;
    }

    // override
    public boolean receive(byte[] data, int len)
    {
        // Reads nothing and always returns true, leaving data untouched.
        return true;
    }

    // override
    public boolean send(byte[] data, int len)
    {
        return send(data, len, false);
    }

    // override
    public boolean send(byte[] data, int len, boolean forStatus)
    {
        int i;
        // The first len bytes are copied only for the hex log; a len larger than data.length
        // throws here, before anything is written.
        byte[] writeData = new byte[len];
        for (i=0; i<len; i++) {
            writeData[i] = data[i];
        }
        LWPrintLogger.d(TAG, "send(TCP): " + LWPrintUtil.toHexString(writeData));

        // When open has not succeeded, the write is skipped and the method returns false.
        if (_outputStream != null) {
            try {
                _outputStream.write(data, 0, len);
                // The flush pushes the buffered bytes onto the socket now; without it, short
                // commands could sit in the BufferedOutputStream.
                _outputStream.flush();
            } catch (IOException e) {
                LWPrintLogger.w(TAG, "", e);
                return false;
            }
        } else {
            return false;
        }
        LWPrintLogger.d(TAG, "send(TCP): success");
        return true;
    }

    // override
    public boolean close()
    {
        // Streams close before the socket, and each field is nulled even if its close throws, so
        // close can be repeated and open will reconnect.
        if (_outputStream != null) {
            try {
                _outputStream.close();
            } catch (IOException e) {}
            _outputStream = null;
        }
        if (_inputStream != null) {
            try {
                _inputStream.close();
            } catch (IOException e) {}
            _inputStream = null;
        }
        if (_socket != null) {
            try {
                _socket.close();
            } catch (IOException e) {}
            _socket = null;
        }
        return true;
    }

}
