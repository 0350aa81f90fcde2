/*
 * Starts one activity from another, optionally finishing the caller afterwards.
 */
package com.sydadex.smartapp.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {

    /**
     * Starts the activity {@code to} from {@code from}. {@code mode} 0 is the plain start (the
     * only one used); with {@code finish} the calling activity is closed. Callable from any
     * thread: the start runs on the caller's main thread.
     */
    public static void gotoActivity(final Activity from, final Class<?> to, int mode, final boolean finish) {
        // runOnUiThread runs the code at once on the main thread and queues it from any other
        // thread. The start comes before finish, and mode is not read.
        from.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                from.startActivity(new Intent(from, to));
                if (finish) {
                    from.finish();
                }
            }
        });
    }
}
