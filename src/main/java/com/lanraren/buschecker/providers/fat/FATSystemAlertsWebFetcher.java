/*
 * Requests the system alert list for the Android platform and parses the JSON array into
 * SystemAlert objects on a background AsyncTask. A non-empty result goes to a weakly held listener
 * on the main thread. getSystemAlerts clears the cancel flag and submits the request. The response
 * handler checks mCancelled before passing the array to processServerResponse, which starts the
 * parse task. Failures and empty results are only logged, so in those cases the listener hears
 * nothing.
 */
package com.lanraren.buschecker.providers.fat;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.datamodel.v2.SystemAlert;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FATSystemAlertsWebFetcher {

    private static final String LOG_TAG = FATSystemAlertsWebFetcher.class.getSimpleName();

    private static final String REQUEST_URL = "system/alerts";
    private static final String PLATFORM_KEY = "platformCode";
    /**
     * This is the value sent under the platformCode key with every alerts request.
     */
    private static final String ANDROID_PLATFORM = "2";


    private Context mContext;
    /**
     * cancel() sets this flag and each getSystemAlerts call clears it. Only the response handler
     * checks it, so a parse task that has already started still notifies the listener.
     */
    private boolean mCancelled;
    /**
     * The listener is held weakly so the fetcher does not keep it alive. If it has been collected,
     * the results are dropped.
     */
    private WeakReference<FATSystemAlertsWebFetcherListener> mListener;


    public FATSystemAlertsWebFetcher(Context context) {
        mContext = context;
    }

    public void cancel() {
        mCancelled = true;
    }


    public void setListener(FATSystemAlertsWebFetcherListener listener) {
        mListener = new WeakReference<FATSystemAlertsWebFetcherListener>(listener);
    }


    public void getSystemAlerts() {

        mCancelled = false;

        FATRequestV2 request = new FATRequestV2(REQUEST_URL);
        request.addKey(PLATFORM_KEY, ANDROID_PLATFORM);

        FATClientResponseHandler handler = new FATClientResponseHandler() {
            @Override
            public void OnSuccess(Object result) {
                // The result is cast to JSONArray, so the client must deliver an array for this
                // request.
                forwardResponse((JSONArray) result);
            }

            @Override
            public void OnFailure(String errorMessage) {
                if (!mCancelled && DebugFlags.enabled) Log.i(LOG_TAG, "OnFailure - status. Failing silently. Reason: " + errorMessage);
            }
            public void forwardResponse(JSONArray result) {
                if (!mCancelled) {
                    FATSystemAlertsWebFetcher.this.processServerResponse(result);
                }
            }
        };

        FATClientV2<JSONArray> client = new FATClientV2<JSONArray>(mContext);

        client.submitRequest(request,handler);

    }

    private void processServerResponse(JSONArray jsonArray) {
        FetchSystemAlertsTask task = new FetchSystemAlertsTask();

        task.execute(jsonArray);
    }

    private class FetchSystemAlertsTask extends AsyncTask<Object,Object,List<SystemAlert>> {

        protected List<SystemAlert> doInBackground(Object... params) {
            return parseAlerts(params);
        }

        protected void onPostExecute(List<SystemAlert> alerts) {
            notifyListener(alerts);
        }

        protected List<SystemAlert> parseAlerts(Object... params) {

            List<SystemAlert> alerts = null;

            try {
                JSONArray jsonArray = (JSONArray)params[0];

                // Any failure here leaves alerts null, whether it is a bad cast of params or a
                // Gson error, because the catch takes every Exception.
                alerts = (jsonArray!=null)?new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<SystemAlert>>() {}.getType()) : null;

            } catch (Exception e) {
                if (DebugFlags.enabled) Log.e(LOG_TAG, "Failed to parse SystemAlert list " + e.toString());
            }


            return alerts;
        }

        protected void notifyListener(List<SystemAlert> alerts) {

            // A null or empty list counts as no alerts, so the listener is only ever called with
            // at least one alert.
            if (alerts!=null && alerts.size()>0) {

                if (mListener!=null) {

                    FATSystemAlertsWebFetcherListener listener = mListener.get();

                    if (listener!=null) {
                        listener.didFetchSystemAlerts(FATSystemAlertsWebFetcher.this, alerts);
                    }
                }

            } else {
                if (DebugFlags.enabled) Log.i(LOG_TAG, "No system alerts at this time.");
            }

        }
    }

}
