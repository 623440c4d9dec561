/*
 * Plans a journey by posting a serialised DirectionsRequest to the v2 directions endpoint. The
 * reply is parsed into a DirectionsResponse on a background AsyncTask. Success, or a failure
 * message meant for the user, goes out through the TransitJourneyPlanWebFetcher callbacks. The
 * current client is kept in mClient so cancel() can stop it. Unless the fetch was cancelled, the
 * handler clears that reference once a response or failure arrives. mCancelled and mContext come
 * from the base class, and the handler checks mCancelled before acting.
 */
package com.lanraren.buschecker.providers.fat;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lanraren.common.R;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;
import com.lanraren.buschecker.datamodel.v2.DirectionsResponse;
import com.lanraren.buschecker.datamodel.v2.DirectionsResponseStatusCodes;
import com.lanraren.buschecker.providers.TransitJourneyPlanWebFetcher;

import org.json.JSONObject;

public class FATTransitJourneyPlanWebFetcher extends TransitJourneyPlanWebFetcher {

    private static final String LOG_TAG = FATTransitJourneyPlanWebFetcher.class.getSimpleName();

    /**
     * mClient is non-null only while a request is in flight. cancel() clears it, and so does the
     * handler once it handles a result from a fetch that was not cancelled.
     */
    private FATClientV2<JSONObject> mClient;

    public FATTransitJourneyPlanWebFetcher(Context context) {
        super(context);
    }

    @Override
    public void cancel() {
        // The base-class cancel runs first. Then the in-flight client, if there is one, is
        // cancelled and released.
        super.cancel();
        if (mClient!=null) {
            mClient.cancel();
            mClient = null;
        }
    }


    /**
     * start a JourneyPlan
     *
     */
    @Override
    public void planJourney(DirectionsRequest request) {

        // A null request logs a warning and returns without calling any callback, so listeners are
        // never told of the failure.
        if (request==null) {
            if (DebugFlags.enabled) Log.w(LOG_TAG,"planJourney requires a DirectionsRequest!");
            return;
        }

        FATRequestV2 apiRequest = new FATRequestV2("plan/directions", FATClientHTTPMethods.HttpPost);

        try {

            String jsonPostString = request.toJson();

            if (DebugFlags.enabled) Log.d(LOG_TAG,"Sending DirectionsRequest: " + jsonPostString);

            apiRequest.addPostObject(jsonPostString);

        } catch (Exception e) {
            // A serialisation failure is only logged. The request is still submitted, even though
            // the body may never have been added.
            if (DebugFlags.enabled) Log.e(LOG_TAG, "Failed to serialize DirectionsRequest " + e.toString());
        }

        FATClientResponseHandler handler = new FATClientResponseHandler() {
            @Override
            public void OnSuccess(Object result) {
                forwardResponse((JSONObject) result);
            }

            @Override
            public void OnFailure(String errorMessage) {
                if (!mCancelled) {
                    // Dropping the finished client leaves a later cancel() with nothing to cancel
                    // on the network side.
                    mClient = null;
                    if (DebugFlags.enabled) Log.i(LOG_TAG, "onDidFailJourneyPlan");
                    FATTransitJourneyPlanWebFetcher.this.onDidFailJourneyPlan(errorMessage);
                }
            }
            public void forwardResponse(JSONObject result) {
                if (!mCancelled) {
                    mClient = null;
                    FATTransitJourneyPlanWebFetcher.this.processServerResponse(result);
                }
            }
        };

        // Each call makes a new client and replaces any earlier reference, so cancel() can only
        // reach the latest one.
        mClient = new FATClientV2<JSONObject>(mContext);

        mClient.submitRequest(apiRequest,handler);
    }


    private void processServerResponse(JSONObject jsonObject) {
        FetchJourneyPlanTask appendMessagesTask = new FetchJourneyPlanTask();

        appendMessagesTask.execute(jsonObject);
    }


    private class FetchJourneyPlanTask extends AsyncTask<Object,Object,DirectionsResponse> {

        protected DirectionsResponse doInBackground(Object... params) {
            return parseDirections(params);
        }

        /**
         * Delivery does not check mCancelled again, so a cancel() made after parsing has begun
         * still lets the result through.
         */
        protected void onPostExecute(DirectionsResponse response) {
            deliverDirections(response);
        }

        protected DirectionsResponse parseDirections(Object... params) {

            DirectionsResponse response = null;

            try {
                JSONObject json_obj = (JSONObject)params[0];
                // A null object gives null, and any deserialisation error also leaves response
                // null.
                response = (json_obj!=null)?DirectionsResponse.fromJson(json_obj.toString()) : null;

            } catch (Exception e) {
                if (DebugFlags.enabled) Log.e(LOG_TAG, "Failed to deserialize DirectionsResponse " + e.toString());
            }

            return response;
        }

        protected void deliverDirections(DirectionsResponse response) {

            // A missing response or a missing status gives the generic unexpected-server message.
            if (response == null || response.status == null) {
                FATTransitJourneyPlanWebFetcher.this.onDidFailJourneyPlan(MyApplication.instance.getContext().getResources().getString(R.string.svr_unexpected));
            } else {
                if (response.status.statusCode == DirectionsResponseStatusCodes.Errors) {

                    // The server's error text is preferred. When it is null or empty, the
                    // no-journeys-found string is used instead.
                    String message = (!TextUtils.isEmpty(response.status.errorMessage)) ? response.status.errorMessage : MyApplication.instance.getContext().getResources().getString(R.string.no_journeys_found);

                    FATTransitJourneyPlanWebFetcher.this.onDidFailJourneyPlan(message);

                } else if (response.journeys == null || response.journeys.size() == 0) {

                    // A successful status with no journeys is still a failure, so
                    // onDidFetchJourneyPlan always gets at least one journey.
                    FATTransitJourneyPlanWebFetcher.this.onDidFailJourneyPlan(MyApplication.instance.getContext().getResources().getString(R.string.no_journeys_found));
                } else {

                    FATTransitJourneyPlanWebFetcher.this.onDidFetchJourneyPlan(response);

                }
            }
        }
    }
}
