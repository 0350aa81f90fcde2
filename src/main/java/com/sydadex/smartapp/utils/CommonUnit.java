/*
 * Static helpers: reading an asset file, an emoji check, phone-clock calendar arithmetic, and
 * conversion between the phone's zone and the fixed UTC+8 zone of the units. There are also a
 * network check, a temperature conversion, a hex dump and a toast. The time helpers chain:
 * changeDataToMill builds an instant on the phone's clock, getInTimeZoneAdaptedTime shifts it, and
 * getHourByMill and getMinByMill read the shifted instant on the phone's calendar, which yields
 * the unit's wall-clock hour and minute.
 */
package com.sydadex.smartapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUnit {

    /** The AUX units keep their period-task clock in China Standard Time (UTC+8). */
    public static final TimeZone DEVICE_TIME_ZONE = TimeZone.getTimeZone("GMT+08:00");

    /** Reads a text file from the assets; null when it cannot be read. */
    public static String openFile(Context context, String fileName) {
        // Declared outside the try so finally can close it; it stays null if open throws.
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4096-byte chunks until read returns -1, so the whole file ends up in
            // memory.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decodes as UTF-8 whatever the platform default is.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Any read error gives null, so callers must check for it.
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * True when the text holds an emoji or a pictographic symbol: a code point outside the basic
     * plane, a dingbat or miscellaneous symbol, a variation selector or a zero-width joiner.
     */
    public static boolean containsEmoji(String text) {
        // Steps by code point, so a surrogate pair is tested once as a whole. Example "a😀": 'a'
        // (0x61) passes, then codePointAt(1) is 0x1F600 > 0xFFFF, so the result is true. The © and
        // ® signs also count, an empty string returns false, and null throws.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (cp > 0xFFFF
                    || (cp >= 0x2190 && cp <= 0x21FF)
                    || (cp >= 0x2300 && cp <= 0x23FF)
                    || (cp >= 0x2460 && cp <= 0x27BF)
                    || (cp >= 0x2900 && cp <= 0x2BFF)
                    || (cp >= 0xFE00 && cp <= 0xFE0F)
                    || cp == 0x200D || cp == 0x20E3 || cp == 0x3030 || cp == 0x303D
                    || cp == 0x3297 || cp == 0x3299 || cp == 0x00A9 || cp == 0x00AE) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /** Day of the week as a bit index: Sunday 0 … Saturday 6. */
    public static int getWeekByDate() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) whatever the locale's first weekday, so
        // subtracting 1 gives 0 to 6.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** Today at hour:min on the phone's clock, in milliseconds. */
    public static long changeDataToMill(int hour, int min) {
        // Keeps today's date in the default zone and zeroes seconds and milliseconds, so the same
        // hour and minute always give the same instant within a day. Calendar is lenient, so hour
        // 24 rolls into tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Milliseconds the units' clock is ahead of the phone's at that moment. */
    static long deviceOffset(long time) {
        // Both offsets are taken at the given instant, so the phone's daylight saving is applied.
        // Example: with the phone at UTC+1, 28,800,000 − 3,600,000 = 25,200,000 ms (7 h); with the
        // phone at UTC+9 the result is −3,600,000.
        return DEVICE_TIME_ZONE.getOffset(time) - TimeZone.getDefault().getOffset(time);
    }

    /** Phone time to unit time: read with getHourByMill/getMinByMill it gives the unit's hour. */
    public static long getInTimeZoneAdaptedTime(long time) {
        // Example: with the phone at UTC+1, 10:00 becomes an instant that getHourByMill reads as
        // 17:00.
        return time + deviceOffset(time);
    }

    /** Unit time back to phone time; the inverse of getInTimeZoneAdaptedTime. */
    public static long getOutTimeZoneAdaptedTime(long time) {
        // Example: with the phone at UTC+1, an instant read as 17:00 goes back to 10:00.
        return time - deviceOffset(time);
    }

    public static int getHourByMill(long time) {
        Calendar calendar = Calendar.getInstance();
        // Read in the phone's default zone; that is why an instant shifted by
        // getInTimeZoneAdaptedTime yields the unit's hour.
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinByMill(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.MINUTE);
    }

    /** "HH:mm", zero-padded, as SimpleDateFormat("HH:mm") writes it. */
    public static String toTime(int hour, int min) {
        // Locale.US keeps the digits ASCII in any locale. There is no range check: (7, 5) gives
        // "07:05" and (100, 0) gives "100:00".
        return String.format(Locale.US, "%02d:%02d", hour, min);
    }

    public static int getPhoneHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getPhoneMin() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static double convertCel2FahTem(double celsius) {
        // 25 gives 77, 0 gives 32, and −40 gives −40.
        return celsius * 9 / 5 + 32;
    }

    /** The bytes as lower-case hex, two digits each. */
    public static String parseData(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // The & 0xFF turns a negative byte into 0..255, so (byte) 0xBB prints as "bb" rather
            // than "ffffffbb". For example, {0x0A, (byte) 0xBB} gives "0abb".
            sb.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static void toastShow(Context context, String text) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
