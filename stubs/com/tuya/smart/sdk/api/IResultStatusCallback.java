/* Stand-in for the Tuya SDK's com.tuya.smart.sdk.api.IResultStatusCallback (timer calls). */
package com.tuya.smart.sdk.api;

public interface IResultStatusCallback {
    void onSuccess();

    void onError(String errorCode, String errorMsg);
}
