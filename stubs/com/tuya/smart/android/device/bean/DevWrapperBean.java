/* Stand-in for the Tuya SDK's cached device wrapper com.tuya.smart.android.device.bean.DevWrapperBean. */
package com.tuya.smart.android.device.bean;

import com.tuya.smart.sdk.bean.DeviceBean;

public class DevWrapperBean {

    private final DeviceBean devBean;

    public DevWrapperBean(DeviceBean devBean) {
        this.devBean = devBean;
    }

    public DeviceBean getDevBean() {
        return devBean;
    }
}
