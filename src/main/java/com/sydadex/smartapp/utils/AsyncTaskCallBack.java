/*
 * Two-step callback for a send to a managed unit; the second step reports the device together with
 * the Broadlink network unit's SendDataResultInfo.
 */
package com.sydadex.smartapp.utils;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.sydadex.smartapp.db.ManageDevice;

/**
 * Result of a send to a unit, delivered on the main thread. A null result means the send could
 * not be made.
 */
public interface AsyncTaskCallBack {

    void onPreExecute();

    void onPostExecute(ManageDevice device, SendDataResultInfo result);
}
