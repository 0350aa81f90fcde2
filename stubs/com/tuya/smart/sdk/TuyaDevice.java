/*
 * Stand-in for the Tuya SDK's com.tuya.smart.sdk.TuyaDevice: one device of the signed-in account
 * on the in-memory cloud (TuyaCloud). Callbacks and listener calls run on the main thread.
 *   new TuyaDevice(devId)
 *   renameDevice(name, IControlCallback)      listeners hear onDevInfoUpdate
 *   removeDevice(IControlCallback)            the device leaves the account; listeners hear
 *                                             onRemoved; "has no permission" when the signed-in
 *                                             account has no such device
 *   registerDevListener(IDevListener)         this object's listener (a second call replaces it)
 *   unRegisterDevListener(), onDestroy()      drop it
 * Commands go through DevModel (com.tuya.smart.android.device.model): new DevModel(context,
 * bean.getGwId(), devId).send("{\"1\":0}", IControlCallback); the device then reports the dps to
 * the listeners through onDpUpdate.
 */
package com.tuya.smart.sdk;

import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.sdk.api.IDevListener;

public class TuyaDevice {

    private final String mDevId;
    private IDevListener mListener;

    public TuyaDevice(String devId) {
        mDevId = devId;
    }

    public void renameDevice(final String name, final IControlCallback callback) {
        TuyaCloud.post(new Runnable() {
            @Override
            public void run() {
                reply(TuyaCloud.rename(mDevId, name), callback);
            }
        });
    }

    public void removeDevice(final IControlCallback callback) {
        TuyaCloud.post(new Runnable() {
            @Override
            public void run() {
                reply(TuyaCloud.remove(mDevId), callback);
            }
        });
    }

    private static void reply(String[] err, IControlCallback callback) {
        if (err != null) {
            callback.onError(err[0], err[1]);
        } else {
            callback.onSuccess();
        }
    }

    public void registerDevListener(IDevListener listener) {
        unRegisterDevListener();
        mListener = listener;
        TuyaCloud.addListener(mDevId, listener);
    }

    public void unRegisterDevListener() {
        if (mListener != null) {
            TuyaCloud.removeListener(mDevId, mListener);
            mListener = null;
        }
    }

    public void onDestroy() {
        unRegisterDevListener();
    }
}
