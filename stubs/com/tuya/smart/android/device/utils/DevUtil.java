/*
 * Stand-in for the Tuya SDK's com.tuya.smart.android.device.utils.DevUtil (the two calls DevModel
 * makes), against the in-memory cloud's device schemas.
 */
package com.tuya.smart.android.device.utils;

import android.util.Base64;

import com.tuya.smart.sdk.TuyaCloud;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DevUtil {

    /** True when the device is the signed-in account's and every dp is in its schema and in range. */
    public static boolean checkSendCommond(String gwId, String devId, Map<String, Object> dps) {
        TuyaCloud.Device d = TuyaCloud.device(devId);
        return d != null && d.bean.getGwId().equals(gwId) && TuyaCloud.checkDps(d, dps) == null;
    }

    /** The dps text as the legacy cloud publish carries it: Base64 of its UTF-8 bytes. */
    public static String encodeRaw(String gwId, String devId, String dps, Map<String, Object> dpsMap) {
        return Base64.encodeToString(dps.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
