/*
 * A static helper that lets any thread show a toast by passing the work to a Handler on the main
 * looper.
 */
package com.sydadex.smartapp.modelnew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Small UI helpers for the Broadlink SDK screens.
 */
public class BLCommonUtils {

    /**
     * Shows a short toast. Callers may be on worker threads, so the toast is always posted to the
     * main looper.
     */
    public static void toastShow(final Context context, final String msg) {
        // A new Handler is made on every call. The toast appears later, after the caller has
        // already returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
