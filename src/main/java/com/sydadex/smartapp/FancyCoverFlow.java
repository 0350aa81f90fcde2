/*
 * Adds to Gallery only a code-side constructor and a LayoutParams type that hands width and height
 * to Gallery.LayoutParams.
 */
package com.sydadex.smartapp;

import android.content.Context;
import android.widget.Gallery;

/**
 * A horizontal cover-flow gallery; its items carry FancyCoverFlow.LayoutParams.
 */
public class FancyCoverFlow extends Gallery {

    public FancyCoverFlow(Context context) {
        super(context);
    }

    public static class LayoutParams extends Gallery.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
