/*
 * Maps each known result code to one string resource and turns any other code into a fallback text
 * carrying the number, so every code yields something to show. The switch picks a resource id, and
 * one getString call at the end resolves it.
 */
package com.sydadex.smartapp;

import android.content.Context;

import com.sydadex.smartapp.utils.ResultCode;

/**
 * Turns a network-unit result code (utils.ResultCode) into the text shown to the user. A unit
 * that does not answer (time-out, off line) gives the "offline" text and a paused network the
 * "no network" text, which the remote screens compare with to open their dialogs.
 */
public class ErrCodeParseUnit {

    /**
     * Text is resolved through the given Context, so it follows that context's resources and
     * locale.
     */
    public static String parser(Context context, int code) {
        int res;
        switch (code) {
            case ResultCode.SUCCESS:
                res = R.string.err_success;
                break;
            case ResultCode.AUTH_FAIL:
                res = R.string.err_auth_fail;
                break;
            case ResultCode.NOT_AUTH:
                res = R.string.err_not_auth;
                break;
            case ResultCode.NOT_ACCESS:
                res = R.string.err_not_access;
                break;
            case ResultCode.NOT_SUPPORT:
                res = R.string.err_not_support;
                break;
            case ResultCode.DEVICE_FULL:
                res = R.string.err_device_full;
                break;
            case ResultCode.STRUCT_FAIL:
                res = R.string.err_struct_fail;
                break;
            case ResultCode.DEVICE_RESET:
                res = R.string.err_device_reset;
                break;
            // Fall-through: both codes give the same offline text, so a screen comparing with it
            // cannot tell them apart.
            case ResultCode.TIME_OUT:
            case ResultCode.DEVICE_OFF_LINE:
                res = R.string.err_device_offline;
                break;
            case ResultCode.NOT_EXIST:
                res = R.string.err_not_exist;
                break;
            case ResultCode.NO_MEMORY:
                res = R.string.err_no_memory;
                break;
            case ResultCode.NOT_INIT:
                res = R.string.err_not_init;
                break;
            case ResultCode.NETWORK_PAUSE:
                res = R.string.err_no_network;
                break;
            case ResultCode.DEVICE_ON_LINE:
                res = R.string.err_device_online;
                break;
            default:
                // Returns at once because res has no value here. The code is passed as a format
                // argument, so a placeholder in err_unknown shows it, e.g. 9999 for an unlisted
                // code.
                return context.getString(R.string.err_unknown, code);
        }
        return context.getString(res);
    }
}
