/*
 * Wraps the Broadlink network API for managing a gateway's sub-devices. init must run first: every
 * call goes through mNetworkAPI, which is null until then. Scan start and stop reduce the SDK's
 * JSON answer to a Boolean through isSuccess. The list, add and delete calls return the raw JSON
 * for the caller to parse, for example into SubDevListResult. Every call names the gateway by the
 * MAC taken from DevicePairInfo.
 */
package com.sydadex.smartapp.modelnew;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.com.broadlink.smarthome.BLSmartHomeAPI;

/**
 * A gateway's sub-device calls over the Broadlink SDK: start and stop a scan, list what the scan
 * found, add, delete, and list the added sub-devices. The calls block, so callers run them on a
 * worker thread. Answers are the SDK's JSON; status 0 means success.
 */
public class BLSubDevChangeModel {

    private BLSmartHomeAPI mNetworkAPI;

    public void init(Context context) {
        mNetworkAPI = BLSmartHomeAPI.getInstanceBLNetwork(context);
    }

    public Boolean startSubDevScan(DevicePairInfo devicePairInfo, String pid) {
        return isSuccess(mNetworkAPI.subDevScanStart(mac(devicePairInfo), pid));
    }

    public Boolean stopSubDevScan(DevicePairInfo devicePairInfo) {
        return isSuccess(mNetworkAPI.subDevScanStop(mac(devicePairInfo)));
    }

    /**
     * index and count go to the SDK unchanged, so paging follows the SDK's rules.
     */
    public String querySubDevScanList(DevicePairInfo devicePairInfo, int index, int count, String pid) {
        return mNetworkAPI.subDevScanList(mac(devicePairInfo), index, count, pid);
    }

    public String addSubDev(DevicePairInfo devicePairInfo, SubDevInfo subDevInfo) {
        return mNetworkAPI.subDevAdd(mac(devicePairInfo), subDevInfo.getDid());
    }

    public String delSubDev(DevicePairInfo devicePairInfo, String did) {
        return mNetworkAPI.subDevDel(mac(devicePairInfo), did);
    }

    public String querySubDevListHaveBeenAdded(DevicePairInfo devicePairInfo, int index, int count) {
        return mNetworkAPI.subDevListAdded(mac(devicePairInfo), index, count);
    }

    /**
     * The screen passes a null gateway when it was started without extras; the SDK then finds no
     * gateway and answers with a failure status.
     */
    private static String mac(DevicePairInfo devicePairInfo) {
        return devicePairInfo == null ? null : devicePairInfo.getMac();
    }

    private static Boolean isSuccess(String result) {
        JSONObject json = JSON.parseObject(result);
        // A null parse result counts as failure. getIntValue gives 0 for a missing key, so an
        // answer with no status field also returns true.
        return json != null && json.getIntValue("status") == 0;
    }
}
