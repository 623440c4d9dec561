/*
 * Callbacks for journey planning, delivering the directions response or a failure message with the
 * fetcher that produced it.
 */
package com.lanraren.buschecker.providers;

import com.lanraren.buschecker.datamodel.v2.DirectionsResponse;

public interface TransitJourneyPlanWebFetcherListener {

    void onJourneyPlanFetched(TransitJourneyPlanWebFetcher sender, DirectionsResponse directionsResponse);
    void onJourneyPlanFailed(TransitJourneyPlanWebFetcher sender, String message);
}
