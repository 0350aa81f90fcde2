/* Stand-in for the Tuya SDK's com.tuya.smart.android.user.api.ILoginCallback (called on the main thread). */
package com.tuya.smart.android.user.api;

import com.tuya.smart.android.user.bean.User;

public interface ILoginCallback {
    void onSuccess(User user);

    void onError(String code, String error);
}
