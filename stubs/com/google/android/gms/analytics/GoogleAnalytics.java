/*
 * Stand-in for Google Analytics v4's factory com.google.android.gms.analytics.GoogleAnalytics:
 * getInstance(Context).newTracker(String trackingId) gives a Tracker that keeps its hits in
 * memory; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    /**
     * Context is never read here, unlike the real factory, which uses it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
