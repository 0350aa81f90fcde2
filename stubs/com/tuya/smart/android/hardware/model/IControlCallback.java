/* Stand-in for the Tuya SDK's com.tuya.smart.android.hardware.model.IControlCallback. */
package com.tuya.smart.android.hardware.model;

public interface IControlCallback {
    void onError(String errorCode, String errorMsg);

    void onSuccess();
}
