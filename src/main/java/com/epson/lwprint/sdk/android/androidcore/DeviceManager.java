/*
 * Keeps one Bluetooth RFCOMM connection to a device and moves raw bytes over it, guarding each
 * blocking step with a timeout thread. connect must run first: it retries socket creation and
 * connection, then wraps the socket streams, and only then are read, readAll and write usable.
 * Each blocking connect, read or write starts a monitoring Runnable on a new thread that polls
 * every 100 ms. The caller sets its done or error flag afterward; if neither is set in time, the
 * monitor flags failure or calls this manager's close. close is shared by callers and monitors and
 * resets all stream, socket and connected state.
 */
package com.epson.lwprint.sdk.android.androidcore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.LWPrintUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceManager
{
    public DeviceConnection deviceConnection;
    private final String TAG = getClass().getSimpleName();

    /**
     * Attempts per strategy in connect: two with the standard API, then two through reflection,
     * with 500 ms pauses.
     */
    private final static int RETRY_COUNT     = 2;
    /**
     * Milliseconds the connect monitor waits before flagging the attempt as timed out.
     */
    private final static int CONNECT_TIMEOUT = 10000;
    private final static boolean SECURE_CONNECT = false;
    private final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothAdapter _btAdapter;
    private BluetoothSocket _socket;
    private OutputStream _out;
    private InputStream _in;

    /**
     * Set only after connect has a socket and both streams; any close, including one run by a
     * monitor thread, clears it.
     */
    private volatile boolean _connected = false;

    /**
     * コンストラクタ
     *
     * @param deviceConnection
     */
    public DeviceManager(DeviceConnection deviceConnection)
    {
        this.deviceConnection = deviceConnection;
        // This is null on a device without Bluetooth; doConnect then fails every attempt.
        _btAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * リフレクションを使わない接続
     *
     * @param btDevice            BluetoothDevice
     */
    private boolean connectWithNoReflection(BluetoothDevice btDevice, boolean secure)
    {
        try {
            if (secure) {
                // Both branches look up SPP_UUID on the remote device, and the new socket replaces
                // _socket before doConnect uses it.
                _socket = btDevice.createRfcommSocketToServiceRecord(SPP_UUID);
            } else {
                _socket = btDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            }
        }
        catch (Exception e) {
            LWPrintLogger.w(TAG, "BluetoothSocket create failed", e);
            return false;
        }
        return doConnect();
    }

    private boolean connectWithReflection(BluetoothDevice btDevice, boolean secure)
    {
        try {
            Class<?> clazz = btDevice.getClass();
            Method m;
            if (secure) {
                // These methods take an RFCOMM channel number instead of a UUID, and channel 1 is
                // passed; a missing method or invocation error lands in the catch and counts as a
                // failed attempt.
                m = clazz.getMethod("createRfcommSocket", new Class[] {int.class});
                _socket = (BluetoothSocket) m.invoke(btDevice, 1);
            } else {
                m = clazz.getMethod("createInsecureRfcommSocket", new Class[] {int.class});
                _socket = (BluetoothSocket) m.invoke(btDevice, 1);
            }
        }
        catch (Exception e) {
            LWPrintLogger.w(TAG, "BluetoothSocket(reflection) create failed", e);
            return false;
        }
        return doConnect();
    }

    /**
     * @return boolean    true:成功/false:失敗
     */
    private boolean doConnect() {

        // BluetoothSocketの接続
        try {
            // 現在接続できるか（BT のOn/Off）を確認
            if (_btAdapter == null || !_btAdapter.isEnabled()) {
                close();
                return false;
            }

            // 接続可能であれば探索中のものはキャンセル
            if (_btAdapter.isDiscovering()) {
                _btAdapter.cancelDiscovery();

                // キャンセルの完了を待つ
                try {
                    // The fixed 300 ms pause is the whole wait; the discovery state is not checked
                    // again.
                    Thread.sleep(300);
                }
                catch (InterruptedException e) {}
            }
        } catch (Exception e) {
            close();
            return false;
        }

        // This monitor only raises its isClosed flag after CONNECT_TIMEOUT; it never closes the
        // socket, so connect below keeps blocking until it returns on its own.
        ConnectMonitoringThread connectMonitoringThread = new ConnectMonitoringThread(_socket, CONNECT_TIMEOUT);
        // Connect監視用スレッド実行
        new Thread(connectMonitoringThread).start();

        try {
            _socket.connect();
            LWPrintLogger.d(TAG, "BluetoothSocket connected.");
            connectMonitoringThread.setSocketConnected();
        }
        catch (Exception e) {
            LWPrintLogger.w(TAG, "Connection failed: adderss=" + _socket.getRemoteDevice().getAddress(), e);

            // 接続失敗処理(監視スレッドに伝えないと実行されたままになる)
            connectMonitoringThread.setSocketFailed();
            // close also clears _socket, so each retry in connect must create a new socket.
            close();
            return false;
        }

        // A connect can succeed after the monitor has timed out; a link that comes up at 11 s with
        // CONNECT_TIMEOUT 10000 is closed here and counted as a failure.
        if (connectMonitoringThread.isClosed()) {
            LWPrintLogger.d(TAG, "Bluetooth socket connect failed.");
            close();
            return false;
        }
        return true;
    }

    /**
     * Bluetoothペアリング
     *
     * @param btDevice            BluetoothDevice
     */
    private boolean pairDevice(BluetoothDevice btDevice) {
        LWPrintLogger.d(TAG, "Start Pairing...");

        Class<?> clazz;
        Method m;
        boolean ret = false;
        try {
            clazz = btDevice.getClass();
            m = clazz.getMethod("createBond");
            // The invoked createBond result is returned; false, or any reflection error, gives
            // false.
            ret = (Boolean)m.invoke(btDevice);
            if (!ret) {
                LWPrintLogger.d(TAG, "Pairing createBond failed.");
                return false;
            }
        }
        catch (Exception e) {
            LWPrintLogger.w(TAG, "Pairing failed.", e);
            return false;
        }
        LWPrintLogger.d(TAG, "Pairing finished.");
        return true;
    }

    /**
     * 接続解除
     *
     * @return boolean    true:成功/false:失敗
     */
    public synchronized boolean close()
    {
        // This is synchronized, so a monitor's timeout close and a caller's connect or close don't
        // interleave on the fields; each resource is closed even if an earlier one threw.
        if (_out != null) {
            try { _out.close(); } catch (Exception e) {}
            _out = null;
        }

        if (_in != null) {
            try { _in.close(); } catch (Exception e) {}
            _in = null;
        }

        if (_socket != null) {
            try { _socket.close(); } catch (Exception e) {}
            _socket = null;
        }
        LWPrintLogger.d(TAG, "BluetoothSocket closed.");
        _connected = false;
        return true;
    }

    private synchronized void closeIfCurrent(BluetoothSocket socket)
    {
        if (_socket == socket) {
            close();
        }
    }

    /**
     * Bluetooth接続
     *
     * @param btDevice            BluetoothDevice
     *
     * @return boolean    true:成功/false:失敗
     *
     * 指定されたデバイスにBluetooth接続する。
     */
    public synchronized boolean connect(BluetoothDevice btDevice)
    {
        LWPrintLogger.d(TAG, "connect to: " + btDevice);
        boolean ret = false;

        // connect always passes secure = false, so only the insecure socket variants are tried,
        // and the first success ends the loop.
        for (int i = 0; i < RETRY_COUNT; i++) {
            LWPrintLogger.d(TAG, "BluetoothSocket: Insecure connect[" + (i+1) + "]...");
            ret = connectWithNoReflection(btDevice, false);
            if (ret) { break; };
            // The pause also follows the last failed attempt before control falls through to the
            // next strategy.
            try { Thread.sleep(500); } catch (Exception e) {}
        }
        // Reflection attempts run only when both standard attempts failed.
        if (!ret) {
            for (int i = 0; i < RETRY_COUNT; i++) {
                LWPrintLogger.d(TAG, "BluetoothSocket(reflect): Insecure connect[" + (i+1) + "]...");
                ret = connectWithReflection(btDevice, false);
                if (ret) { break; };
                try { Thread.sleep(500); } catch (Exception e) {}
            }
        }
        if (!ret) {
            close();
            return false;
        }

        try {
            // Buffered streams wrap the socket, so write has to flush for bytes to leave.
            _in = new BufferedInputStream(_socket.getInputStream());
            _out = new BufferedOutputStream(_socket.getOutputStream());
        }
        catch (Exception e) {
            LWPrintLogger.w(TAG, "sockets not created", e);
            close();
            return false;
        }
        _connected = true;
        return true;
    }

    /**
     * Bluetooth接続完了
     *
     * @return boolean    true:成功/false:失敗
     *
     * Bluetooth接続の成否をチェックする。
     * 接続の成否はconnectメソッドにより確定済みの状態とする。
     */
    public boolean isConnected()
    {
        // This only reflects the last connect and any close since; it does not probe the link.
        return _connected;
    }

    /**
     * データ受信
     *
     * @param size                      受信サイズ
     * @param timeout                   受信タイムアウト
     *
     * @return byte[]                    受信データ(タイムアウト時は長さ0)
     *
     * Bluetooth経由でデータを受け取る。
     * 指定された受信サイズが受け取れるまで繰り返し受信を試みる。
     * タイムアウト時は、受信済みデータに関係なく長さ0の配列が返される。
     */
    public byte[] read(int size, int timeout)
    {
        // Without a connection this returns an empty array, whereas readAll returns null.
        if (_in == null ) {
            return new byte[0];
        }

        byte[] dataRead = new byte[size];
        int totalRead = 0;

        // A single InputStream.read may return fewer bytes; size 10 filled by reads of 4 then 6
        // takes two passes, each with its own monitor and full timeout, so the total wait can
        // exceed timeout.
        while (totalRead < size) {

            // If the read stays blocked past timeout, the monitor closes the whole connection; the
            // closed socket makes the pending read throw, and the catch returns an empty array.
            ReadMonitoringThread readMonitoringThread = new ReadMonitoringThread(_socket, timeout);
            // Read監視用スレッド実行
            new Thread(readMonitoringThread).start();

            try {
                // Data Read
                LWPrintLogger.d(TAG, "Now data reading...");
                int len = _in.read(dataRead, totalRead, size-totalRead);
                // -1 is end of stream; bytes already read are discarded, and the error flag makes
                // the monitor close the connection.
                if (len == -1) {
                    LWPrintLogger.w(TAG, "Error during read");

                    // 接続失敗処理(監視スレッドに伝えないと実行されたままになる)
                    readMonitoringThread.setSocketReadError();
                    return new byte[0];
                }

                // データ受信(監視スレッドに伝えないと実行されたままになる)
                readMonitoringThread.setSocketRead();
                totalRead += len;
                LWPrintLogger.d(TAG, "data received(" + totalRead + " / " + size + ")");
            }
            catch (Exception e) {
                LWPrintLogger.w(TAG, "Exception during read", e);

                // 接続失敗処理(監視スレッドに伝えないと実行されたままになる)
                readMonitoringThread.setSocketReadError();
                return new byte[0];
            }
        }

        // Holds exactly size bytes; with size 0 the loop never runs, and an empty array comes back
        // without a monitor.
        return dataRead;
    }

    /**
     * 入力ストリーム全読み込み
     *
     * @param timeout                   受信タイムアウト
     *
     * @return byte[]                    受信データ
     *
     * Bluetooth経由で入力ストリームを全て読み込み、それを返す。
     * タイムアウト時は、受信済みデータに関係なくnullが返される。
     */
    public byte[] readAll(int timeout)
    {
        if (_in == null ) {
            return null;
        }

        int size;
        try {
            // available() counts only bytes buffered right now, so the result is a snapshot of
            // pending data, not the rest of the stream; 0 returns an empty array at once.
            size = _in.available();
        }
        catch (IOException e) {
            return null;
        }
        if (size == 0) {
            return new byte[0];
        }

        byte[] dataRead = new byte[size];
        int totalRead = 0;

        while (totalRead < size) {

            ReadMonitoringThread readMonitoringThread = new ReadMonitoringThread(_socket, timeout);
            // Read監視用スレッド実行
            new Thread(readMonitoringThread).start();

            try {
                // Data Read
                LWPrintLogger.d(TAG, "Now data reading["+size+"]...");
                int len = _in.read(dataRead, totalRead, size-totalRead);
                if (len == -1) {
                    LWPrintLogger.w(TAG, "Error during read");

                    // 接続失敗処理(監視スレッドに伝えないと実行されたままになる)
                    readMonitoringThread.setSocketReadError();
                    // Unlike read, end of stream and exceptions yield null here; the error flag
                    // still makes the monitor close the connection.
                    return null;
                }

                // データ受信(監視スレッドに伝えないと実行されたままになる)
                readMonitoringThread.setSocketRead();
                totalRead += len;
                LWPrintLogger.d(TAG, "data received(" + totalRead + " / " + size + ")");
            }
            catch (Exception e) {
                LWPrintLogger.w(TAG, "Exception during read", e);

                // 接続失敗処理(監視スレッドに伝えないと実行されたままになる)
                readMonitoringThread.setSocketReadError();
                return null;
            }
        }

        return dataRead;
    }

    /**
     * データ送信
     *
     * @param data                データ
     * @param timeout                   送信タイムアウト
     *
     * @return boolean                    true:成功/false:失敗
     *
     * Bluetooth経由でデータを送る。
     */
    public boolean write(byte[] data, int timeout) {
        if (_out == null) {
            return false;
        }

        // The monitor closes the connection if write and flush have not finished within timeout.
        WriteMonitoringThread writeMonitoringThread = new WriteMonitoringThread(_socket, timeout);
        // Write監視用スレッド実行
        new Thread(writeMonitoringThread).start();

        boolean ret = false;

        try {
            // new String(data) decodes with the platform default charset, for the log only.
            LWPrintLogger.d(TAG, "write(" + data.length + "):" + new String(data) + "[ " + LWPrintUtil.toHexString(data) + " ]");
            _out.write(data);
            _out.flush();

            // データ送信(監視スレッドに伝えないと実行されたままになる)
            writeMonitoringThread.setSocketWrite();
            ret = true;
        } catch (Exception e) {
            LWPrintLogger.w(TAG, "Exception during write", e);

            // 接続失敗処理(監視スレッドに伝えないと実行されたままになる)
            writeMonitoringThread.setSocketWriteError();
            ret = false;
        }

        // A write that completes only after the monitor has timed out and closed the connection is
        // still reported as false.
        if (writeMonitoringThread.isClosed()) {
            LWPrintLogger.d(TAG, "BluetoothSocket write error.");
            ret = false;
        }

        return ret;
    }

    /**
     * Bluetooth接続監視用スレッド.
     */
    public class ConnectMonitoringThread implements Runnable {

        private BluetoothSocket socket;
        /**
         * These volatile flags are written by the calling thread and polled by the monitor thread;
         * they are never reset, so each monitor serves one operation.
         */
        private volatile boolean didSocketConnect = false;
        private volatile boolean socketConnectFailed = false;
        private volatile boolean mClosed = false;

        private int timeout;

        /**
         * コンストラクタ
         *
         * @param socket
         *            BluetoothSocket
         * @param timeout
         *            タイムアウト時間(ミリ秒).
         */
        public ConnectMonitoringThread(BluetoothSocket socket, int timeout) {
            this.socket = socket;
            this.timeout = timeout;
        }

        /**
         * mClosed属性取得メソッド
         *
         * @return タイムアウトで接続できなかった場合true.
         */
        public boolean isClosed() {
            return mClosed;
        }

        /**
         * 監視ループ 指定時間待って接続していなければmClosedを立てる
         */
        @Override
        public void run() {

            long start = System.currentTimeMillis();
            // The loop polls every 100 ms until timeout has passed or a flag is set, so a finished
            // connect is noticed within about 100 ms.
            while (timeout > (System.currentTimeMillis() - start) &&
                    !didSocketConnect &&
                    !socketConnectFailed) {

                try {
                    Thread.sleep(100);
                }
                catch (Exception e) {
                }
            }

            if (!didSocketConnect && !socketConnectFailed) {
                // Only the timeout case raises mClosed; a reported failure is already handled by
                // doConnect.
                mClosed = true;
                LWPrintLogger.d(TAG, "Reached Timeout and socket not open.");
            }
            else if (!didSocketConnect && socketConnectFailed) {
                LWPrintLogger.d(TAG, "socket connect failed");
            }
            else {
                LWPrintLogger.d(TAG, "Connected Before Timeout Thread Hit");
            }
        }

        /**
         * Socket OPEN通知メソッド
         */
        public void setSocketConnected() {
            this.didSocketConnect = true;
        }

        public void setSocketFailed() {
            socketConnectFailed = true;
        }
    }

    /**
     * Bluetooth受信監視用スレッド
     */
    public class ReadMonitoringThread implements Runnable {

        private BluetoothSocket socket;
        private volatile boolean didSocketRead = false;
        private volatile boolean socketReadError = false;
        private int timeout;

        /**
         * コンストラクタ
         *
         * @param socket
         *            BluetoothSocket
         * @param timeout
         *            タイムアウト時間(ミリ秒).
         */
        public ReadMonitoringThread(BluetoothSocket socket, int timeout) {
            this.socket = socket;
            this.timeout = timeout;
        }

        /**
         * 監視ループ 指定時間待って受信していなければSocketクローズ
         */
        @Override
        public void run() {

            long start = System.currentTimeMillis();
            while (timeout > (System.currentTimeMillis() - start) &&
                    !didSocketRead &&
                    !socketReadError) {

                try {
                    Thread.sleep(100);
                }
                catch (Exception e) {
                }
            }

            // Timeout and reported error both call the outer DeviceManager close while this
            // monitor's socket is still current, dropping the socket and both streams, not just
            // this read.
            if (!didSocketRead && !socketReadError) {
                LWPrintLogger.d(TAG, "Reached read timeout.");
                closeIfCurrent(socket);
            }
            else if (!didSocketRead && socketReadError) {
                LWPrintLogger.d(TAG, "socket read error");
                closeIfCurrent(socket);
            }
            else {
                LWPrintLogger.d(TAG, "Read Before Timeout Thread Hit");
            }
        }

        /**
         * Socket Read完了通知
         */
        public void setSocketRead() {
            this.didSocketRead = true;
        }

        /**
         * Socket Read error通知
         */
        public void setSocketReadError() {
            this.socketReadError = true;
        }
    }

    /**
     * Bluetooth書き込み監視用スレッド
     */
    public class WriteMonitoringThread implements Runnable {

        private BluetoothSocket socket;
        private volatile boolean didSocketWrite = false;
        private volatile boolean socketWriteError = false;
        private volatile boolean mClosed = false;
        private int timeout;

        /**
         * コンストラクタ
         *
         * @param socket
         *            BluetoothSocket
         * @param timeout
         *            タイムアウト時間(ミリ秒).
         */
        public WriteMonitoringThread(BluetoothSocket socket, int timeout) {
            this.socket = socket;
            this.timeout = timeout;
        }

        /**
         * mClosed属性取得メソッド
         *
         * @return 書き込み失敗でSocketをクローズした場合true.
         */
        public boolean isClosed() {
            return mClosed;
        }

        /**
         * 監視ループ 指定時間待って書き込みできていなければSocketクローズ
         */
        @Override
        public void run() {

            long start = System.currentTimeMillis();
            while (timeout > (System.currentTimeMillis() - start) &&
                    !didSocketWrite && !socketWriteError) {

                try {
                    Thread.sleep(100);
                }
                catch (Exception e) {
                }
            }

            // Timeout and error both set mClosed before closing, so write sees isClosed once this
            // monitor has finished.
            if (!didSocketWrite && !socketWriteError) {
                mClosed = true;
                LWPrintLogger.d(TAG, "Reached write timeout.");
                closeIfCurrent(socket);
            }
            else if (!didSocketWrite && socketWriteError) {
                mClosed = true;
                LWPrintLogger.d(TAG, "socket write error");
                closeIfCurrent(socket);
            }
            else {
                LWPrintLogger.d(TAG, "Write Before Timeout Thread Hit");
            }
        }

        /**
         * Socket Write完了通知
         */
        public void setSocketWrite() {
            this.didSocketWrite = true;
        }

        /**
         * Socket Write error通知
         */
        public void setSocketWriteError() {
            this.socketWriteError = true;
        }
    }

}
