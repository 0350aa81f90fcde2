/*
 * Runs one oldSendData call through an AsyncTask on the shared thread pool, so several sends can
 * run at once. The callback's onPreExecute and onPostExecute run on the main thread around it.
 */
package com.sydadex.smartapp;

import android.os.AsyncTask;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.sydadex.smartapp.db.ManageDevice;
import com.sydadex.smartapp.utils.AsyncTaskCallBack;

/**
 * Sends one command with its payload to a unit (oldSendData of the app's network unit), on a
 * worker thread, and reports on the main thread. The result is null when the unit or the
 * network unit is missing or the send fails.
 */
public class OldNetUnit {

    /**
     * Passed unchanged to oldSendData as its local and remote timeouts and its repeat count.
     */
    private static final int LOCAL_TIMEOUT = 1;
    private static final int REMOTE_TIMEOUT = 3;
    private static final int REPEAT_COUNT = 3;

    public void sendData(final ManageDevice device, final byte[] data, final short command,
                         final AsyncTaskCallBack callBack) {
        new AsyncTask<Void, Void, SendDataResultInfo>() {
            @Override
            protected void onPreExecute() {
                callBack.onPreExecute();
            }

            @Override
            protected SendDataResultInfo doInBackground(Void... params) {
                // Read when the task runs, so a send started before initBLNetWork finishes reports
                // null.
                BLNetworkUnit unit = TuyaSmartApp.mBlNetworkUnit;
                if (device == null || unit == null) {
                    return null;
                }
                try {
                    return unit.oldSendData(device.getDeviceMac(), data, command,
                            LOCAL_TIMEOUT, REMOTE_TIMEOUT, REPEAT_COUNT);
                } catch (Exception e) {
                    // The exception is only logged; the callback still runs, with null.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SendDataResultInfo result) {
                // Runs for every outcome, also with a null result or a null device.
                callBack.onPostExecute(device, result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
