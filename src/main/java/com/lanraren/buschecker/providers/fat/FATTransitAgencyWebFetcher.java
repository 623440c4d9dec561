/*
 * Downloads the agency list from the app API endpoint and parses it off the main thread. The
 * result is reported through the AgencyWebFetcher callbacks. fetchAgencies submits the request,
 * and the handler checks the cancelled flag before it either reports the failure or starts
 * FetchAgenciesTask. That task keeps the items of the parsed collection and delivers them. If
 * parsing yields null, it reports a generic server error instead.
 */
package com.lanraren.buschecker.providers.fat;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanraren.common.R;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.config.RemoteSettingsManager;
import com.lanraren.buschecker.datamodel.v3.Agency;
import com.lanraren.buschecker.providers.AgencyWebFetcher;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONObject;

public class FATTransitAgencyWebFetcher extends AgencyWebFetcher {

    private static final String LOG_TAG = FATTransitAgencyWebFetcher.class.getSimpleName();

    /**
     * Only Cancel() sets this flag and nothing here clears it, so a cancelled instance ignores
     * every later response and failure.
     */
    private boolean cancelled;

    public FATTransitAgencyWebFetcher(Context c, int downloadAttemptCount) {
        super(c,true,downloadAttemptCount,"agency_list");

        cancelled = false;
    }

    @Override
    protected void fetchAgencies() {

        FATRequestV3 request = new FATRequestV3("appAgencies");

        FATClientResponseHandler handler = new FATClientResponseHandler() {
            @Override
            public void OnSuccess(Object result) {
                forwardResponse((JSONObject) result);
            }

            @Override
            public void OnFailure(String errorMessage) {
                if (!cancelled) {
                    if (DebugFlags.enabled) Log.i(LOG_TAG, "OnFailure");
                    FATTransitAgencyWebFetcher.this.OnDidFail(errorMessage);
                }
            }
            public void forwardResponse(JSONObject result) {
                if (!cancelled) {
                    FATTransitAgencyWebFetcher.this.processServerResponse(result);
                }
            }
        };

        // The endpoint is read from remote settings on each fetch, so a settings change applies to
        // the next request.
        FATClientV3<JSONObject> client = new FATClientV3<JSONObject>(context,RemoteSettingsManager.getInstance().getSettings2().getAppApiEndpoint());

        client.submitRequest(request,handler);
    }

    @Override
    public void Cancel() {
        cancelled = true;
    }

    void processServerResponse(JSONObject jsonObject) {
        FetchAgenciesTask task = new FetchAgenciesTask();

        task.execute(jsonObject);
    }

    private class FetchAgenciesTask extends AsyncTask<JSONObject, ArrayList<Agency>, ArrayList<Agency>> {

        protected ArrayList<Agency> doInBackground(JSONObject... objects) {
            return parseAgencies(objects);
        }

        /**
         * Delivery does not check the cancelled flag again, so a Cancel() made after parsing has
         * begun still lets the result through.
         */
        protected void onPostExecute(ArrayList<Agency> agencies) {
            deliverAgencies(agencies);
        }

        protected ArrayList<Agency> parseAgencies(JSONObject... params) {
            ArrayList<Agency> agencyList = null;
            try {
                // Only the collection's items are kept. A syntax error leaves the list null, which
                // deliverAgencies reports as a failure.
                agencyList = FATTransitAgencyParser.parse(params[0]).items;
            } catch (JsonSyntaxException e) {
                if (DebugFlags.enabled) Log.e(LOG_TAG, "Failed to deserialize BusRouteIdentifiers " + e.toString());
            }
            return agencyList;
        }

        protected void deliverAgencies(ArrayList<Agency> agencies) {
            // Any non-null list counts as success, even an empty one.
            if (agencies != null) {
                FATTransitAgencyWebFetcher.this.OnDidFetchAgencies(agencies, true);
            } else {
                FATTransitAgencyWebFetcher.this.OnDidFail(MyApplication.instance.getContext().getResources().getString(R.string.svr_unexpected));
            }
        }
    }


}
