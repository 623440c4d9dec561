/*
 * Callbacks for arrivals fetches, delivering the stop board response or a failure message along
 * with the fetcher.
 */
package com.lanraren.buschecker.providers;

import com.lanraren.buschecker.datamodel.v2.StopBoardResponse;

public interface TransitArrivalsWebFetcherListener {

    void onArrivalsFetched(TransitArrivalsWebFetcher sender, StopBoardResponse stopBoardResponse);
    void onArrivalsFetchFailed(TransitArrivalsWebFetcher sender, String message);
}
