/*
 * An instance wrapper that gives callers outside this package the package-private
 * CommonUnit.deviceOffset, taken at the current moment.
 */
package com.sydadex.smartapp.utils;

/**
 * Compares the units' period-task clock with the phone's clock.
 */
public class CheckSerDataUnit {

    /** Milliseconds the units' clock (CommonUnit.DEVICE_TIME_ZONE) is ahead of the phone now. */
    public long getSerDateDiff() {
        return CommonUnit.deviceOffset(System.currentTimeMillis());
    }
}
