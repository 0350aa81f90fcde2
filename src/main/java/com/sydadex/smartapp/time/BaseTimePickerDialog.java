/*
 * Shared base of the on and off timer pickers. A subclass's factory calls setTime before the
 * fragment is shown. onCreateDialog then wraps a RadialPickerLayout, started at that time, in a
 * platform AlertDialog, and its buttons call back into the subclass through getTitle, onDone and
 * onRemove. The starting time is kept in fields so that Done can compare the picker's final hour
 * and minute against it.
 */
package com.sydadex.smartapp.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The picker dialog behind TimePickerDialog (on timer) and TimePickerOffDialog (off timer). Done
 * reports the chosen time and whether it differs from the one the picker opened with, Remove
 * (offered only when a time is already set) asks to drop the timer, Cancel reports nothing.
 */
abstract class BaseTimePickerDialog extends DialogFragment {

    /**
     * This is the time the picker opens with, and the value the Done button compares against.
     */
    private int mInitialHour, mInitialMinute;
    private boolean mIs24Hour;
    /**
     * Only its nullness matters: any non-null value adds the Remove button, and its content is
     * never read.
     */
    private String mSelectedTime;

    void setTime(int hourOfDay, int minute, boolean is24Hour, String selectedTime) {
        mInitialHour = hourOfDay;
        mInitialMinute = minute;
        mIs24Hour = is24Hour;
        mSelectedTime = selectedTime;
    }

    abstract String getTitle();

    abstract void onDone(RadialPickerLayout picker, boolean timeChanged);

    abstract void onRemove();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout picker = new RadialPickerLayout(getActivity(), mInitialHour,
                mInitialMinute, mIs24Hour);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getTitle())
                .setView(picker)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: opened at 7:30 and closed with Done at 7:30, this reports
                        // false; moving only the minute to 7:31 reports true. Cancel has a null
                        // listener, so neither callback runs.
                        onDone(picker, picker.getHour() != mInitialHour
                                || picker.getMinute() != mInitialMinute);
                    }
                })
                .setNegativeButton("Cancel", null);
        if (mSelectedTime != null) {
            builder.setNeutralButton("Remove", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onRemove();
                }
            });
        }
        return builder.create();
    }
}
