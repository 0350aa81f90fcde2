/*
 * Stand-in for the Tuya SDK's device listener (com.tuya.smart.sdk.api.IDevListener), registered
 * with TuyaDevice.registerDevListener. Every call comes on the main thread.
 *   onDpUpdate(devId, dpStr)              dps the device reported, a JSON object string, e.g. {"1":0}
 *   onRemoved(devId)                      the device left the account
 *   onStatusChanged(devId, online)        the device went on or off line
 *   onNetworkStatusChanged(devId, status) the phone's network went up or down
 *   onDevInfoUpdate(devId)                the device's info (name) changed
 */
package com.tuya.smart.sdk.api;

public interface IDevListener {
    void onDpUpdate(String devId, String dpStr);

    void onRemoved(String devId);

    void onStatusChanged(String devId, boolean online);

    void onNetworkStatusChanged(String devId, boolean status);

    void onDevInfoUpdate(String devId);
}
