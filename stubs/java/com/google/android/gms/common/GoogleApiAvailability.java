// Stand-in for Play services' GoogleApiAvailability (com.google.android.gms.common): the served Play
// services build needs androidx and the Play services app. There is no Play services app whose licence
// notices could be shown, so there are none. Written from the app's calls.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public String getOpenSourceSoftwareLicenseInfo(Context context) {
        return null;
    }
}
