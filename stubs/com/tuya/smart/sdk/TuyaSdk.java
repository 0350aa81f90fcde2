/*
 * Stand-in for the Tuya SDK's com.tuya.smart.sdk.TuyaSdk. init(Application) keeps the
 * application for getApplication() and listens for connectivity changes, which the stand-in
 * cloud passes to every device listener as onNetworkStatusChanged.
 */
package com.tuya.smart.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tuya.smart.android.common.utils.NetworkUtil;

public class TuyaSdk {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TuyaCloud.networkChanged(NetworkUtil.isNetworkAvailable(context));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Application getApplication() {
        return sApplication;
    }
}
