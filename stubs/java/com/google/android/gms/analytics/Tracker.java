// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): the served Play services
// analytics build is an empty shell and its implementation is not served. Tracks nothing. Written from
// the app's calls.
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
