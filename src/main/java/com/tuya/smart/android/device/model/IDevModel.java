/*
 * Contract of a device model. Commands, queries, renames, removal and property writes report
 * through IControlCallback, property reads through an IPropertyCallback of a Map, and statistics
 * through IGetDataPointStatCallback. send, getDp and removeDevice take no ids, so an
 * implementation acts on a device it already holds, while renameGw and the property calls name
 * their gateway or device each time. intranetControl returns a boolean in addition to its
 * callback.
 */
package com.tuya.smart.android.device.model;

import com.tuya.smart.android.device.api.IGetDataPointStatCallback;
import com.tuya.smart.android.device.api.IPropertyCallback;
import com.tuya.smart.android.device.enums.DataPointTypeEnum;
import com.tuya.smart.android.hardware.model.IControlCallback;

import java.util.Map;

/**
 * What a model bound to one gateway and device offers: commands, queries, rename, removal, device
 * properties and dp statistics.
 */
public interface IDevModel {

    void renameGw(String gwId, String name, IControlCallback callback);

    void send(String dps, IControlCallback callback);

    void removeDevice(IControlCallback callback);

    void getDp(String dpId, IControlCallback callback);

    boolean isIntranetControl();

    boolean intranetControl(String dps, IControlCallback callback);

    void getDeviceProperty(String gwId, String devId, IPropertyCallback<Map> callback);

    void saveDeviceProperty(String gwId, String devId, String key, String value, IControlCallback callback);

    void getDataPointStat(DataPointTypeEnum dataPointType, long time, int stage, String count, String dpId, IGetDataPointStatCallback callback);
}
