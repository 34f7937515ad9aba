/*
 * Stand-in for the Google Analytics library, which can't be had here: the entry point that
 * app/analytics/GoogleAnalyticsTracker gets its tracker from. It records nothing and sends nothing.
 */
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the configuration resource configResId. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /** Screen views would be reported automatically; the stand-in reports nothing. */
    public void enableAutoActivityReports(Application application) {
    }
}
