/*
 * Callbacks through which a BusRouteSummariesWebFetcher delivers a list of stop route hints or a
 * failure message.
 */
package com.lanraren.buschecker.providers;

import com.lanraren.buschecker.datamodel.v2.TransitStopRouteHint;

import java.util.ArrayList;

public interface RouteHintsFetcherListener {

    void onRouteHintsFetched(BusRouteSummariesWebFetcher sender, ArrayList<TransitStopRouteHint> routeHints);

    void onRouteHintsFailed(BusRouteSummariesWebFetcher sender, String message);
}
