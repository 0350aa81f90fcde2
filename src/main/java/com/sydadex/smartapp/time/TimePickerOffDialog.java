/*
 * Off-timer subclass of the shared picker. newInstance stores the listener and the starting time.
 * Done records in its own static flag whether the time moved, then passes on the chosen hour and
 * minute, and Remove forwards to onRemoveTimerOff.
 */
package com.sydadex.smartapp.time;

/**
 * Picker for the off timer (see BaseTimePickerDialog).
 */
public class TimePickerOffDialog extends BaseTimePickerDialog {

    public interface OnTimeoffSetListener {
        void onTimeoffSet(RadialPickerLayout view, int hourOfDay, int minute);

        void onRemoveTimerOff();
    }

    /**
     * Set when Done is pressed: true when the time differs from the one the picker opened with.
     */
    public static boolean isTimechanged;

    private OnTimeoffSetListener mCallback;

    public static TimePickerOffDialog newInstance(OnTimeoffSetListener callback, int hourOfDay,
                                                  int minute, boolean is24Hour, String selectedTime) {
        TimePickerOffDialog dialog = new TimePickerOffDialog();
        dialog.mCallback = callback;
        dialog.setTime(hourOfDay, minute, is24Hour, selectedTime);
        return dialog;
    }

    @Override
    String getTitle() {
        return "Timer Off";
    }

    @Override
    void onDone(RadialPickerLayout picker, boolean timeChanged) {
        // This static flag is separate from TimePickerDialog.isTimechanged. It is set before the
        // listener runs so the listener can read it.
        isTimechanged = timeChanged;
        mCallback.onTimeoffSet(picker, picker.getHour(), picker.getMinute());
    }

    @Override
    void onRemove() {
        mCallback.onRemoveTimerOff();
    }
}
