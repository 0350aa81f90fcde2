/*
 * Callback for taps that TempPager maps to a page position.
 */
package com.sydadex.smartapp.carousel;

import android.view.View;

/**
 * Told by TempPager which page a tap beside the pager landed on.
 */
public interface PageItemClickListener {
    void onItemClick(View view, int position);
}
