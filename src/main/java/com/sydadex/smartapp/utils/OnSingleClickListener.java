/*
 * Click listener that runs doOnClick once and then drops further clicks on the same instance until
 * a Timer re-enables it after mDelay milliseconds.
 */
package com.sydadex.smartapp.utils;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 防止按键重复点击
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    public boolean mEnable = true;
    /**
     * Static, so a delay passed to the constructor changes the delay for every instance, including
     * ones already built; it starts at 200 ms.
     */
    public static int mDelay = 200;

    public OnSingleClickListener(){}

    public OnSingleClickListener(int timeDelay){
        mDelay = timeDelay;
    }

    public abstract void doOnClick(View view);

    @Override
    public void onClick(View v) {
        if (mEnable) {
            // Cleared before doOnClick runs, so a click raised from inside doOnClick is dropped as
            // well.
            this.mEnable = false;
            doOnClick(v);
            // Each accepted click creates a new Timer whose thread sets mEnable back and then ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mEnable = true;
                    timer.cancel();
                }
            }, mDelay);
        }
    }
}
