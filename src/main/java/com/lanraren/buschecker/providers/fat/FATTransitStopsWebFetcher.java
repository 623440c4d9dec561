/*
 * Requests the transit stops inside a bounding box from "static/stops" and delivers them as
 * TransitStop objects. getStopsInRect clears the cancelled flag, adds the four bounds and submits
 * the request through FATClientV2. The returned array goes through processServerResponse to
 * StopsParseTask, which runs FatTransitStopsParser on a worker thread. onStopsParsed then calls
 * OnDidFetchStops or OnDidFail on the main thread. Cancel sets the flag that suppresses every one
 * of these callbacks for the current request.
 */
package com.lanraren.buschecker.providers.fat;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanraren.resources.R;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.util.BoundingBox;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.providers.BusStopsWebFetcher;

import java.util.ArrayList;

import org.json.JSONArray;

public class FATTransitStopsWebFetcher extends BusStopsWebFetcher
{
    private final static String LOG_TAG = FATTransitStopsWebFetcher.class
        .getSimpleName();

    private Context context;
    private boolean cancelled;

    public FATTransitStopsWebFetcher(Context context)
    {
        this.context = context;
    }

    @Override
    public void getStopsInRect(BoundingBox boundingBox)
    {
        if (DebugFlags.enabled)
            Log.i(LOG_TAG, "GetStopsInRect: (FAT): getting http json");

        // Clearing the flag at the start of each call lets a cancelled instance serve a new
        // bounding box.
        cancelled = false;

        FATRequestV2 request = new FATRequestV2("static/stops");
        // The key names pair south/north with lat and west/east with lng; the server is sent
        // exactly these values under these names.
        request
            .addKey("minlat", String.valueOf(boundingBox.getSouth()));
        request.addKey("maxlat", String.valueOf(boundingBox.getNorth()));
        request
            .addKey("minlng", String.valueOf(boundingBox.getWest()));
        request.addKey("maxlng", String.valueOf(boundingBox.getEast()));

        new FATClientV2<JSONArray>(context)
            .submitRequest(request, new FATClientResponseHandler() {

                @Override
                public void OnSuccess(Object response)
                {
                    // The cast matches the FATClientV2<JSONArray> type the client was created
                    // with.
                    JSONArray results = (JSONArray) response;
                    handleStopsArray(results);
                }

                @Override
                public void OnFailure(String message)
                {
                    if (!cancelled) {
                        if (DebugFlags.enabled)
                            Log.i(LOG_TAG, "OnFailure");
                        OnDidFail(message);
                    }
                }

                public void handleStopsArray(JSONArray stopsArray)
                {
                    if (!cancelled) {
                        processServerResponse(stopsArray);
                    }
                }

            });
    }

    @Override
    public void Cancel()
    {
        cancelled = true;
    }

    void processServerResponse(JSONArray stopsToProcess)
    {
        new StopsParseTask().execute(stopsToProcess);
    }

    private class StopsParseTask
        extends AsyncTask<JSONArray, Void, ArrayList<TransitStop>>
    {
        protected ArrayList<TransitStop> doInBackground(
                                                                  JSONArray... responsesToProcess)
        {
            return parseStops(responsesToProcess);
        }

        @Override
        protected void onPostExecute(ArrayList<TransitStop> stops)
        {
            onStopsParsed(stops);
        }

        protected ArrayList<TransitStop> parseStops(
                                                              JSONArray... responses)
        {
            JSONArray serverResponse = responses[0];

            // The parser returns null only for a null array; Gson errors are not caught here and
            // propagate from the background task.
            return FatTransitStopsParser
                .parseToTransitStops(serverResponse);
        }

        protected void onStopsParsed(ArrayList<TransitStop> busStops)
        {
            if (!cancelled) {
                // Process Data
                if (busStops == null) {

                    OnDidFail(MyApplication.instance.getContext()
                        .getResources()
                        .getString(R.string.svr_unexpected));

                } else {

                    if (DebugFlags.enabled)
                        Log.i(LOG_TAG, "Process new bus stops from web...");

                    OnDidFetchStops(busStops);
                }
            }
        }
    }
}
