/*
 * Callback contract through which BusRouteSummaryWebFetcher hands route results or an error
 * message to its subscribers.
 */
package com.lanraren.buschecker.providers;

import com.lanraren.buschecker.datamodel.v2.TransitRouteInfo;

import java.util.List;

public interface BusRouteSummaryWebFetcherListener
{



    void onFetchSucceeded(BusRouteSummaryWebFetcher fetcher, List<TransitRouteInfo> summaries);
    void onFetchFailed(BusRouteSummaryWebFetcher fetcher, String errorMessage);

}
