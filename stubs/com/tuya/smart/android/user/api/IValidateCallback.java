/* Stand-in for the Tuya SDK's com.tuya.smart.android.user.api.IValidateCallback (called on the main thread). */
package com.tuya.smart.android.user.api;

public interface IValidateCallback {
    void onSuccess();

    void onError(String code, String error);
}
