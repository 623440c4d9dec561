/*
 * Receives the new-features page text, or the failure details, from NewFeaturesFetcher.
 */
package com.lanraren.buschecker.providers;

public interface NewFeaturesWebListener {
    void onSuccess(cz.msebera.android.httpclient.Header[] headers, String response);
    void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, String s, Throwable throwable);
}
