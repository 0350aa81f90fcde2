/* Stand-in for the Tuya SDK's com.tuya.smart.sdk.api.IGetTimerWithTaskCallback. */
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.TimerTask;

public interface IGetTimerWithTaskCallback {
    void onSuccess(TimerTask task);

    void onError(String errorCode, String errorMsg);
}
