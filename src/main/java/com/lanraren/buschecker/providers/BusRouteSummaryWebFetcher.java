/*
 * Base for fetchers that look up route details near a stop and report them to listeners,
 * optionally trimming the results to the configured coverage areas. Subclasses implement
 * getBusRouteSummary and Cancel, and they report through FilterThenNotifyDidFetchItems or
 * OnDidFail.
 */
package com.lanraren.buschecker.providers;

import android.location.Location;

import com.lanraren.buschecker.config.RemoteSettingsManager;
import com.lanraren.buschecker.datamodel.v2.TransitRouteInfo;
import com.lanraren.mapping.GeoJsonHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BusRouteSummaryWebFetcher {

    /**
     * This field acts only as an on/off switch. When it is non-null, results are checked against
     * the coverage areas from the remote settings; the provider object itself is never consulted.
     */
    public TransitDataProvider filterResultsToProviderArea = null;
    protected void FilterThenNotifyDidFetchItems(List<TransitRouteInfo> routes)
    {
        OnDidFetchItems(filterForProviderUsingResults(routes));
    }

    protected void OnDidFetchItems(List<TransitRouteInfo> results) {
        // Fire the event
        for (BusRouteSummaryWebFetcherListener listener : subscribers) {
            listener.onFetchSucceeded(this, results);
        }
    }

    protected void OnDidFail(String errorMessage) {
        // Fire the event
        for (BusRouteSummaryWebFetcherListener listener : subscribers) {
            listener.onFetchFailed(this, errorMessage);
        }
    }

    public void addBusRouteSummaryWebFetcherListener(BusRouteSummaryWebFetcherListener listener) {
        if(!subscribers.contains(listener)){
            subscribers.add(listener);
        }
    }
    public void removeBusRouteSummaryWebFetcherListener(BusRouteSummaryWebFetcherListener listener) {
        if(subscribers.contains(listener)){
            subscribers.remove(listener);
        }
    }

    ArrayList<BusRouteSummaryWebFetcherListener> subscribers = new ArrayList<BusRouteSummaryWebFetcherListener>();

    public abstract void getBusRouteSummary(Location location, String stopId, String lineName);

    public abstract void Cancel();

    /**
     * Keeps only the routes whose centre point lies inside a coverage area, in their original
     * order, and results must be non-null when filtering is on. With filtering off, the same list
     * is returned unchanged.
     */
    private List<TransitRouteInfo> filterForProviderUsingResults(List<TransitRouteInfo> results) {
        if(filterResultsToProviderArea != null)
        {
            List<TransitRouteInfo> filteredResults = new ArrayList<TransitRouteInfo>(results.size());
            for (TransitRouteInfo result : results) {
                if(!GeoJsonHelper.containsPoint(RemoteSettingsManager.getInstance().getSettings2().getCoverageAreas(), result.getCentrePoint()))
                    continue;

                filteredResults.add(result);
            }
            return filteredResults;
        }
        return results;
    }
}
