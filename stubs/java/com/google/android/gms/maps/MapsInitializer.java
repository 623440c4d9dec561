// Stand-in for Google Maps' MapsInitializer (com.google.android.gms.maps): the served Play services
// maps build needs androidx and the Play services app. Nothing to set up; answers success (0).
// Written from the app's calls.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
