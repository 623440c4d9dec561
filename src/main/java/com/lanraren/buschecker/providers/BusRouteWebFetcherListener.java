/*
 * Receives a fetched route or, on failure, the error message plus the fetcher's routeName as
 * inputParams.
 */
package com.lanraren.buschecker.providers;

import com.lanraren.buschecker.datamodel.v2.DirectionsResponse;

public interface BusRouteWebFetcherListener{
    void onRouteFetched(Object source, DirectionsResponse route);
    void onRouteFailed(Object source, String errorMessage, String inputParams);
}
