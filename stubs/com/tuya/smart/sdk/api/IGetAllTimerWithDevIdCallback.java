/* Stand-in for the Tuya SDK's com.tuya.smart.sdk.api.IGetAllTimerWithDevIdCallback. */
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.TimerTask;

import java.util.ArrayList;

public interface IGetAllTimerWithDevIdCallback {
    void onSuccess(ArrayList<TimerTask> tasks);

    void onError(String errorCode, String errorMsg);
}
