/* Stand-in for the Tuya SDK's com.tuya.smart.android.network.http.BusinessResponse: a cloud reply's error code and text. */
package com.tuya.smart.android.network.http;

public class BusinessResponse {

    private final String errorCode;
    private final String errorMsg;

    public BusinessResponse(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
