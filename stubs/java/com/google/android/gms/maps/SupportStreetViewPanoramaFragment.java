// Stand-in for Google Maps' SupportStreetViewPanoramaFragment (com.google.android.gms.maps): the served
// Play services maps build is an androidx Fragment and needs the Play services app. A support-library
// Fragment with no view that hands an empty panorama to its callbacks. Written from the app's calls.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class SupportStreetViewPanoramaFragment extends Fragment {
    private final StreetViewPanorama panorama = new StreetViewPanorama();

    public static SupportStreetViewPanoramaFragment newInstance(StreetViewPanoramaOptions options) {
        return new SupportStreetViewPanoramaFragment();
    }

    public void getStreetViewPanoramaAsync(final OnStreetViewPanoramaReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStreetViewPanoramaReady(panorama);
            }
        });
    }
}
