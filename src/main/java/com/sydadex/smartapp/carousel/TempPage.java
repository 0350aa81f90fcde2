/*
 * A concrete TempPager that tells the pager which TextView of each page serves as that page's
 * button.
 */
package com.sydadex.smartapp.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sydadex.smartapp.activity.RemoteActivity;

/**
 * The TempPager of RemoteActivity, whose pages are RemoteActivity.CustomViewGroup.
 */
public class TempPage extends TempPager {

    public TempPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TextView getPageButton(View page) {
        // This cast requires every page to be a RemoteActivity.CustomViewGroup; any other view
        // throws ClassCastException.
        return ((RemoteActivity.CustomViewGroup) page).getButton();
    }
}
