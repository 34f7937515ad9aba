/*
 * Stand-in for the Google Analytics library, which can't be had here: a tracker. Hits given to it
 * are dropped: it records nothing and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> hit) {
    }

    public void set(String key, String value) {
    }

    public void setScreenName(String screenName) {
    }
}
