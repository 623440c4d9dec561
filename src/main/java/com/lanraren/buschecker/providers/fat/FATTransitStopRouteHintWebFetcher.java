/*
 * Downloads every route for one agency from "static/routes/info/all" and turns each route into a
 * TransitStopRouteHint. getAllIdentifiers submits the request, filtered by importSource set to the
 * agency ID, through FATClientV2. The returned array goes through processServerResponse to
 * RouteHintParseTask, which parses it with FATTransitRouteInfoParser off the main thread. The
 * result is delivered by OnDidFetchSummaries, or by OnDidFail when the fetch fails. The cancelled
 * flag starts false, is set only by Cancel and is never cleared, and it is checked on failure, on
 * response and after parsing.
 */
package com.lanraren.buschecker.providers.fat;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanraren.resources.R;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.TransitRouteInfo;
import com.lanraren.buschecker.datamodel.v2.TransitStopRouteHint;
import com.lanraren.buschecker.providers.BusRouteSummariesWebFetcher;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONArray;

public class FATTransitStopRouteHintWebFetcher
    extends BusRouteSummariesWebFetcher
{
    private final static String LOG_TAG = FATTransitStopRouteHintWebFetcher.class
        .getSimpleName();

    private boolean cancelled = false;

    private String agencyID;

    public FATTransitStopRouteHintWebFetcher(String agencyID,
                                             Context context, int timeOutLimitInSeconds)
    {
        // The agency ID goes both to the superclass and into a field here. The context used by
        // getAllIdentifiers is the one stored by the superclass, since this class declares no
        // context field.
        super(context, true, timeOutLimitInSeconds, agencyID);
        this.agencyID = agencyID;
    }

    @Override
    protected void getAllIdentifiers()
    {
        FATRequestV2 request = new FATRequestV2(
                                                "static/routes/info/all");
        // The agency ID is sent as the importSource filter, so only that agency's routes come
        // back.
        request.addKey("importSource", agencyID);

        new FATClientV2<JSONArray>(context)
            .submitRequest(request, new FATClientResponseHandler() {

                @Override
                public void OnSuccess(Object response)
                {
                    JSONArray results = (JSONArray) response;
                    handleRouteHintArray(results);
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

                public void handleRouteHintArray(JSONArray routeArray)
                {
                    if (!cancelled) {
                        processServerResponse(routeArray);
                    }
                }

            });
    }

    @Override
    public void Cancel()
    {
        cancelled = true;
    }

    void processServerResponse(JSONArray allHints)
    {
        new RouteHintParseTask().execute(allHints);
    }

    private class RouteHintParseTask extends
        AsyncTask<JSONArray, Void, ArrayList<TransitStopRouteHint>>
    {
        @Override
        protected ArrayList<TransitStopRouteHint> doInBackground(JSONArray... params)
        {
            return parseRouteHints(params);
        }

        @Override
        protected void onPostExecute(ArrayList<TransitStopRouteHint> result)
        {
            onRouteHintsParsed(result);
        }

        protected ArrayList<TransitStopRouteHint> parseRouteHints(JSONArray... hints)
        {
            ArrayList<TransitStopRouteHint> transitHints = null;

            // Only JsonSyntaxException is caught here, and in that case the result stays null;
            // other runtime exceptions from the parser are not handled in this method.
            try {

                ArrayList<TransitRouteInfo> routeInfos = FATTransitRouteInfoParser
                    .parse(hints[0]);

                // A null or empty parse leaves transitHints null. An agency with zero routes
                // therefore ends in the unexpected-server-reply failure rather than an empty
                // success.
                if (routeInfos != null && routeInfos.size() > 0) {

                    // The list is sized to the route count because each route yields exactly one
                    // hint.
                    transitHints = new ArrayList<TransitStopRouteHint>(
                                                                              routeInfos.size());

                    for (TransitRouteInfo info : routeInfos) {
                        transitHints.add(new TransitStopRouteHint(info));
                    }
                }

            } catch (JsonSyntaxException e) {
                if (DebugFlags.enabled)
                    Log.e(LOG_TAG, "Failed to deserialize BusRouteIdentifiers "
                        + e.toString());
            }

            return transitHints;
        }

        /**
         * Results are not delivered after Cancel, since a cancelled check is made here.
         */
        protected void onRouteHintsParsed(ArrayList<TransitStopRouteHint> hints)
        {
            if (cancelled) {
                return;
            }
            if (hints != null) {
                OnDidFetchSummaries(hints, true);
            } else {
                OnDidFail(MyApplication.instance
                    .getContext()
                    .getResources().getString(R.string.svr_unexpected));
            }
        }
    }

}
