/* Stand-in for the Tuya SDK's com.tuya.smart.android.common.utils.SafeHandler: a plain Handler. */
package com.tuya.smart.android.common.utils;

import android.os.Handler;
import android.os.Looper;

public class SafeHandler extends Handler {

    public SafeHandler(Looper looper) {
        super(looper);
    }
}
