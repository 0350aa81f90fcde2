/*
 * Stand-in for the Tuya SDK's device-list query callback (used with
 * TuyaUser.getDeviceInstance().queryDevList). Called on the main thread.
 */
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

public interface IGetDevListCallback {
    void onSuccess(List<DeviceBean> devices);

    void onError(String errorCode, String errorMsg);
}
