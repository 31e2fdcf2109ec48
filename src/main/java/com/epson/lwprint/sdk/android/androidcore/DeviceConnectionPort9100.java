/*
 * Base of the port-9100 connections (UDP for status and access, TCP for print data); both keep
 * the discovery map and the AccessManagerPort9100 they share.
 */
package com.epson.lwprint.sdk.android.androidcore;

import java.util.Map;

public class DeviceConnectionPort9100 extends DeviceConnection {

    public DeviceConnectionPort9100(Map<String, String> printerInfo) {
        super(printerInfo);
    }
}
