/*
 * Replaces Toast.makeText in tests so that the returned toast always carries a view, and screen
 * code that reads or styles that view runs unchanged.
 */
package com.sydadex.smartapp;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host shadow: Toast.makeText gives the toast the view the platform gives apps that target
 * API level below 30, a LinearLayout holding a TextView with id android.R.id.message, so
 * screens that style toast.getView() run as on a device. Everything else is Robolectric's
 * ShadowToast (shown toasts and their texts stay readable through it).
 */
@Implements(Toast.class)
public class ShadowPlatformToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The toast is built first by ShadowToast.makeText, so its text and duration are recorded
        // as usual, and the layout is only added on top.
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        // Screens find the text view by android.R.id.message, so this id must match.
        message.setId(android.R.id.message);
        message.setText(text);
        layout.addView(message);
        toast.setView(layout);
        return toast;
    }
}
