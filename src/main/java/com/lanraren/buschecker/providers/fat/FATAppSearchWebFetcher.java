/*
 * Sends a name search to the app API and passes the outcome to the base fetcher's callbacks.
 * fetchResults builds an appSearch request, with the device position when known, and submits it to
 * the app API endpoint; the handler parses a success into a SearchResult or reports a failure.
 * Cancel only sets a flag that the handler checks, so the request still completes but its outcome
 * is dropped.
 */
package com.lanraren.buschecker.providers.fat;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.config.RemoteSettingsManager;
import com.lanraren.buschecker.datamodel.v3.SearchResult;
import com.lanraren.buschecker.providers.AppSearchFetcher;
import com.lanraren.common.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

/**
 * Searches places and routes by name through the app API, for the main search screen.
 */
public class FATAppSearchWebFetcher extends AppSearchFetcher {

    private static final String LOG_TAG = FATAppSearchWebFetcher.class.getSimpleName();

    private boolean cancelled;

    public FATAppSearchWebFetcher(Context c, int cacheHours) {
        super(c, true, cacheHours, "app_search");
    }

    @Override
    protected void fetchResults(final String searchQuery, final Location preferredLocation) {

        // Reset at the start of each search so a Cancel from an earlier search does not suppress
        // this one.
        cancelled = false;

        FATRequestV3 request = new FATRequestV3("appSearch");
        request.addKey("query", searchQuery);
        if (preferredLocation != null) {
            // Latitude and longitude are sent together or not at all.
            request.addKey("lat", String.valueOf(preferredLocation.getLatitude()));
            request.addKey("lng", String.valueOf(preferredLocation.getLongitude()));
        }

        FATClientResponseHandler handler = new FATClientResponseHandler() {
            @Override
            public void OnSuccess(Object result) {
                // Checked before any parsing, so a cancelled search neither parses nor reports.
                if (cancelled) return;

                SearchResult searchResult = null;
                try {
                    // result.toString() turns the JSON reply back into text for Gson; a reply that
                    // is not a SearchResult object either throws here or parses to null.
                    searchResult = new Gson().fromJson(result.toString(), SearchResult.class);
                } catch (JsonSyntaxException e) {
                    if (DebugFlags.enabled) Log.e(LOG_TAG, "Failed to deserialize SearchResult " + e.toString());
                }

                if (searchResult != null) {
                    OnDidFetchResults(searchResult, searchQuery, preferredLocation);
                } else {
                    // A parse error and a null parse both end in the generic unexpected-reply
                    // message.
                    OnDidFail(MyApplication.instance.getContext().getResources().getString(R.string.svr_unexpected));
                }
            }

            @Override
            public void OnFailure(String errorMessage) {
                if (!cancelled) {
                    if (DebugFlags.enabled) Log.i(LOG_TAG, "OnFailure");
                    OnDidFail(errorMessage);
                }
            }
        };

        // A new client is made for each search and no reference to it is kept, so Cancel cannot
        // stop the network request itself.
        new FATClientV3<JSONObject>(context, RemoteSettingsManager.getInstance().getSettings2().getAppApiEndpoint()).submitRequest(request, handler);
    }

    @Override
    public void Cancel() {
        cancelled = true;
    }
}
