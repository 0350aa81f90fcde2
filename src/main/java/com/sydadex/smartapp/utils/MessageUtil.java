/*
 * Builds android.os.Message objects for a handler: what carries the action code, and obj carries
 * either the caller's object or a Result. The failure overloads copy an error code and message
 * into the Result, either given directly or read from a BusinessResponse. The BusinessResponse
 * overloads only read those two fields and delegate to the matching string overloads.
 */
package com.sydadex.smartapp.utils;

import android.os.Message;

import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.http.BusinessResponse;

public class MessageUtil {

    public static Message getCallFailMessage(int action, BusinessResponse response) {
        // response must be non-null, since its error code and message are read here before
        // delegating.
        return getCallFailMessage(action, response.getErrorCode(), response.getErrorMsg());
    }

    public static Message getCallFailMessage(int action, String errorCode, String errorMsg) {
        Message msg = new Message();
        msg.what = action;
        Result result = new Result();
        result.error = errorMsg;
        result.errorCode = errorCode;

        msg.obj = result;
        return msg;
    }

    public static Message getCallFailMessage(int action, String errorCode, String errorMsg, Object obj) {
        Message msg = new Message();
        msg.what = action;
        Result result = new Result();
        result.error = errorMsg;
        result.errorCode = errorCode;
        result.setObj(obj);

        msg.obj = result;
        return msg;
    }

    public static Message getCallFailMessage(int action, BusinessResponse response, Object obj) {
        return getCallFailMessage(action, response.getErrorCode(), response.getErrorMsg(), obj);
    }

    /**
     * Unlike getResultMessage, obj is stored as it is with no Result wrapper, so a handler must
     * know which form each action code uses.
     */
    public static Message getMessage(int action, Object obj) {
        Message msg = new Message();
        msg.what = action;
        msg.obj = obj;

        return msg;
    }

    public static Message getResultMessage(int action, Object obj) {
        Message msg = new Message();
        msg.what = action;
        Result result = new Result();
        // Only the object is set; error and errorCode are left unset here.
        result.setObj(obj);
        msg.obj = result;

        return msg;
    }
}
