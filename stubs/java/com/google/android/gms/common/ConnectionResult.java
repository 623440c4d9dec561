// Stand-in for Play services' ConnectionResult (com.google.android.gms.common): the served Play services
// build needs androidx and the Play services app. The outcome of a GoogleApiClient connection; this
// stand-in's client always connects, so callers only see success. Written from the app's calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean hasResolution() {
        return false;
    }

    /** No result of this stand-in has a resolution to start. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution");
    }

    public int getErrorCode() {
        return statusCode;
    }
}
