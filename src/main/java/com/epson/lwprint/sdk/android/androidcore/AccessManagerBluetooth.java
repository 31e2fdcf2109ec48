/*
 * Access over a Bluetooth serial link, where the printer pushes a status of statusLength bytes
 * once status requests are on. The link is held by the connection, so access is opening it.
 * AccessManagerBluetooth2 reads the longer status with a prefix.
 */
package com.epson.lwprint.sdk.android.androidcore;

import java.util.Arrays;
import java.util.Map;

public class AccessManagerBluetooth extends AccessManager {
    /** Set while status requests are on for a job; reads then wait longer. */
    public boolean _isPrint;
    /** Set after the last page was sent, while the end of the job is awaited. */
    public boolean _isAfterPrint;

    public AccessManagerBluetooth(DeviceConnection deviceConnection) {
        super(deviceConnection);
    }

    @Override
    public Map<String, Integer> getPrinterStatus() {
        byte[] buff = deviceConnection.receiveAll(_isPrint ? 30000 : 3000);
        if (buff == null || buff.length < statusLength) {
            return null;
        }
        return parseStatusFromLwStatus(Arrays.copyOfRange(buff, buff.length - statusLength, buff.length));
    }

    @Override
    public DeviceAccessStatus requestAccess() {
        return deviceConnection.open() ? DeviceAccessStatus.DeviceAccessStatusConnectionSuccess
                : DeviceAccessStatus.DeviceAccessStatusConnectionFailure;
    }

    @Override
    public DeviceAccessStatus requestAccessForStatus() {
        return requestAccess() == DeviceAccessStatus.DeviceAccessStatusConnectionSuccess
                ? DeviceAccessStatus.DeviceAccessStatusConnectionSuccess : DeviceAccessStatus.DeviceAccessStatusPortOpenError;
    }

    @Override
    public DeviceAccessStatus releaseAccessForStatus() {
        deviceConnection.close();
        return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
    }

    @Override
    public DeviceAccessStatus releaseAccess() {
        deviceConnection.close();
        return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
    }

    @Override
    public boolean setRequestStatus() {
        _isPrint = true;
        return true;
    }

    @Override
    public boolean resetRequestStatus() {
        _isPrint = false;
        _isAfterPrint = false;
        return true;
    }
}
