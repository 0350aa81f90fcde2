/* Stand-in for the Tuya SDK's com.tuya.smart.android.user.api.IResetPasswordCallback (called on the main thread). */
package com.tuya.smart.android.user.api;

public interface IResetPasswordCallback {
    void onSuccess();

    void onError(String code, String error);
}
