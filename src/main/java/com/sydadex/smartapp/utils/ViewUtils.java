/*
 * Thin helpers over ContextCompat: one resolves a colour resource, the other swaps a TextView's
 * left compound drawable.
 */
package com.sydadex.smartapp.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

public class ViewUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Puts the drawable at the left of the text, keeping the other compound drawables.
     */
    public static void setTextViewDrawableLeft(Context context, TextView textView, int drawableRes) {
        Drawable left = ContextCompat.getDrawable(context, drawableRes);
        // getCompoundDrawables returns left, top, right and bottom, so indices 1 to 3 keep the
        // other three drawables. The new left drawable is sized to its intrinsic bounds.
        Drawable[] current = textView.getCompoundDrawables();
        textView.setCompoundDrawablesWithIntrinsicBounds(left, current[1], current[2], current[3]);
    }
}
