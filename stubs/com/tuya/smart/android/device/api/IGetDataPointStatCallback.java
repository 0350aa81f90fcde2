/* Stand-in for the Tuya SDK's com.tuya.smart.android.device.api.IGetDataPointStatCallback. */
package com.tuya.smart.android.device.api;

import com.tuya.smart.android.device.bean.DataPointStatBean;

public interface IGetDataPointStatCallback {
    void onSuccess(DataPointStatBean bean);

    void onError(String errorCode, String errorMsg);
}
