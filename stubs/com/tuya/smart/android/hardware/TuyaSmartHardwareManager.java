/*
 * Stand-in for the Tuya SDK's LAN control service com.tuya.smart.android.hardware
 * .TuyaSmartHardwareManager. The stand-in cloud's devices are cloud-only (no LAN), so no device is
 * reachable here: control and queryDp answer false and DevModel goes through the cloud.
 */
package com.tuya.smart.android.hardware;

import java.util.HashMap;

public class TuyaSmartHardwareManager {

    private static final TuyaSmartHardwareManager INSTANCE = new TuyaSmartHardwareManager();

    public static TuyaSmartHardwareManager getInstance() {
        return INSTANCE;
    }

    /**
     * This body is empty, so no local-network service starts; the Tuya SDK's call starts its LAN
     * control service if it is not already running.
     */
    public void checkServiceAndStart() {
    }

    public boolean control(String gwId, String devId, String localKey, HashMap<String, Object> dps) {
        return false;
    }

    public boolean queryDp(String devId) {
        return false;
    }
}
