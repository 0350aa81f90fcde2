/*
 * A plain platform TimePicker preset to an hour, a minute and a 12- or 24-hour mode; the dialogs
 * read it back through getHour and getMinute.
 */
package com.sydadex.smartapp.time;

import android.content.Context;
import android.widget.TimePicker;

/**
 * The hour and minute picker shown by TimePickerDialog and TimePickerOffDialog, and handed back to
 * their listeners with the chosen time.
 */
public class RadialPickerLayout extends TimePicker {

    public RadialPickerLayout(Context context, int hourOfDay, int minute, boolean is24HourMode) {
        super(context);
        setIs24HourView(is24HourMode);
        setHour(hourOfDay);
        setMinute(minute);
    }
}
