/*
 * Acts on one device, named by a gateway id and a device id given at construction. It sends and
 * reads data points, renames the gateway, removes or factory-resets it, and reads and saves device
 * properties and data-point statistics. Each command looks up the gateway in TuyaSmartDevice at
 * call time. It first tries local hardware control when the gateway allows intranet control, then
 * the cloud when the gateway is online, and otherwise reports GW_OFFLINE at once. On the cloud
 * path, the gateway's pv chooses between mControlModel and a GwBusiness publish request. All
 * server requests share one GwBusiness, whose pending requests onDestroy cancels.
 */
package com.tuya.smart.android.device.model;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.common.utils.TuyaUtil;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.api.IGetDataPointStatCallback;
import com.tuya.smart.android.device.api.IPropertyCallback;
import com.tuya.smart.android.device.api.request.DpPublish;
import com.tuya.smart.android.device.bean.DataPointStatBean;
import com.tuya.smart.android.device.bean.DevWrapperBean;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.business.GwBusiness;
import com.tuya.smart.android.device.enums.DataPointTypeEnum;
import com.tuya.smart.android.device.utils.DevUtil;
import com.tuya.smart.android.hardware.TuyaSmartHardwareManager;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.common.r;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DevModel extends BaseModel implements IDevModel {

    public static final String TAG = "DevModelggg";

    /**
     * send and intranetControl report this code when DevUtil.checkSendCommond rejects the parsed
     * data-point map.
     */
    public static final String ERROR_DP = "11001";

    private final String mGwId;
    /**
     * Not final, but it is assigned only in the constructors, so it names the same device for the
     * life of the model.
     */
    private String mDevId;
    /**
     * The one channel for every server request here; the cancelAll in onDestroy depends on all of
     * them going through this instance.
     */
    private GwBusiness mGwBusiness;
    /**
     * Used only by sendByMqtt.
     */
    private ICloudControlModel mControlModel;

    public DevModel(Context context, String gwId, String devId, SafeHandler mHandler) {
        super(context, mHandler);
        mGwId = gwId;
        mDevId = devId;
        mGwBusiness = new GwBusiness();
        mControlModel = new r(context);
    }

    /**
     * Same setup as the other constructor, but it gives BaseModel a null handler.
     */
    public DevModel(Context context, String gwId, String devId) {
        super(context, null);
        mDevId = devId;
        mGwId = gwId;
        mGwBusiness = new GwBusiness();
        mControlModel = new r(context);
    }

    @Override
    public void onDestroy() {
        mGwBusiness.cancelAll();
    }

    @Override
    public void renameGw(final String gwId, final String name, final IControlCallback callback) {
        mGwBusiness.renameGW(gwId, name, new Business.ResultListener<Boolean>() {

            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean value, String errorMessage) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean value, String errorMessage) {
                // The cached name changes only after the server confirms, and the update is
                // skipped when the device is not cached.
                DevWrapperBean devWrapperBean = TuyaSmartDevice.getInstance().getDev(mGwId, mDevId);
                if(devWrapperBean != null) {
                    devWrapperBean.getDevBean().setName(name);
                }

                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });

    }

    @Override
    public void send(String dps, final IControlCallback callback) {
        // LinkedHashMap keeps the data points in their JSON order, so {"1":true,"2":50} reaches
        // every route with 1 before 2.
        LinkedHashMap<String, Object> dpsMap = JSONObject.parseObject(dps, new TypeReference<LinkedHashMap<String, Object>>() {});
        // A rejected map ends with ERROR_DP and a null message, and nothing is sent; callback must
        // be non-null here and on every path below.
        if (!DevUtil.checkSendCommond(mGwId, mDevId, dpsMap)) {
            callback.onError(ERROR_DP, null);
            return;
        }

        // Encoded before the route is chosen, although only sendByCloud uses it.
        String base64RawDps = DevUtil.encodeRaw(mGwId, mDevId, dps, dpsMap);
        // Called before the local control attempt below.
        TuyaSmartHardwareManager.getInstance().checkServiceAndStart();
        // 根据硬件优先级发送
        GwWrapperBean gwWrapperBean = TuyaSmartDevice.getInstance().getGw(mGwId);
        // Because && short-circuits, controlDevice runs only for an intranet-capable gateway. If
        // it returns false, control falls through to the cloud branch rather than failing.
        if (gwWrapperBean != null && gwWrapperBean.isIntranetControl()
                && controlDevice(mGwId, mDevId, gwWrapperBean, dpsMap)) {
            L.d(TAG, "hardware control");
            // This success reflects only the boolean returned by controlDevice.
            callback.onSuccess();
        } else if (gwWrapperBean != null && gwWrapperBean.isCloudOnline()) {
            String pv = gwWrapperBean.getGwBean().getPv();
            // When checkPvVersion accepts the gateway's pv against 2.0f, the parsed map goes to
            // mControlModel; otherwise the base64 string goes to the server as a DpPublish.
            boolean isMqttVersion = TuyaUtil.checkPvVersion(pv, 2.0f);
            if (isMqttVersion) {
                sendByMqtt(dpsMap, gwWrapperBean, callback);
            } else {
                sendByCloud(base64RawDps, callback);
            }

        } else {
            // Reached when the gateway is not cached, or when it is not cloud online and local
            // control was unavailable or returned false.
            callback.onError("GW_OFFLINE", null);
        }
    }

    private void sendByMqtt(Map<String, Object> dpsMap, GwWrapperBean gwWrapperBean, final IControlCallback callback) {
        // Passes the gateway's pv and localKey with the map; the caller's callback goes to
        // mControlModel unchanged.
        mControlModel.control(mGwId, mDevId, gwWrapperBean.getGwBean().getPv(), gwWrapperBean.getGwBean().getLocalKey(), dpsMap, callback);
    }

    /**
     * raw is sent as the dps string as it stands, already encoded by send or serialized by getDp.
     */
    private void sendByCloud(String raw, final IControlCallback callback) {
        L.d(TAG, "network control");
        DpPublish dpPublish = new DpPublish();
        dpPublish.setGwId(mGwId);
        dpPublish.setDevId(mDevId);
        dpPublish.setDps(raw);

        mGwBusiness.send(dpPublish, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean value, String errorMessage) {
                L.d(TAG, "server control failure");
                // 如果设备不在线，更新下网关和设备状态
                if (bizResponse.getErrorCode().equals("GW_OFFLINE")) {
                    TuyaSmartDevice.getInstance().queryGw(mGwId);
                }
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean value, String errorMessage) {
                L.d(TAG, "server control success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void removeDevice(final IControlCallback callback) {
        mGwBusiness.resetGW(mGwId, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean value, String errorMessage) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean value, String errorMessage) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void getDp(String dpId, final IControlCallback callback) {
        // A one-entry map with a null value works as a read request: dpId "1" gives {"1":null}.
        // Unlike send, this path skips checkSendCommond and checkServiceAndStart.
        HashMap<String, Object> dpsMap = new HashMap<>();
        dpsMap.put(dpId, null);
        GwWrapperBean gwWrapperBean = TuyaSmartDevice.getInstance().getGw(mGwId);
        if (gwWrapperBean != null && gwWrapperBean.isIntranetControl()
                && controlDevice(mGwId, mDevId, gwWrapperBean, dpsMap)) {
            callback.onSuccess();
        } else if (gwWrapperBean != null && gwWrapperBean.isCloudOnline()) {
            String pv = gwWrapperBean.getGwBean().getPv();
            boolean isMqttVersion = TuyaUtil.checkPvVersion(pv, 2.0f);

            // WriteMapNullValue keeps the null entry, so the JSON is {"1":null} rather than {}.
            // This plain JSON, not a base64 form, is what sendByCloud receives.
            String json = JSONObject.toJSONString(dpsMap,
                    SerializerFeature.WriteMapNullValue);

            if (isMqttVersion) {
                sendByMqtt(dpsMap, gwWrapperBean, callback);
            } else {
                sendByCloud(json, callback);
            }
        } else {
            callback.onError("GW_OFFLINE", null);
        }
    }

    /**
     * Static, so it can serve any gateway. The localKey is passed only when the gateway is
     * encrypted, and null is passed otherwise. A LinkedHashMap is accepted because it is a
     * HashMap.
     */
    public static boolean controlDevice(String gwId, String devId, GwWrapperBean gwWrapperBean, HashMap<String, Object> dps) {
        String localKey = null;
        if (gwWrapperBean.isEncrypt()) {
            localKey = gwWrapperBean.getGwBean().getLocalKey();
        }
        return TuyaSmartHardwareManager.getInstance().control(gwId, devId, localKey, dps);
    }

    /**
     * Query the dp point and return callback
     * @param callback
     */
    public void queryDps(final IControlCallback callback) {
        GwWrapperBean gwWrapperBean = TuyaSmartDevice.getInstance().getGw(mGwId);
        if(gwWrapperBean != null && gwWrapperBean.isIntranetControl() && TuyaSmartHardwareManager.getInstance().queryDp(mDevId)){
            callback.onSuccess();
        }else {
            TuyaSmartDevice.getInstance().updateDpFromCloud(mGwId, mDevId);
            callback.onSuccess();
        }

    }

    @Override
    public boolean isIntranetControl() {
        GwWrapperBean gwWrapperBean = TuyaSmartDevice.getInstance().getGw(mGwId);
        // The gateway is looked up on every call, so the answer follows the current cache; it is
        // false when the gateway is not cached.
        return gwWrapperBean != null && gwWrapperBean.isIntranetControl();
    }

    @Override
    public boolean intranetControl(String dps, IControlCallback callback) {
        LinkedHashMap<String, Object> dpsMap = JSONObject.parseObject(dps, new TypeReference<LinkedHashMap<String, Object>>() {});
        if (!DevUtil.checkSendCommond(mGwId, mDevId, dpsMap)) {
            callback.onError(ERROR_DP,"DP data error");
            return false;
        }
        GwWrapperBean gwWrapperBean = TuyaSmartDevice.getInstance().getGw(mGwId);
        if (gwWrapperBean == null) {
            return false;
        }
        return controlDevice(mGwId, mDevId, gwWrapperBean, dpsMap);
    }

    @Override
    public void getDeviceProperty(String gwId, String devId, final IPropertyCallback<Map> callback) {
        // The server's Map is handed to the caller as received.
        mGwBusiness.getDeviceProperty(gwId, devId, new Business.ResultListener<Map>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Map map, String errorMessage) {
                if(callback!= null){
                    callback.onError(bizResponse.getErrorCode(),bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Map map, String errorMessage) {
                if(callback!= null){
                    callback.onSuccess(map);
                }
            }
        });
    }

    /**
     * Convenience form that uses this model's own gateway and device ids.
     */
    public void getDeviceProperty(IPropertyCallback<Map> callback) {
        getDeviceProperty(mGwId,mDevId,callback);
    }

    @Override
    public void saveDeviceProperty(String gwId, String devId, String key, String productValue, final IControlCallback callback) {
        mGwBusiness.saveDeviceProperty(gwId, devId, key, productValue, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean map, String errorMessage) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bean, String errorMessage) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Convenience form that uses this model's own gateway and device ids.
     */
    public void saveDeviceProperty(String key, String productValue, IControlCallback callback) {
        saveDeviceProperty(mGwId,mDevId,key,productValue,callback);
    }

    @Override
    public void getDataPointStat(DataPointTypeEnum dataPointType, long time, int stage, String count, String dpId, final IGetDataPointStatCallback callback) {
        // A null result reports TIME_ERROR as both code and message; this call, unlike the
        // listener below, needs a non-null callback.
        String timeStr = TuyaUtil.formatDate(time, "yyyy-MM-dd HH:mm:ss");
        if (timeStr == null) {
            callback.onError("TIME_ERROR", "TIME_ERROR");
            return;
        }
        // Fixed offsets into the "yyyy-MM-dd HH:mm:ss" pattern: 0–4 year, 5–7 month, 8–10 day and
        // 11–13 hour. Minutes and seconds are dropped.
        String year = timeStr.substring(0, 4);
        String month = timeStr.substring(5, 7);
        String day = timeStr.substring(8, 10);
        String hour = timeStr.substring(11, 13);

        // A null or non-numeric count becomes 0, since the exception is swallowed, while "12"
        // becomes 12.
        int countInt = 0;
        try {
            countInt = Integer.valueOf(count);
        } catch (Exception e) {
        }

        mGwBusiness.getDataPointStat(mGwId, mDevId, dataPointType,
                year, month, day, hour, stage, countInt, dpId, new Business.ResultListener<DataPointStatBean>() {

                    @Override
                    public void onFailure(BusinessResponse bizResponse, DataPointStatBean dataPointStatBeen, String errorMessage) {
                        if (callback != null) {
                            callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                        }
                    }

                    @Override
                    public void onSuccess(BusinessResponse bizResponse, DataPointStatBean dataPointStatBeen, String errorMessage) {
                        if (callback != null) {
                            callback.onSuccess(dataPointStatBeen);
                        }
                    }
                });
    }

    /**
     * 恢复出厂设置
     *
     * @param callback
     */
    public void resetFactory(final IControlCallback callback) {
        // Sends only mGwId; a null callback is tolerated on both outcomes.
        mGwBusiness.resetFactorySegment(mGwId, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean aBoolean, String errorMessage) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bean, String errorMessage) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}
