// Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics): the served Play
// services analytics build is an empty shell and its implementation is not served. Sends nothing;
// keeps the app-wide opt-out.
// Written from the app's calls.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }
}
