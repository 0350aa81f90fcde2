/*
 * Stand-in for the Tuya SDK's request base class com.tuya.smart.android.network.Business: replies
 * reach a ResultListener on the main thread; cancelAll() drops the replies not yet delivered.
 */
package com.tuya.smart.android.network;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tuya.smart.android.network.http.BusinessResponse;

public class Business {

    public interface ResultListener<T> {
        void onFailure(BusinessResponse bizResponse, T value, String errorMessage);

        void onSuccess(BusinessResponse bizResponse, T value, String errorMessage);
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());

    /** Runs r on the main thread later, unless cancelAll() comes first. */
    protected void post(Runnable r) {
        mMain.postAtTime(r, this, SystemClock.uptimeMillis());
    }

    public void cancelAll() {
        mMain.removeCallbacksAndMessages(this);
    }
}
