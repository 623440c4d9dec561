// Stand-in for AdMob's AdListener (com.google.android.gms.ads): the AdMob library is not served.
// Callbacks of an ad; in this stand-in every load fails. Written from the app's calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
