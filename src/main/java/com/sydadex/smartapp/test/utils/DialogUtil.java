/*
 * Builds, but does not show, a non-cancellable alert in the app's Dialog_Alert style with one
 * positive button.
 */
package com.sydadex.smartapp.test.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.sydadex.smartapp.R;

public class DialogUtil {

    /**
     * A dialog with a title, a message and one (right) button; the button reports
     * DialogInterface.BUTTON_POSITIVE to the listener. The caller shows it.
     */
    public static AlertDialog customDialog2(Context context, String title, String message,
                                            String rightButtonText, DialogInterface.OnClickListener listener) {
        // Because setCancelable(false) blocks the back key and outside touches, the single button
        // is the only way to close the dialog.
        return new AlertDialog.Builder(context, R.style.Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(rightButtonText, listener)
                .create();
    }
}
