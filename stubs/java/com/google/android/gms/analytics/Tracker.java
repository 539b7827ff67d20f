/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Logs each hit instead of sending it. */
public class Tracker {
    private String screenName;

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Analytics", screenName + " " + hit);
    }
}
