/* Stand-in for the Tuya SDK's com.tuya.smart.android.mvp.bean.Result: an error code and text, or an object. */
package com.tuya.smart.android.mvp.bean;

public class Result {

    public String error;
    public String errorCode;
    private Object obj;

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
