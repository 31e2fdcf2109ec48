/*
 * Base connection with no real transport: open, both send forms, receive, close and getPortStatus
 * report success, while receiveAll and getPrinterStatus return null, and transport subclasses
 * override them. The constructor stores printerInfo and attaches a plain AccessManager whose
 * statusLength comes from the model lookup; a subclass may replace that manager after super
 * returns.
 */
package com.epson.lwprint.sdk.android.androidcore;

import com.epson.lwprint.sdk.LWPrintProductInformation;

import java.util.Map;

public class DeviceConnection {

    public AccessManager accessManager;
    /**
     * While true, the Bluetooth subclass keeps its socket open across close calls; compulsionClose
     * clears it.
     */
    public boolean printProcessing;
    public Map<String, String> printerInfo;

    public static final int DEVICE_CONNECTION_OPEN_TIMEOUT = 15000;
    public static final int DEVICE_CONNECTION_SEND_TIMEOUT = 120000;

    public DeviceConnection(Map<String, String> printerInfo) {
        this.printerInfo = printerInfo;

        // Access Manager
        accessManager = new AccessManager(this);

        // printerInfo must not be null, or this lookup throws NullPointerException.
        int statusLength = new LWPrintProductInformation().getStatusLengthForModel(this.printerInfo.get(""));
        accessManager.statusLength = statusLength;

    }

    public boolean open(){
        return true;
    }


    public boolean compulsionClose() {
        // Clears the flag first so that a subclass close cannot be skipped.
        printProcessing = false;
        return true;
    }

    public boolean send(byte[] printerRasterData, int dispatchDataID) {
        return true;
    }

    public boolean send(byte[] printerRasterData, int dispatchDataID,boolean isRasterTransfer) {
        return true;
    }




    public boolean receive(byte[] printerDataRead, int dispatchDataID) {
        return true;
    }

    public byte[] receiveAll(int timeoutTime) {return null;}

    public boolean close() {
        return true;
    }

    public boolean getPortStatus() {
        return true;
    }

    public void resetPrinter(){}

    public Map<String, String> getPrinterStatus() { return null; }

}
