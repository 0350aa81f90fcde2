/*
 * A code and message pair; this class only reads the fields and nothing here sets them.
 */
package com.sydadex.smartapp.utils;

/**
 * One entry of assets/multi_error_json.txt: a hub error code (hex text) and its message.
 */
public class ErrorBean {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
