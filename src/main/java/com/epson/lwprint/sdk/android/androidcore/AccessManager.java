/*
 * Talks to a printer through its DeviceConnection to read status and claim access. This base
 * serves a printer that is not online: it grants access and reports no status. The port-9100 and
 * Bluetooth managers override what their links do.
 */
package com.epson.lwprint.sdk.android.androidcore;

import com.epson.lwprint.sdk.core.command.CommandFilter;

import java.util.Map;

public class AccessManager {
    public DeviceConnection deviceConnection;
    public CommandFilter _commandFilter = new CommandFilter();
    public int statusLength;
    /** True while a print or feed runs on this printer. */
    public boolean processing;
    /** This device's IPv4 address as WifiInfo gives it; goes into every UDP request. */
    public int ipaddress;

    public AccessManager(DeviceConnection deviceConnection) {
        this.deviceConnection = deviceConnection;
    }

    public int getIPAddress() {
        return ipaddress;
    }

    public Map<String, String> getDeviceInformation() {
        return null;
    }

    public Map<String, String> parseDeviceInformation(byte[] data) {
        return _commandFilter.parseDeviceInformation(data);
    }

    public Map<String, Integer> parseStatusFromLwStatus(byte[] statusBuff) {
        return _commandFilter.parseStatus(statusBuff, statusLength);
    }

    public void updateStatusBuffer(Map<String, Integer> retBuff, byte[] stBuff) {
    }

    public boolean getPortStatus() {
        return deviceConnection.getPortStatus();
    }

    public Map<String, Integer> getPrinterStatus() {
        return null;
    }

    public Map<String, Integer> getPrinterStatusForAfterPrint() {
        return getPrinterStatus();
    }

    public Map<String, Integer> getPrinterStatusProcessing(Map<String, Integer> lastStatus) {
        return getPrinterStatus();
    }

    public DeviceAccessStatus requestAccess() {
        return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
    }

    public DeviceAccessStatus releaseAccess() {
        return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
    }

    public DeviceAccessStatus requestAccessForStatus() {
        return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
    }

    public DeviceAccessStatus releaseAccessForStatus() {
        return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
    }

    public void resetPrinter() {
        deviceConnection.resetPrinter();
    }

    /** Status requests matter only to links where the printer pushes status. */
    public boolean setRequestStatus() {
        return true;
    }

    public boolean resetRequestStatus() {
        return true;
    }

    public boolean isCancelRequest(boolean cancelRequest, Map<String, Integer> status) {
        return cancelRequest;
    }

    public void setBatteryType(int mode) {
    }

    public int getBatteryType() {
        return 0;
    }
}
