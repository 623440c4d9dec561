/*
 * Runs the same place search as the web fetcher, but on a synchronous FATClientV2, then trims the
 * parsed list and stamps each place with its rounded distance. The response handler only stores
 * the parsed list in mPlaces. getPlaces reads that field once submitRequest returns, so the result
 * depends on the handler having run by then.
 */
package com.lanraren.buschecker.providers.fat;

import android.location.Location;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;

import java.util.List;

import org.json.JSONArray;

/**
 * Searches places by name and blocks until the reply is in; for callers off the main thread.
 */
public class FATPlaceSyncFetcher {

    private static final String LOG_TAG = FATPlaceSyncFetcher.class.getSimpleName();

    static final String SEARCH_URL = "search/places";

    private List<PlacePoint> mPlaces;

    /**
     * Returns at most max places, each with its distance in km from near when near is given, or
     * null when the search failed.
     */
    public List<PlacePoint> getPlaces(String query, final Location near, int max) {

        // Reset on each call so that a failed or non-array reply returns null instead of the
        // previous call's places.
        mPlaces = null;

        FATRequestV2 request = new FATRequestV2(SEARCH_URL);
        request.addKey("q", query);
        if (near != null) {
            request.addKey("lat", String.valueOf(near.getLatitude()));
            request.addKey("lng", String.valueOf(near.getLongitude()));
        }
        request.addKey("limit", String.valueOf(max));

        FATClientV2<JSONArray> client = new FATClientV2<JSONArray>(MyApplication.instance);
        client.mSynchronous = true;
        client.submitRequest(request, new FATClientResponseHandler() {
            @Override
            public void OnSuccess(Object result) {
                if (result instanceof JSONArray) {
                    mPlaces = new FATSearchResultsParser().ParseToPlaces((JSONArray) result);
                }
            }

            @Override
            public void OnFailure(String errorMessage) {
                if (DebugFlags.enabled) Log.i(LOG_TAG, "Place search failed: " + errorMessage);
            }
        });

        if (mPlaces != null) {
            // If the reply holds more than max entries, the last ones are dropped, keeping the
            // first max.
            while (mPlaces.size() > max) {
                mPlaces.remove(mPlaces.size() - 1);
            }
            if (near != null) {
                for (PlacePoint place : mPlaces) {
                    // Metres are turned into kilometres rounded to the nearest whole number: 1499
                    // m gives 1.499, so 1, and 1500 m gives 2.
                    place.mDistance = Math.round(near.distanceTo(place.getLocation()) / 1000f);
                }
            }
        }

        return mPlaces;
    }
}
