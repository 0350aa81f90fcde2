/* Stand-in for the Tuya SDK's com.tuya.smart.android.common.utils.TuyaUtil (the two calls DevModel makes). */
package com.tuya.smart.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TuyaUtil {

    /** True when the protocol version pv is at least version; false when pv is not a number. */
    public static boolean checkPvVersion(String pv, float version) {
        try {
            return Float.parseFloat(pv) >= version;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The time in the pattern, or null when the pattern is not valid. */
    public static String formatDate(long time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
