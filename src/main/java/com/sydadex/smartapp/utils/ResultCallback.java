/*
 * One-method callback that is handed a SendDataResultInfo.
 */
package com.sydadex.smartapp.utils;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

public interface ResultCallback {

    void onResult(SendDataResultInfo info);

}
