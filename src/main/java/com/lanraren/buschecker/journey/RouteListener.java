/*
 * Receives RouteFinder's search events: started, finished, then found, failed or error.
 */
package com.lanraren.buschecker.journey;

import com.lanraren.buschecker.datamodel.v2.DirectionsResponse;

public interface RouteListener {
    void onSearchStarted();

    void onRouteFound(DirectionsResponse response);

    void onRouteError(String title);

    void onSearchFinished();

    void onSearchFailed();
}
