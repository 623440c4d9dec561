package com.lanraren.buschecker.providers.fat;

import android.content.Context;

/**
 * A client for the app API at the given base, with the app API key from the remote settings.
 */
public class FATClientV3<T> extends FATClientV2<T> {

    public FATClientV3(Context context, String baseUrl) {
        super(context, baseUrl, getSettings().getAppApiKey());
    }
}
