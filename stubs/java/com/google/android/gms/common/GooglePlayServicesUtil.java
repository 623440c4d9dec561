// Stand-in for Play services' GooglePlayServicesUtil (com.google.android.gms.common): the served Play
// services build needs androidx and the Play services app. Play services count as present and up to
// date: the availability check answers success. Written from the app's calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Nothing the user could fix ever goes wrong here. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** No dialog: the only status this stand-in gives is success, which needs none. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
