/*
 * Stand-in for the Tuya SDK's gateway requests com.tuya.smart.android.device.business.GwBusiness,
 * answered by the in-memory cloud (TuyaCloud) on the main thread. Each gateway is its own device
 * (gwId == devId). A device the signed-in account does not have fails with "has no permission".
 */
package com.tuya.smart.android.device.business;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.device.api.request.DpPublish;
import com.tuya.smart.android.device.bean.DataPointStatBean;
import com.tuya.smart.android.device.enums.DataPointTypeEnum;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.sdk.TuyaCloud;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Answers each gateway request from the in-process TuyaCloud as a reply posted to the main thread,
 * where the SDK's GwBusiness sends it to the Tuya cloud over the network; a failure reaches the
 * listener as a BusinessResponse carrying TuyaCloud's code and message.
 */
public class GwBusiness extends Business {

    private static <T> void answer(String[] err, T value, ResultListener<T> listener) {
        if (err != null) {
            listener.onFailure(new BusinessResponse(err[0], err[1]), null, err[1]);
        } else {
            listener.onSuccess(new BusinessResponse(null, null), value, null);
        }
    }

    private static String[] noPermission() {
        return new String[]{"NO_PERMISSION", TuyaCloud.NO_PERMISSION};
    }

    public void renameGW(final String gwId, final String name, final ResultListener<Boolean> listener) {
        post(new Runnable() {
            @Override
            public void run() {
                String[] err = TuyaCloud.rename(gwId, name);
                answer(err, err == null, listener);
            }
        });
    }

    /** Publishes dps: a JSON object text, or Base64 of one (DevUtil.encodeRaw). */
    public void send(final DpPublish dpPublish, final ResultListener<Boolean> listener) {
        post(new Runnable() {
            @Override
            public void run() {
                String text = dpPublish.getDps();
                if (!text.trim().startsWith("{")) {
                    text = new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
                }
                Map<String, Object> dps = JSON.parseObject(text);
                String[] err = TuyaCloud.apply(dpPublish.getDevId(), null, dps);
                answer(err, err == null, listener);
            }
        });
    }

    /** Takes the gateway (and its device) off the account. */
    public void resetGW(final String gwId, final ResultListener<Boolean> listener) {
        post(new Runnable() {
            @Override
            public void run() {
                String[] err = TuyaCloud.remove(gwId);
                answer(err, err == null, listener);
            }
        });
    }

    /** Factory reset: the device leaves the account, as with resetGW. */
    public void resetFactorySegment(String gwId, ResultListener<Boolean> listener) {
        resetGW(gwId, listener);
    }

    /**
     * gwId is not used here or in saveDeviceProperty: the device is looked up by devId alone, and
     * one the signed-in account does not have fails with NO_PERMISSION.
     */
    public void getDeviceProperty(String gwId, final String devId, final ResultListener<Map> listener) {
        post(new Runnable() {
            @Override
            public void run() {
                TuyaCloud.Device d = TuyaCloud.device(devId);
                answer(d == null ? noPermission() : null,
                        d == null ? null : new HashMap<>(d.properties), listener);
            }
        });
    }

    public void saveDeviceProperty(String gwId, final String devId, final String key, final String value,
                                   final ResultListener<Boolean> listener) {
        post(new Runnable() {
            @Override
            public void run() {
                TuyaCloud.Device d = TuyaCloud.device(devId);
                if (d != null) {
                    d.properties.put(key, value);
                }
                answer(d == null ? noPermission() : null, d != null, listener);
            }
        });
    }

    /**
     * The values dp dpId took from the given hour on (the statistics period type and stage are
     * not used); at most count of them, the latest ones, when count > 0.
     */
    public void getDataPointStat(String gwId, final String devId, DataPointTypeEnum type, final String year,
                                 final String month, final String day, final String hour, int stage,
                                 final int count, final String dpId,
                                 final ResultListener<DataPointStatBean> listener) {
        post(new Runnable() {
            @Override
            public void run() {
                TuyaCloud.Device d = TuyaCloud.device(devId);
                if (d == null) {
                    answer(noPermission(), null, listener);
                    return;
                }
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String from = year + "-" + month + "-" + day + " " + hour + ":00:00";
                DataPointStatBean bean = new DataPointStatBean(dpId);
                for (Object[] h : d.history) {
                    String time = f.format(new Date((Long) h[0]));
                    if (h[1].equals(dpId) && time.compareTo(from) >= 0) {
                        bean.getTimes().add(time);
                        bean.getValues().add(h[2]);
                    }
                }
                while (count > 0 && bean.getValues().size() > count) {
                    bean.getTimes().remove(0);
                    bean.getValues().remove(0);
                }
                answer(null, bean, listener);
            }
        });
    }
}
