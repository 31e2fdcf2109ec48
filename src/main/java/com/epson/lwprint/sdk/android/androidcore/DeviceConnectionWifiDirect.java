/*
 * A printer reached over Wi-Fi Direct: once the group is formed, its "host" is the group owner's
 * address and it speaks port 9100 as a network printer does.
 */
package com.epson.lwprint.sdk.android.androidcore;

import java.util.Map;

public class DeviceConnectionWifiDirect extends DeviceConnectionPort9100TCP {

    public DeviceConnectionWifiDirect(Map<String, String> printerInfo) {
        super(printerInfo);
    }
}
