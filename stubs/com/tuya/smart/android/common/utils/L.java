/* Stand-in for the Tuya SDK's log helper com.tuya.smart.android.common.utils.L: android.util.Log. */
package com.tuya.smart.android.common.utils;

import android.util.Log;

public class L {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
