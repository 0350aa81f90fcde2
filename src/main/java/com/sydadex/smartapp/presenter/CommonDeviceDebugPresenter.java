/*
 * Connects one Tuya device to the remote screen. The constructor reads the device id from the
 * intent, builds a DevModel for sending and a TuyaDevice for listening, and registers itself. It
 * then retires the presenter registered before it through the static sCurrent. Commands become a
 * LinkedHashMap from dp id to value, which fastjson serializes and sends. Send results and device
 * events are posted to the main thread before the view sees them. Device events also pass through
 * toView, which drops the listener once the activity is destroyed.
 */
package com.sydadex.smartapp.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.sydadex.smartapp.activity.RemoteActivity;
import com.sydadex.smartapp.view.ICommonDeviceDebugView;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.device.model.DevModel;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.sdk.TuyaDevice;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter of the remote screen for one Tuya device, whose id it reads from the activity's
 * intent (RemoteActivity.INTENT_DEVID). The device, its name and its schema come from the SDK's
 * device cache at once; commands go out as one dps JSON through DevModel.send; the device's
 * reports reach the view on the main thread.
 * The screen builds a new presenter on every resume and never releases one, so only the newest
 * presenter listens (a screen coming back builds its own), and none once its activity is gone.
 */
public class CommonDeviceDebugPresenter implements IDevListener {

    /**
     * The newest presenter with a live listener. The constructor unregisters the previous
     * presenter's listener, and toView sets this to null when its own activity is gone.
     */
    private static CommonDeviceDebugPresenter sCurrent;

    private final Activity mActivity;
    private final ICommonDeviceDebugView mView;
    private final String mDevId;
    private final DevModel mDevModel;
    private final TuyaDevice mTuyaDevice;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public CommonDeviceDebugPresenter(Activity activity, ICommonDeviceDebugView view) {
        mActivity = activity;
        mView = view;
        // Read once: the presenter serves this one device for its whole life.
        mDevId = activity.getIntent().getStringExtra(RemoteActivity.INTENT_DEVID);
        // The id must be read first, because getDevBean looks the device up by mDevId. The gateway
        // id comes from the cached bean, so the device must already be in the SDK cache when the
        // screen starts.
        mDevModel = new DevModel(activity, getDevBean().getGwId(), mDevId);
        mTuyaDevice = new TuyaDevice(mDevId);
        // The new listener is registered before the old one is removed, so the device is never
        // left without a listener.
        mTuyaDevice.registerDevListener(this);
        if (sCurrent != null) {
            sCurrent.mTuyaDevice.unRegisterDevListener();
        }
        sCurrent = this;
    }

    /**
     * The cached device, read again on every call so that its dps and online flag are current.
     */
    public DeviceBean getDevBean() {
        return TuyaUser.getDeviceInstance().getDev(mDevId);
    }

    public String getTitle() {
        return getDevBean().getName();
    }

    public List<SchemaBean> getSchemaList() {
        // The schema values are copied into a new list, in the map's iteration order, so the
        // caller may reorder the list without touching the SDK's map.
        return new ArrayList<>(TuyaUser.getDeviceInstance().getSchema(mDevId).values());
    }

    /**
     * For example, sendCommand("1", true) sends {"1":true}.
     */
    public void sendCommand(String dpId, Object value) {
        Map<String, Object> dps = new LinkedHashMap<>();
        dps.put(dpId, value);
        send(dps);
    }

    /**
     * Both dps go out in one send, in insertion order because of LinkedHashMap. For example, ("4",
     * "cool", "5", true) sends {"4":"cool","5":true}.
     */
    public void sendTurboCommand(String dpId1, Object value1, String dpId2, Object value2) {
        Map<String, Object> dps = new LinkedHashMap<>();
        dps.put(dpId1, value1);
        dps.put(dpId2, value2);
        send(dps);
    }

    private void send(Map<String, Object> dps) {
        // Kept final so both callbacks can log the exact text that was sent.
        final String json = JSON.toJSONString(dps);
        mDevModel.send(json, new IControlCallback() {
            @Override
            public void onError(final String errorCode, final String errorMsg) {
                // Posted to the main looper because the view is updated only on that thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.logError(json + " " + errorCode + " " + errorMsg);
                    }
                });
            }

            @Override
            public void onSuccess() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.logSuccess(json);
                    }
                });
            }
        });
    }

    /**
     * Runs a device event on the main thread, unless the activity is gone by then: that drops
     * the listener instead.
     */
    private void toView(final Runnable event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs when the posted event runs, not when it arrived. An event queued
                // just before the activity is destroyed is therefore dropped.
                if (mActivity.isDestroyed()) {
                    mTuyaDevice.unRegisterDevListener();
                    // sCurrent is cleared only if it still points here; a newer presenter may
                    // already have replaced it.
                    if (sCurrent == CommonDeviceDebugPresenter.this) {
                        sCurrent = null;
                    }
                } else {
                    event.run();
                }
            }
        });
    }

    @Override
    public void onDpUpdate(String devId, final String dpStr) {
        toView(new Runnable() {
            @Override
            public void run() {
                // dpStr is passed on unchanged, exactly as the SDK reported it.
                mView.updateView(dpStr);
            }
        });
    }

    @Override
    public void onRemoved(String devId) {
        toView(new Runnable() {
            @Override
            public void run() {
                mView.deviceRemoved();
            }
        });
    }

    @Override
    public void onStatusChanged(String devId, final boolean online) {
        toView(new Runnable() {
            @Override
            public void run() {
                mView.deviceOnlineStatusChanged(online);
            }
        });
    }

    @Override
    public void onNetworkStatusChanged(String devId, final boolean status) {
        toView(new Runnable() {
            @Override
            public void run() {
                mView.onNetworkStatusChanged(status);
            }
        });
    }

    @Override
    public void onDevInfoUpdate(String devId) {
        toView(new Runnable() {
            @Override
            public void run() {
                mView.devInfoUpdate();
            }
        });
    }
}
