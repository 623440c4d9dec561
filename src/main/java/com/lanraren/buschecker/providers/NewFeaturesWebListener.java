package com.lanraren.buschecker.providers;

/**
 * Result of NewFeaturesFetcher. onFailure's body and throwable may both be null when the server
 * returned an empty page.
 */
public interface NewFeaturesWebListener {
    void onSuccess(a.a.a.a.e_2[] headers, String response);
    void onFailure(int i, a.a.a.a.e_2[] headers, String s, Throwable throwable);
}
