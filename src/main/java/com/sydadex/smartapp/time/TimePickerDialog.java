/*
 * On-timer subclass of the shared picker. newInstance stores the listener and the starting time.
 * Done records in a static flag whether the time moved, then passes on the chosen hour and minute,
 * and Remove forwards to onRemoveTimer.
 */
package com.sydadex.smartapp.time;

/**
 * Picker for the on timer (see BaseTimePickerDialog).
 */
public class TimePickerDialog extends BaseTimePickerDialog {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);

        void onRemoveTimer();
    }

    /**
     * Set when Done is pressed: true when the time differs from the one the picker opened with.
     */
    public static boolean isTimechanged;

    private OnTimeSetListener mCallback;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay,
                                               int minute, boolean is24Hour, String selectedTime) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mCallback = callback;
        dialog.setTime(hourOfDay, minute, is24Hour, selectedTime);
        return dialog;
    }

    @Override
    String getTitle() {
        return "Timer On";
    }

    @Override
    void onDone(RadialPickerLayout picker, boolean timeChanged) {
        // The flag is static, so it holds the last Done of any on-timer picker. It is set before
        // the listener runs so the listener can read it.
        isTimechanged = timeChanged;
        mCallback.onTimeSet(picker, picker.getHour(), picker.getMinute());
    }

    @Override
    void onRemove() {
        mCallback.onRemoveTimer();
    }
}
