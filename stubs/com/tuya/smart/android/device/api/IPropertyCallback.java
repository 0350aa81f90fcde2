/* Stand-in for the Tuya SDK's com.tuya.smart.android.device.api.IPropertyCallback. */
package com.tuya.smart.android.device.api;

public interface IPropertyCallback<T> {
    void onSuccess(T result);

    void onError(String errorCode, String errorMsg);
}
