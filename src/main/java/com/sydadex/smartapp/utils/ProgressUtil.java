/*
 * Keeps at most one loading dialog in a static field shared by all callers, so showing one first
 * closes or reuses the current one. Two kinds exist: a custom Dialog from getSimpleProgressDialog,
 * reused by the two-argument showLoading overloads, and a platform ProgressDialog, built by the
 * title and message overloads, which all end in the six-argument CharSequence version. hideLoading
 * and the custom dialog's cancel listener clear the field, while setAlpha and isShowLoading act on
 * whatever it holds. getProgressDialog builds a separate horizontal bar dialog and never touches
 * the field.
 */
package com.sydadex.smartapp.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.sydadex.smartapp.R;

public class ProgressUtil {

    /**
     * Null when nothing is shown; otherwise it holds the dialog, and with it the creating screen's
     * context, until hideLoading or a cancel clears it.
     */
    private static Dialog progressDialog;

    public static void showLoading(Context context,String message){
        // A dialog from the other overloads (no message view), or one built for another screen,
        // is closed first.
        if (progressDialog instanceof ProgressDialog || progressDialog != null
                && ((ContextWrapper) progressDialog.getContext()).getBaseContext() != context) {
            // && binds before ||, so the cast runs only for a non-ProgressDialog; it relies on the
            // dialog's context being a ContextWrapper around the caller's context.
            hideLoading();
        }
        if (progressDialog==null){
            // The dialog is built with the caller's context and reused for that context until it
            // is cancelled or hidden. Cancelling clears the field, so the next call builds a
            // fresh one.
            progressDialog = getSimpleProgressDialog(context, "", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog = null;
                }
            });
        }
        // A null or empty message leaves the existing text, so a reused dialog keeps the message
        // from its previous call.
        if (!TextUtils.isEmpty(message)){
            TextView tvMessage = progressDialog.findViewById(R.id.progress_dialog_message);
            tvMessage.setText(message);
        }
        // show is skipped while the dialog is visible, so repeated calls only update the text.
        if (!isShowLoading()){
            progressDialog.show();
        }
    }

    /**
     * Needs a dialog in the field, so call it after showLoading; dimAmount sets how dark the area
     * behind the dialog becomes.
     */
    public static void setAlpha(float dimAmount, float alpha) {
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.dimAmount = dimAmount;
        lp.alpha = alpha;
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public static void showLoading(Context context, CharSequence title, CharSequence message) {
        showLoading(context, title, message, false);
    }

    public static void showLoading(Context context, CharSequence title, int message) {
        showLoading(context, title, message, false);
    }

    public static void showLoading(Context context, CharSequence title, CharSequence message,
            boolean cancelable) {
        showLoading(context, title, message, cancelable, false, null);
    }

    public static void showLoading(Context context, CharSequence title, int message,
            boolean cancelable) {
        showLoading(context, title, message, cancelable, false, null);
    }

    public static void showLoading(Context context, CharSequence title, CharSequence message,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        showLoading(context, title, message, cancelable, false, cancelListener);
    }

    public static void showLoading(Context context, CharSequence title, int message,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        showLoading(context, title, message, cancelable, false, cancelListener);
    }

    public static void showLoading(Context context, CharSequence title, int message,
            boolean cancelable, boolean canceledOnTouchOutside,
            DialogInterface.OnCancelListener cancelListener) {
        // A null context returns without closing the current dialog.
        if (context == null) {
            return;
        }

        // message is a string resource id, resolved to text here.
        showLoading(context, title, context.getResources().getString(message),
                cancelable, canceledOnTouchOutside, cancelListener);
    }

    public static void showLoading(Context context, CharSequence title, CharSequence message,
            boolean cancelable, boolean canceledOnTouchOutside,
            DialogInterface.OnCancelListener cancelListener) {
        if (context == null) {
            return;
        }

        // Any current dialog of either kind is closed, so this path never reuses one.
        if (progressDialog != null) {
            hideLoading();
        }

        // The caller's cancel listener is the only one attached, so cancelling this dialog does
        // not clear the field; the instanceof check in the two-argument showLoading closes it on
        // the next call.
        progressDialog = ProgressDialog.show(context, title, message, false, cancelable, cancelListener);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public static void showLoading(Context context, int resId) {
        // context must be non-null, since getString is called on it directly.
        showLoading(context, context.getString(resId));
    }

    /**
     * @return true if progress dialog is shown
     */
    public static boolean isShowLoading() {
        if (progressDialog == null) {
            return false;
        } else {
            return progressDialog.isShowing();
        }
    }

    /**
     * Hide progress dialog
     */
    public static void hideLoading() {
        if (progressDialog != null) {
            // hide runs before dismiss; any exception from dismiss is printed and ignored, and the
            // field is cleared afterwards in every case.
            if (progressDialog.getContext() != null) {
                progressDialog.hide();
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        progressDialog = null;
    }

    /**
     * Returns a new, unshown horizontal-bar dialog that is not stored in the field; the caller
     * shows it and sets progress. A null or empty title or message is left unset, and
     * setCancelable(false) stops the back key from closing it.
     */
    public static ProgressDialog getProgressDialog(Context context, String title, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        if (!TextUtils.isEmpty(title)) {
            progressDialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_normal));
        progressDialog.setIndeterminate(false);
        return progressDialog;
    }

    public static Dialog getSimpleProgressDialog(Context context, String message){
        return getSimpleProgressDialog(context,message,null);
    }

    /**
     * Cancelable with the back key but not by touching outside; the cancel listener is attached
     * only when non-null.
     */
    public static Dialog getSimpleProgressDialog(Context context, String message, DialogInterface.OnCancelListener cancel){
        Dialog dialog = new Dialog(context, R.style.TY_Progress_Dialog);
        dialog.setContentView(R.layout.ty_progress_dialog_h);
        if (!TextUtils.isEmpty(message)) {
            TextView textView = (TextView) dialog.findViewById(R.id.progress_dialog_message);
            textView.setText(message);
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        if (cancel!=null){
            dialog.setOnCancelListener(cancel);
        }
        return dialog;
    }

}
