/*
 * Bluetooth transport that hands socket work to DeviceManager and picks the access manager from
 * the model's status length. open reuses a live socket during printing; otherwise it waits out a
 * short gap since the last close and connects to the device whose address is in the Serial Number
 * entry. printProcessing turns close into a no-op so a print job keeps one session, and
 * compulsionClose clears the flag first. receiveAll polls with short reads until it gets data, a
 * null read, the overall timeout or the disconnected flag.
 */
package com.epson.lwprint.sdk.android.androidcore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.epson.lwprint.sdk.LWPrintLogger;
import com.epson.lwprint.sdk.LWPrintProductInformation;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DeviceConnectionBluetooth extends DeviceConnection {

    private static final int RASTER_DATA_WRITE_TIMEOUT = 60000;

    private static final int READ_TIMEOUT = 20000; //ステータスreceiveタイムアウト用

    public int _connectionID;
    /**
     * Starts true and is set false by each successful open; receiveAll stops polling while it is
     * true.
     */
    public boolean _disconnected;

    private BluetoothAdapter btAdapter;
    private DeviceManager deviceManager;

    /**
     * Set at construction and at every real close; open compares the current time against it.
     */
    public long _lastSessionDate; //停止時間を計測するため

    private final String TAG = this.getClass().getSimpleName();
    private static final int WRITE_TIMEOUT = 20000;

    private static final int DEVICE_CONNECTION_OPEN_INTERVAL = 500;
    private static final int DEVICE_CONNECTION_STATUS_TIMEOUT_BLUETOOTH = 60000;    //Bluetooth

    public DeviceConnectionBluetooth(Map<String, String> printerInfo) {
        super(printerInfo);

        // Access Manager
        accessManager = new AccessManagerBluetooth(this);

        LWPrintProductInformation productInfo = new LWPrintProductInformation();
        String productId = this.printerInfo.get("");
        int statusLength = productInfo.getStatusLengthForModel(productId);
        // Replaces the manager made two lines earlier: a status length of 8 keeps the base
        // Bluetooth manager, and any other length uses AccessManagerBluetooth2. statusLength is
        // set again because the manager is a new object.
        accessManager = (statusLength == 8) ? new AccessManagerBluetooth(this) : new AccessManagerBluetooth2(this);

        accessManager.statusLength = statusLength;

        _disconnected = true;
        // Null on a device with no Bluetooth, and then every open fails.
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        deviceManager = new DeviceManager(this);

        _lastSessionDate = System.currentTimeMillis();

    }

    @Override
    public boolean open() {
        String serial = printerInfo.get("Serial Number");

        if (btAdapter == null) {
            return false;
        } else {
            //Bluetoothソケットがすでに開いている場合、openしない
            if(printProcessing){
                if(deviceManager.isConnected()){
                    LWPrintLogger.d(TAG,"Bluetooth socket is already open, but does not open.");
                    _disconnected = false;
                    return true;
                }
            }

            long sec = System.currentTimeMillis() - _lastSessionDate;
            // Sleeps the full 500 ms rather than the remainder, so a close 200 ms ago gives a 700
            // ms gap.
            if(sec < DEVICE_CONNECTION_OPEN_INTERVAL){
                try {
                    Thread.sleep(DEVICE_CONNECTION_OPEN_INTERVAL);
                }catch(Exception e){
                }
            }

            // Android throws IllegalArgumentException when the Serial Number entry is not a valid
            // Bluetooth address.
            BluetoothDevice device = btAdapter.getRemoteDevice(serial);

            if(deviceManager.connect(device)){
                _disconnected = false;
                return true;
            }else{
                return false;
            }
        }
    }

    @Override
    public boolean compulsionClose() {
        printProcessing = false;
        return close();
    }

    @Override
    public boolean close() {
        // During printing the socket stays open for the next open, and _lastSessionDate is left
        // unchanged.
        if(printProcessing == true){
            LWPrintLogger.d(TAG,"It is not closed during printing.");
            return true;
        }

        if(deviceManager != null){
            deviceManager.close();
        }

        _lastSessionDate = System.currentTimeMillis();
        return true;
    }

    @Override
    public boolean receive(byte[] printerDataRead, int dispatchDataID) {
        byte[] buf = deviceManager.read(dispatchDataID, DEVICE_CONNECTION_STATUS_TIMEOUT_BLUETOOTH);

        if(buf.length > 0){
            // Copies at most the destination's length and drops any extra bytes; an empty read
            // returns false.
            System.arraycopy(buf,0,printerDataRead,0,Math.min(buf.length, printerDataRead.length));
            return true;
        }else{
            return false;
        }
    }

    @Override
    public byte[] receiveAll(int userTimeOutTime) {
        // 0 means the default status timeout
        int defaultTimeout = userTimeOutTime == 0 ? DEVICE_CONNECTION_STATUS_TIMEOUT_BLUETOOTH : userTimeOutTime;
        // Each readAll waits up to 20000 ms, and the overall timeout is checked only after an
        // empty read. With a 30000 ms limit, empty reads end at about 20 s and then 40 s, and the
        // loop stops at 40 s, past the limit.
        long startSec = System.currentTimeMillis();
        do {
            byte[] buf = deviceManager.readAll(READ_TIMEOUT);

            // A null read ends the wait at once, with no retry.
            if(buf == null){
                return null;
            }

            if(buf.length > 0){
                return buf;
            }

            //receiveAllに time外れかをチェック
            long micsec = System.currentTimeMillis() - startSec;

            if (micsec > defaultTimeout) break;

            if (_disconnected) break;

            try {
                Thread.sleep(100);
            }catch(InterruptedException e) {}


        } while(true);

        return null;
    }

    @Override
    public boolean send(byte[] printerRasterData, int dispatchDataID) {
        return send(printerRasterData, dispatchDataID, false);
    }

    @Override
    public boolean send(byte[] printerRasterData, int dispatchDataID, boolean isRasterTransfer) {
        try {
            // Empty data returns false without writing; dispatchDataID is the byte count to copy,
            // and a count larger than the array throws, which is logged and gives false.
            if (printerRasterData.length > 0) {
                byte[] tempbuf = new byte[dispatchDataID];
                System.arraycopy(printerRasterData,0,tempbuf,0,dispatchDataID);
                // Raster transfers get a 60000 ms write timeout, and other writes get 20000 ms.
                if(isRasterTransfer){
                    return deviceManager.write(tempbuf,RASTER_DATA_WRITE_TIMEOUT);
                }else {
                    return deviceManager.write(tempbuf,WRITE_TIMEOUT);
                }
            }
        } catch (Exception e) {
            LWPrintLogger.w(TAG, "", e);
        }
        return false;
    }

    public boolean isDeviceEnabled() {
    	if (btAdapter != null) {
    		Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
    		// True only when the adapter is on and a bonded device's address equals the Serial
    		// Number entry exactly, including letter case.
    		if (btAdapter.isEnabled() && pairedDevices.size() > 0) {
        		String serial = printerInfo.get("Serial Number");

        		Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
        		while (iterator.hasNext()) {
        			if ( iterator.next().getAddress().equals(serial) ) {
        				return true;
        			}
        		}
    		}
    	}
    	return false;
    }

}
