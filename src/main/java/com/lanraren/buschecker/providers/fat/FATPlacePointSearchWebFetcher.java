/*
 * Sends a place search for the typed text, adding the nearby point when one is given, and passes
 * either the parsed places or an error to the fetcher's callbacks. The request goes through
 * FATClientV2 with an anonymous handler. The search path and the parsing of a JSON array into
 * places are shared with FATPlaceSyncFetcher through SEARCH_URL and FATSearchResultsParser.
 */
package com.lanraren.buschecker.providers.fat;

import android.content.Context;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.datamodel.v2.PlacePointList;
import com.lanraren.buschecker.providers.PlacePointSearchFetcher;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;

/**
 * Place search for the journey planner's place fields.
 */
public class FATPlacePointSearchWebFetcher extends PlacePointSearchFetcher {

    private static final String LOG_TAG = FATPlacePointSearchWebFetcher.class.getSimpleName();

    public FATPlacePointSearchWebFetcher(Context context) {
        super(context);
    }

    @Override
    public void getSearchResults(String query, LatLng nearlyLatLng) {

        // Cleared first so that a Cancel from an earlier search does not silence this one.
        mCancelled = false;

        FATRequestV2 request = new FATRequestV2(FATPlaceSyncFetcher.SEARCH_URL);
        request.addKey("q", query);
        if (nearlyLatLng != null) {
            request.addKey("lat", String.valueOf(nearlyLatLng.latitude));
            request.addKey("lng", String.valueOf(nearlyLatLng.longitude));
        }

        FATClientResponseHandler handler = new FATClientResponseHandler() {
            @Override
            public void OnSuccess(Object result) {
                // A reply that arrives after Cancel is dropped, so no callback reaches a listener
                // that has stopped waiting.
                if (!mCancelled) {
                    // Any reply other than a JSON array is reported as a failure instead of being
                    // parsed.
                    if (!(result instanceof JSONArray)) {
                        onDidFail("Unexpected search response");
                        return;
                    }
                    PlacePointList list = new PlacePointList();
                    list.placePoints = new FATSearchResultsParser().ParseToPlaces((JSONArray) result);
                    onDidFetchPlacePointList(list);
                }
            }

            @Override
            public void OnFailure(String errorMessage) {
                if (!mCancelled) {
                    if (DebugFlags.enabled) Log.i(LOG_TAG, "OnFailure");
                    onDidFail(errorMessage);
                }
            }
        };

        new FATClientV2<JSONArray>(mContext).submitRequest(request, handler);
    }
}
