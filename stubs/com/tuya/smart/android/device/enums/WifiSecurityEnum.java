/* Stand-in for the Tuya SDK's com.tuya.smart.android.device.enums.WifiSecurityEnum (Wi-Fi security kinds). */
package com.tuya.smart.android.device.enums;

public enum WifiSecurityEnum {
    NONE, WEP, WPA, WPA2
}
