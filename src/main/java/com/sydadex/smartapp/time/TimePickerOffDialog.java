package com.sydadex.smartapp.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Picker for the off timer. Done reports the chosen time, Remove (offered only when a time is
 * already set) asks the listener to drop the timer, Cancel reports nothing.
 */
public class TimePickerOffDialog extends DialogFragment {

    public interface OnTimeoffSetListener {
        void onTimeoffSet(RadialPickerLayout view, int hourOfDay, int minute);

        void onRemoveTimerOff();
    }

    /**
     * Set when Done is pressed: true when the time differs from the one the picker opened with.
     */
    public static boolean isTimechanged;

    private OnTimeoffSetListener mCallback;
    private int mInitialHour, mInitialMinute;
    private boolean mIs24Hour;
    private String mSelectedTime;

    public static TimePickerOffDialog newInstance(OnTimeoffSetListener callback, int hourOfDay,
                                               int minute, boolean is24Hour, String selectedTime) {
        TimePickerOffDialog dialog = new TimePickerOffDialog();
        dialog.mCallback = callback;
        dialog.mInitialHour = hourOfDay;
        dialog.mInitialMinute = minute;
        dialog.mIs24Hour = is24Hour;
        dialog.mSelectedTime = selectedTime;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout picker = new RadialPickerLayout(getActivity(), mInitialHour,
                mInitialMinute, mIs24Hour);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Timer Off")
                .setView(picker)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isTimechanged = picker.getHour() != mInitialHour
                                || picker.getMinute() != mInitialMinute;
                        mCallback.onTimeoffSet(picker, picker.getHour(), picker.getMinute());
                    }
                })
                .setNegativeButton("Cancel", null);
        if (mSelectedTime != null) {
            builder.setNeutralButton("Remove", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCallback.onRemoveTimerOff();
                }
            });
        }
        return builder.create();
    }
}
