/*
 * Refreshes the user's stored favourite stops with full stop records from the server and writes
 * them to the stop content provider. refresh joins the stops' primary codes into one
 * "static/stops" request. On success, the JSON array goes to RefreshTask, which parses it and
 * calls updateFavourites on a background thread. The outcome comes back on the UI thread through
 * RefreshCallback. A network failure passes the client's message to onError, and a parse or
 * storage failure passes the svr_unexpected string.
 */
package com.lanraren.buschecker.markers;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanraren.android.util.collections.Predicate;
import com.lanraren.common.R;
import com.lanraren.android.util.collections.CollectionUtils;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.content.TransitDataContract;
import com.lanraren.buschecker.content.mapping.PlacePointMapper;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.internal.StopDescriptor;
import com.lanraren.buschecker.providers.fat.FATClientResponseHandler;
import com.lanraren.buschecker.providers.fat.FATClientV2;
import com.lanraren.buschecker.providers.fat.FATRequestV2;
import com.lanraren.buschecker.providers.fat.FatTransitStopsParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FavouriteRefresher {

    final private static String TAG = FavouriteRefresher.class.getSimpleName();

    private Context context;

    /**
     * Puts the separator only between items, so codes A1 and B2 with "," give "A1,B2", and an
     * empty list gives "".
     */
    private static String joinStopCodes(String separator, List<StopDescriptor> stops) {

        StringBuilder sb = new StringBuilder();

        for (StopDescriptor s : stops) {
            if (sb.length() > 0)
                sb.append(separator);
            sb.append(s.getPrimaryCode());
        }

        return sb.toString();
    }

    public FavouriteRefresher(Context context) {
        this.context = context;
    }


    public void refresh(final List<StopDescriptor> stops, final RefreshCallback callback) {

        // A null or empty list completes at once, without a request and without touching storage.
        if (null == stops || 0 == stops.size()) {
            callback.onComplete();
        } else {

            if (DebugFlags.enabled)
                Log.i(TAG, "Refresher: getting " + stops.size() + " full TransitStop object(s)");

            final FATRequestV2 request = new FATRequestV2("static/stops");

            // Get full stop details
            request.addKey("stopIDs", joinStopCodes(",", stops));

            // request: getting stops
            new FATClientV2<>(context).submitRequest(request, new FATClientResponseHandler() {
                @Override
                public void OnSuccess(Object o) {
                    // Assumes the client delivers a JSONArray for this request; any other type
                    // fails the cast.
                    handleArray((JSONArray) o);
                }

                @Override
                public void OnFailure(String errorMessage) {
                    callback.onError(errorMessage);
                }

                public void handleArray(JSONArray stopsData) {
                    startRefreshTask(stopsData, callback, stops);
                }
            });
        }
    }

    /**
     * Moves parsing and storing off the response thread onto the AsyncTask background thread.
     */
    void startRefreshTask(JSONArray jsonArray, RefreshCallback callback, List<StopDescriptor> stops) {
        new RefreshTask(callback, stops).execute(jsonArray);
    }

    // onPostExecute runs on the UI thread
    private class RefreshTask extends AsyncTask<JSONArray, Integer, Boolean> {

        final RefreshCallback callback;
        final List<StopDescriptor> stops;

        public RefreshTask(RefreshCallback callback, List<StopDescriptor> stops) {
            this.callback = callback;
            this.stops = stops;
        }

        // do in background thread
        @Override
        protected Boolean doInBackground(JSONArray... data) {

            // Stays null when the array is missing or the parser returns null, and handleResult
            // treats null as failure.
            Boolean ok = null;

            final JSONArray stopsArray = data[0];

            if (null != stopsArray) {

                List<TransitStop> transitStops = FatTransitStopsParser.parseToTransitStops(stopsArray);
                if (null != transitStops) {

                    if (DebugFlags.enabled) Log.i(TAG, "Got " + transitStops.size() + " full TransitStop objects from server, updating favourites...");

                    ok = updateFavourites(transitStops, stops);
                }
            }

            return ok;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            handleResult(ok);
        }

        // callback on UI thread
        protected void handleResult(Boolean ok) {
            // Null and false give the same generic server error message.
            if (null == ok || !ok)
                callback.onError(context.getResources().getString(R.string.svr_unexpected));
            else
                callback.onComplete();
        }
    }


    /**
     * For each stored stop, in stored order, it takes the first server stop with an equal primary
     * code. Stored stops with no match are left out, and because this method only inserts rows,
     * nothing is removed from the provider. Search is linear, so the cost grows with the product
     * of both list sizes. Returns false on any exception.
     */
    boolean updateFavourites(final List<TransitStop> latestStops, final List<StopDescriptor> storedStops) {
        boolean result;

        try {
            // Build a new favourites list
            ArrayList<PlacePoint> refreshedFavourites = new ArrayList<>(storedStops.size());

            for (final StopDescriptor stored : storedStops) {

                int idx = CollectionUtils.indexOf(latestStops, new Predicate<TransitStop>() {
                    @Override
                    public boolean apply(TransitStop transitStop) {
                        return transitStop.primaryCode.equals(stored.getPrimaryCode());
                    }
                });

                if (-1 != idx) {
                    TransitStop latest = latestStops.get(idx);

                    // Use nickname from the stored favourite
                    latest.nickname = stored.getNickname();

                    refreshedFavourites.add(latest);
                }
            }

            // Save the new favorites
            for (PlacePoint stop : refreshedFavourites) {
                ContentValues values = PlacePointMapper.toContentValues(stop);
                // One insert per refreshed stop; if an exception stops the loop partway, the rows
                // already inserted stay.
                context.getContentResolver().insert(TransitDataContract.Stop.CONTENT_URI, values);
            }

            result = true;

        } catch (Exception e) {

            if (DebugFlags.enabled) Log.e(TAG, "Failed to refresh favorite stops " + e.toString());
            result = false;
        }

        return result;
    }

}
