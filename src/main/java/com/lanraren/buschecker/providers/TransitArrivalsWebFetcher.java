/*
 * Fetches arrivals at one stop. Subclasses implement getArrivalsForStop and Cancel and report
 * through OnDidFetchRealtimeInfo or OnDidFail, which call each listener in the order it was
 * registered.
 */
package com.lanraren.buschecker.providers;

import com.lanraren.buschecker.datamodel.v2.StopBoardResponse;
import com.lanraren.buschecker.datamodel.v2.TransitStop;

import java.util.ArrayList;

public abstract class TransitArrivalsWebFetcher {

    ArrayList<TransitArrivalsWebFetcherListener> subscribers = new ArrayList<TransitArrivalsWebFetcherListener>();
    /**
     * These public fields travel with the fetcher, which is passed back as sender, so a listener
     * can read them when a result or failure arrives.
     */
    public int tagInt;

    public TransitStop transitStop;
    public boolean isFirstFave;
    public boolean isLastFave;

    public abstract void getArrivalsForStop(TransitStop transitStop, boolean verboseLogging);

    protected void OnDidFetchRealtimeInfo(StopBoardResponse stopBoardResponse) {
        for (TransitArrivalsWebFetcherListener subscriber : subscribers) {
            subscriber.onArrivalsFetched(this, stopBoardResponse);
        }
    }

    protected void OnDidFail(String message) {
        for (TransitArrivalsWebFetcherListener subscriber : subscribers) {
            subscriber.onArrivalsFetchFailed(this, message);
        }
    }

    /**
     * Duplicate registrations are ignored, so each listener is called once per result.
     */
    public void addTransitArrivalsWebFetcherListener(TransitArrivalsWebFetcherListener listener) {
        if (!subscribers.contains(listener)) {
            subscribers.add(listener);
        }
    }

    public void removeTransitArrivalsWebFetcherListener(TransitArrivalsWebFetcherListener listener) {
        if (subscribers.contains(listener)) {
            subscribers.remove(listener);
        }
    }

    public abstract void Cancel();
}
