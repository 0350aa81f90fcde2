/*
 * Gives AUX screens the application cast to TuyaSmartApp and one database helper per activity,
 * fetched on first use.
 */
package com.sydadex.smartapp.activity;

import android.os.Bundle;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sydadex.smartapp.TuyaSmartApp;
import com.sydadex.smartapp.db.DatabaseHelper;

/**
 * Base of the AUX screens: the application and the device database.
 */
public class BaseAuxActivity extends BaseActivity {

    /** Set before the subclass's onCreate body runs. */
    protected TuyaSmartApp mApplication;

    /**
     * volatile, so a helper stored by one thread is seen by the others.
     */
    private volatile DatabaseHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so code that the superclass's onCreate runs already
        // finds it.
        mApplication = (TuyaSmartApp) getApplication();
        super.onCreate(savedInstanceState);
    }

    /**
     * Fetched lazily from OpenHelperManager on first use; callable from worker threads.
     */
    public DatabaseHelper getHelper() {
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return mHelper;
    }
}
