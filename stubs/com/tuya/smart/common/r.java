/*
 * Stand-in for the Tuya SDK's cloud (MQTT) control model (obfuscated name
 * com.tuya.smart.common.r), used by DevModel for gateways of protocol version 2.0 and up: the
 * command goes to the in-memory cloud's device (TuyaCloud.apply), the callback answers on the
 * main thread, and the device then reports the dps to its listeners.
 */
package com.tuya.smart.common;

import android.content.Context;

import com.tuya.smart.android.device.model.ICloudControlModel;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.sdk.TuyaCloud;

import java.util.Map;

public class r implements ICloudControlModel {

    public r(Context context) {
    }

    @Override
    public void control(String gwId, final String devId, String pv, final String localKey,
                        final Map<String, Object> dps, final IControlCallback callback) {
        TuyaCloud.post(new Runnable() {
            @Override
            public void run() {
                String[] err = TuyaCloud.apply(devId, localKey, dps);
                if (err != null) {
                    callback.onError(err[0], err[1]);
                } else {
                    callback.onSuccess();
                }
            }
        });
    }
}
