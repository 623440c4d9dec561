/*
 * Fetches the real-time stop board for one stop from the v2 API, then parses and post-processes it
 * on a background AsyncTask. The result is reported through the TransitArrivalsWebFetcher
 * callbacks. getArrivalsForStop builds the query from the stop's primary code, the wheelchair
 * filter and the device's clock format. The handler drops responses once Cancel() has run, and
 * otherwise passes the stop and the JSON to processServerResponse. A null parse result is reported
 * as a generic server failure.
 */
package com.lanraren.buschecker.providers.fat;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import com.lanraren.common.R;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.StopBoardResponse;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.providers.TransitArrivalsWebFetcher;

import org.json.JSONObject;

public class FATTransitArrivalsAPI2WebFetcher extends TransitArrivalsWebFetcher {

    private static final String LOG_TAG = FATTransitArrivalsAPI2WebFetcher.class.getSimpleName();

    private static final String BASE_URL = "rti/stopboard";

    Context context;

    /**
     * Only Cancel() sets this flag and nothing in this class clears it, so a cancelled instance
     * ignores every later response.
     */
    boolean cancelled;

    static private int mDebugDataSequenceCounter = 0;

    public FATTransitArrivalsAPI2WebFetcher(Context c) {
        context = c;
        cancelled = false;
    }


    @Override
    public void getArrivalsForStop(final TransitStop stop, boolean wheelchairOnly) {

        FATRequestV2 request = new FATRequestV2(BASE_URL);

        request.addKey("stopid",stop.primaryCode);

        if (wheelchairOnly) {
            // The accessible key is sent only when filtering. Otherwise it is left out rather than
            // sent as false.
            request.addKey("accessible","true");
        }

        // Sends "true" or "false", following the device's 24-hour setting at the time of the
        // request.
        request.addKey("use24clock",String.valueOf(DateFormat.is24HourFormat(context)));

        FATClientResponseHandler handler = new FATClientResponseHandler() {
            @Override
            public void OnSuccess(Object result) {
                // The result is cast to JSONObject, so the client must deliver an object for this
                // endpoint.
                forwardResponse((JSONObject) result);
            }

            @Override
            public void OnFailure(String errorMessage) {
                if (!cancelled) {
                    if (DebugFlags.enabled) Log.i(LOG_TAG, "OnFailure");
                    FATTransitArrivalsAPI2WebFetcher.this.OnDidFail(errorMessage);
                }
            }
            public void forwardResponse(JSONObject result) {
                if (!cancelled) {
                    FATTransitArrivalsAPI2WebFetcher.this.processServerResponse(stop, result);
                }
            }
        };

        FATClientV2<JSONObject> client = new FATClientV2<JSONObject>(context);

        client.submitRequest(request,handler);
    }

    /**
     * Marks the fetch as cancelled so that a later server response is ignored.
     */
    @Override
    public void Cancel() {
        cancelled = true;
    }


    void processServerResponse(TransitStop busStop, JSONObject jsonObject) {
        FetchStopBoardTask appendMessagesTask = new FetchStopBoardTask();

        // The stop goes first and the JSON second, because parseStopBoard reads them by position.
        appendMessagesTask.execute(busStop,jsonObject);
    }


    private class FetchStopBoardTask extends AsyncTask<Object,Object,StopBoardResponse> {

        protected StopBoardResponse doInBackground(Object... params) {
            return parseStopBoard(params);
        }

        protected void onPostExecute(StopBoardResponse stopBoardResponse) {
            deliverStopBoard(stopBoardResponse);
        }

        protected StopBoardResponse parseStopBoard(Object... params) {

            StopBoardResponse response = null;

            try {
                TransitStop stop = (TransitStop)params[0];

                JSONObject json_obj = (JSONObject)params[1];

                // A null JSON object gives a null response rather than an exception.
                response = (json_obj!=null)?StopBoardResponse.fromJson(json_obj.toString()) : null;

                if (response != null) {
                    // Post-processing runs on the background thread with the context and the
                    // requesting stop, before the result reaches the main thread.
                    response.postProcessData(context,stop);
                }

            } catch (Exception e) {
                // If postProcessData throws, response has already been assigned, so the
                // half-processed object is still delivered. Cast and parse failures leave it null.
                if (DebugFlags.enabled) Log.e(LOG_TAG, "Failed to parse StopBoardResponse " + e.toString());
            }
            return response;
        }

        protected void deliverStopBoard(StopBoardResponse response) {

            // Null covers both a null JSON object and a parse failure. Both are reported with the
            // generic unexpected-server message.
            if (response == null) {
                FATTransitArrivalsAPI2WebFetcher.this.OnDidFail(MyApplication.instance.getContext().getResources().getString(R.string.svr_unexpected));
            } else {
                FATTransitArrivalsAPI2WebFetcher.this.OnDidFetchRealtimeInfo(response);
            }
        }
    }
}
