/*
 * Callbacks through which BusStopsWebFetcher reports the stops found in a bounding box or an error
 * message.
 */
package com.lanraren.buschecker.providers;

import com.lanraren.buschecker.datamodel.v2.TransitStop;

import java.util.ArrayList;

public interface BusStopsWebFetcherListener
{
    void onStopsFetched(BusStopsWebFetcher fetcher, ArrayList<TransitStop> stops);
    void onStopsFailed(BusStopsWebFetcher fetcher, String errorMessage);
}
