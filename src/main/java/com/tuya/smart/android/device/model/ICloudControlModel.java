/*
 * A single call that sends a map of dps to a device behind a gateway and reports the outcome
 * through an IControlCallback rather than a return value.
 */
package com.tuya.smart.android.device.model;

import com.tuya.smart.android.hardware.model.IControlCallback;

import java.util.Map;

/**
 * Sends a dp map to a device through the cloud, with the gateway's protocol version and local key.
 */
public interface ICloudControlModel {

    void control(String gwId, String devId, String pv, String localKey, Map<String, Object> dps, IControlCallback callback);
}
