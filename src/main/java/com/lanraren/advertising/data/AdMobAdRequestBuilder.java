package com.lanraren.advertising.data;

import com.google.android.gms.ads.AdRequest;

public final class AdMobAdRequestBuilder {

    private AdMobAdRequestBuilder() {
    }

    /**
     * A plain AdMob request, with the user's location when the user info holds one.
     */
    public static AdRequest assembleStandardAdRequest(FATAdRequestUserInfo userInfo) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (userInfo != null && userInfo.location != null) {
            builder.setLocation(userInfo.location);
        }
        return builder.build();
    }
}
