/*
 * Stand-in for the Tuya SDK's device cache com.tuya.smart.android.device.TuyaSmartDevice, read
 * from the in-memory cloud (TuyaCloud). In the stand-in every device is its own gateway
 * (gwId == devId), so getGw(gwId) is the gateway of the device with that id; both getters give
 * null for a device the signed-in account does not have.
 */
package com.tuya.smart.android.device;

import com.tuya.smart.android.device.bean.DevWrapperBean;
import com.tuya.smart.android.device.bean.GwBean;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.sdk.TuyaCloud;

public class TuyaSmartDevice {

    private static final TuyaSmartDevice INSTANCE = new TuyaSmartDevice();

    public static TuyaSmartDevice getInstance() {
        return INSTANCE;
    }

    public DevWrapperBean getDev(String gwId, String devId) {
        TuyaCloud.Device d = TuyaCloud.device(devId);
        return d == null || !d.bean.getGwId().equals(gwId) ? null : new DevWrapperBean(d.bean);
    }

    public GwWrapperBean getGw(String gwId) {
        TuyaCloud.Device d = TuyaCloud.device(gwId);
        return d == null ? null : new GwWrapperBean(new GwBean(d.pv, d.localKey), d.bean.getIsOnline());
    }

    /** Asks the cloud for the gateway's state: its device's listeners hear onStatusChanged. */
    public void queryGw(String gwId) {
        TuyaCloud.reportStatus(gwId);
    }

    /** Asks the cloud for the device's dps: its listeners hear onDpUpdate with all of them. */
    public void updateDpFromCloud(String gwId, String devId) {
        TuyaCloud.reportAll(devId);
    }
}
