/*
 * Loads the directions of a single route from the "static/routes" endpoint, selecting it by route
 * ID, by route token, or by line name plus origin stop. Each public getter builds a FATRequestV2
 * and hands it to getRouteWithRequest, which submits it through FATClientV2. The returned JSON
 * object goes to DirectionsParseTask, where it is parsed and its stop call times are computed off
 * the main thread. onDirectionsParsed then reports either OnDidFetchRoute or OnDidFail. Cancel
 * sets a flag that is checked at each of those steps, and since the flag is cleared only in the
 * constructor, a cancelled instance stays silent for every later request too.
 */
package com.lanraren.buschecker.providers.fat;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import com.lanraren.android.util.debug.DebugFlags;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.DirectionsResponse;
import com.lanraren.buschecker.markers.TimeHelper;
import com.lanraren.buschecker.providers.BusRouteWebFetcher;
import com.lanraren.resources.R;

import java.util.Date;

import org.json.JSONObject;

public class FATTransitRouteWebFetcher extends BusRouteWebFetcher
{
    private final static String LOG_TAG = FATTransitRouteWebFetcher.class
        .getSimpleName();

    private static final String BASE_URL = "static/routes";

    private Context context;

    private boolean cancelled;

    public FATTransitRouteWebFetcher(Context context)
    {
        this.context = context;
        // This is the only place the flag is cleared, so one instance cannot be revived after
        // Cancel.
        this.cancelled = false;
    }

    @Override
    public void getRouteByID(String routeToLoad)
    {
        if (DebugFlags.enabled)
            Log.i(LOG_TAG, "(FAT) Getting HTTP route by ID " + routeToLoad);

        FATRequestV2 request = new FATRequestV2(BASE_URL);
        request.addKey("routeID", routeToLoad);

        // ID and token lookups carry no origin stop or departure time, so parsing later calls
        // calculateStopCallTimes with a null time.
        getRouteWithRequest(request, null, null);
    }

    @Override
    public void getRouteByToken(String routeToken)
    {
        if (DebugFlags.enabled)
            Log.i(LOG_TAG, "(FAT) Getting HTTP route by routeToken "
                + routeToken);

        FATRequestV2 request = new FATRequestV2(BASE_URL);
        request.addKey("routeToken", routeToken);

        getRouteWithRequest(request, null, null);
    }

    @Override
    public void getRouteByLineNameAndStopID(String routeNumber, String stopId,
                                            Date currentAimedDepartureTime,
                                            Date currentExpectedDepartureTime)
    {
        if (DebugFlags.enabled)
            Log.i(LOG_TAG, "(FAT) Getting HTTP route by line name "
                + routeNumber + " stopID:" + stopId);

        FATRequestV2 request = new FATRequestV2(BASE_URL);
        request.addKey("lineName", routeNumber);
        request.addKey("originstopid", stopId);
        // Each departure time is sent only when present, formatted as ISO 8601 by TimeHelper; a
        // null date leaves its key out.
        if (currentAimedDepartureTime != null)
            request.addKey("aimedeparturetime",
                           TimeHelper.formatIso8601(currentAimedDepartureTime));
        if (currentExpectedDepartureTime != null)
            request
                .addKey("expecteddeparturetime",
                        TimeHelper
                            .formatIso8601(currentExpectedDepartureTime));

        // Pass the aimed departure time only when no expected time is given
        Date timeArg = currentExpectedDepartureTime != null ? null
                : currentAimedDepartureTime;

        // Example: with both times given, timeArg is null; with only the aimed time given, timeArg
        // is that aimed time; with neither, it is null.
        getRouteWithRequest(request, stopId, timeArg);
    }

    private void getRouteWithRequest(FATRequestV2 request, final String stopIDzero,
                                     final Date timeArg)
    {
        // The request is asynchronous; getRouteWithRequest returns at once and the outcome arrives
        // later through the handler below.
        new FATClientV2<JSONObject>(context)
            .submitRequest(request, new FATClientResponseHandler() {

                @Override
                public void OnSuccess(Object response)
                {
                    JSONObject results = (JSONObject) response;
                    handleRouteObject(results);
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

                public void handleRouteObject(JSONObject routeObject)
                {
                    if (!cancelled) {
                        processServerResponse(routeObject, stopIDzero,
                                              timeArg);
                    }
                }

            });
    }

    @Override
    public void Cancel()
    {
        cancelled = true;
    }

    private void processServerResponse(JSONObject routeObject,
                                       String stopIDzero, Date timeArg)
    {
        // The three values travel as one Object array, and parseDirections reads them by position:
        // 0 as JSONObject, 1 as String, 2 as Date, so this order must be kept.
        new DirectionsParseTask()
            .execute(routeObject, stopIDzero, timeArg);
    }

    private class DirectionsParseTask
        extends AsyncTask<Object, Void, DirectionsResponse>
    {
        @Override
        protected DirectionsResponse doInBackground(Object... params)
        {
            return parseDirections(params);
        }

        @Override
        protected void onPostExecute(DirectionsResponse response)
        {
            onDirectionsParsed(response);
        }

        protected DirectionsResponse parseDirections(Object... response)
        {
            DirectionsResponse parsedRoute = null;

            // Any exception here, including a cast failure from a wrong argument order, is caught
            // and logged only in debug builds. If fromJson has already returned an object and a
            // later step throws, that object is still returned.
            try {
                JSONObject directionResponse = (JSONObject) response[0];
                String stopIDzero = (String) response[1];
                Date timeArg = (Date) response[2];

                if (directionResponse != null) {
                    parsedRoute = DirectionsResponse.fromJson(directionResponse
                        .toString());

                    if (parsedRoute != null) {
                        // The time passed in is the aimed departure time chosen by
                        // getRouteByLineNameAndStopID, or null for the other lookups.
                        parsedRoute.calculateStopCallTimes(timeArg);
                        parsedRoute.setAutoGeneratedFromRoute(true);
                    }
                } else {
                    parsedRoute = null;
                }

            } catch (Exception e) {
                if (DebugFlags.enabled)
                    android.util.Log.e(
                                    LOG_TAG,
                                    "Failed to parse DirectionsResponse "
                                        + e.toString());
            }

            return parsedRoute;
        }

        /**
         * Nothing is delivered once Cancel has been called. A
         * response with no journeys fails with "no routes found", while a null response fails as
         * an unexpected server reply.
         */
        protected void onDirectionsParsed(DirectionsResponse response)
        {
            if (cancelled)
                return;
            // Process Data
            if (response != null) {
                if (response.journeys == null || response.journeys.size() == 0) {
                    OnDidFail(MyApplication.instance
                        .getContext()
                        .getResources().getString(R.string.no_bus_routes_found));
                } else {
                    OnDidFetchRoute(response);
                }
            } else {
                OnDidFail(MyApplication.instance
                    .getContext()
                    .getResources().getString(R.string.svr_unexpected));
            }
        }
    }

}
