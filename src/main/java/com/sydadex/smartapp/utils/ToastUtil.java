/*
 * Shows toasts through two lazily created Toast instances, one long and one short, that are
 * reused. Each new message replaces the text of the toast already showing instead of queuing
 * another. Each Toast keeps the context from the first call that created it. All methods
 * synchronize on the class.
 */
package com.sydadex.smartapp.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Toast longToast;
    private static Toast shortToast;

    public static synchronized void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static synchronized void showToast(Context context, String msg) {
        if (longToast == null) {
            // Created once with empty text; later calls only change the text and show it again.
            longToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        }
        longToast.setText(msg);
        longToast.show();
    }

    public static synchronized void shortToast(Context context,String msg){
        if (shortToast==null){
            shortToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        shortToast.setText(msg);
        shortToast.show();
    }

    public static synchronized void shortToast(Context context, int resId) {
        shortToast(context, context.getString(resId));
    }

}
