/*
 * Holds an app-wide helper that closes every activity recorded in TuyaSmartApp.mActivityList.
 */
package com.sydadex.smartapp.app;

import android.app.Activity;

import com.sydadex.smartapp.TuyaSmartApp;

import java.util.ArrayList;

public class Constant {

    /**
     * Finishes every open activity of the app (TuyaSmartApp keeps the list).
     */
    public static void finishActivity() {
        // The loop runs over a snapshot, so it stays valid even if finish changes the shared list
        // while the loop runs.
        for (Activity activity : new ArrayList<>(TuyaSmartApp.mActivityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
