// Stand-in for AdMob's AdRequest (com.google.android.gms.ads): the AdMob library is not served. What
// an ad load asks for; no ad is ever served for it. Written from the app's calls.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
