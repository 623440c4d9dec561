/*
 * Looks up route information for one line name near a given location and delivers it as a list of
 * TransitRouteInfo. getBusRouteSummary clears the cancelled flag, builds a
 * "static/routes/info/lineName" request and submits it through FATClientV2. The JSON array that
 * comes back goes through processServerResponseV2 to RouteInfoParseTask, which parses it with Gson
 * off the main thread. The result then reaches FilterThenNotifyDidFetchItems, or OnDidFail for a
 * failure. The cancelled flag set by Cancel is checked on failure, on arrival of the response and
 * again after parsing, so once Cancel is called nothing more is reported for the current request.
 */
package com.lanraren.buschecker.providers.fat;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lanraren.resources.R;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.TransitRouteInfo;
import com.lanraren.buschecker.providers.BusRouteSummaryWebFetcher;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class FATTransitRouteInfoWebFetcher extends BusRouteSummaryWebFetcher
{
    private final static String LOG_TAG = FATTransitRouteInfoWebFetcher.class
        .getSimpleName();

    Context context = null;

    private boolean cancelled;

    private String agencyImportSource;

    private String agencyRegion;

    /**
     * Region and import source are read from string resources once, here, and reused for every
     * request this instance makes.
     */
    public FATTransitRouteInfoWebFetcher(Context context)
    {
        this.context = context;
        this.agencyRegion = context
            .getString(R.string.prodOptions_routeInfoFetcher_agencyRegion);
        this.agencyImportSource = context
            .getString(R.string.prodOptions_routeInfoFetcher_agencyImportSource);
    }

    @Override
    public void getBusRouteSummary(Location location, String routeID,
                                   String language)
    {
        if (DebugFlags.enabled)
            Log.i(LOG_TAG, "GetStopsInRect: (FAT): getting http json");

        // Clearing the flag per call lets the same instance be reused after Cancel; without it,
        // one earlier Cancel would silence every later lookup.
        cancelled = false;

        FATRequestV2 request = new FATRequestV2(
                                                "static/routes/info/lineName");

        request.addKey("linename", routeID);
        request.addKey("exactMatch", "true");
        // The location is read without a null check, so callers must pass a non-null Location or
        // the call throws before any request is sent.
        request.addKey("lat", String.valueOf(location.getLatitude()));
        request.addKey("lng", String.valueOf(location.getLongitude()));
        request.addKey("detailed", "1");

        // Empty or null resource values leave the key out of the request entirely rather than
        // sending an empty parameter.
        if (!TextUtils.isEmpty(agencyImportSource)) {
            request.addKey("importSource", agencyImportSource);
        }
        if (!TextUtils.isEmpty(agencyRegion)) {
            request.addKey("agencyRegion", agencyRegion);
        }

        new FATClientV2<JSONArray>(context)
            .submitRequest(request, new FATClientResponseHandler() {

                @Override
                public void OnSuccess(Object response)
                {
                    // The cast relies on the client having been created as FATClientV2<JSONArray>,
                    // so a successful response is expected to be an array.
                    JSONArray results = (JSONArray) response;
                    handleRouteInfoArray(results);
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

                public void handleRouteInfoArray(JSONArray routeArray)
                {
                    if (!cancelled) {
                        processServerResponseV2(routeArray);
                    }
                }

            });

    }

    @Override
    public void Cancel()
    {
        cancelled = true;
    }

    void processServerResponseV2(JSONArray routeArray)
    {
        new RouteInfoParseTask().execute(routeArray);
    }

    /**
     * AsyncTask runs parseRouteInfos on a worker thread and onRouteInfosParsed on the main thread,
     * so the notify and fail callbacks reach listeners on the main thread.
     */
    private class RouteInfoParseTask
        extends AsyncTask<JSONArray, Void, List<TransitRouteInfo>>
    {
        protected List<TransitRouteInfo> doInBackground(
                                                        JSONArray... responsesToProcess)
        {
            return parseRouteInfos(responsesToProcess);
        }

        @Override
        protected void onPostExecute(List<TransitRouteInfo> routeInfos)
        {
            onRouteInfosParsed(routeInfos);
        }

        protected List<TransitRouteInfo> parseRouteInfos(
                                                         JSONArray... responses)
        {
            // Only the first element is read; processServerResponseV2 always passes exactly one
            // array.
            JSONArray serverResponse = responses[0];
            List<TransitRouteInfo> routeInfos = null;

            // A null array skips parsing and leaves the result null, which onRouteInfosParsed
            // reports as an unexpected server reply.
            if (serverResponse != null) {

                Gson gson = new Gson();
                Type routeInfoListType = new TypeToken<List<TransitRouteInfo>>() {
                }.getType();

                try {
                    // Gson turns "[]" into an empty list, which counts as success; malformed JSON
                    // throws JsonSyntaxException and leaves the result null.
                    routeInfos = gson.fromJson(serverResponse.toString(),
                                            routeInfoListType);

                } catch (JsonSyntaxException je) {
                    // return null
                } catch (Exception ex) {
                    if (DebugFlags.enabled)
                        Log.e(LOG_TAG, "WTF?");
                    routeInfos = null;
                }

            }

            return routeInfos;
        }

        protected void onRouteInfosParsed(List<TransitRouteInfo> routeInfos)
        {
            if (!cancelled) {
                // Process Data
                if (routeInfos == null) {

                    // The message comes from the application-wide context rather than the context
                    // field passed to the constructor.
                    OnDidFail(MyApplication.instance
                        .getContext()
                        .getResources().getString(R.string.svr_unexpected));

                } else {

                    if (DebugFlags.enabled)
                        Log.i(LOG_TAG, "API V2 - Retrieved "
                            + routeInfos.size() + " route summaries from web...");

                    // An empty list is passed on here as a normal result, not reported as a
                    // failure.
                    FilterThenNotifyDidFetchItems(routeInfos);
                }
            }
        }
    }

}
