// Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase.analytics): the served
// Firebase builds are not available. Logs nothing. Written from the app's calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }
}
