/*
 * Base for fetchers that load one route's directions by token, by identifier, or by line name and
 * stop over a time window. The outcome is broadcast to registered listeners, and duplicate
 * registrations are ignored.
 */
package com.lanraren.buschecker.providers;

import com.lanraren.buschecker.datamodel.v2.DirectionsResponse;

import java.util.ArrayList;
import java.util.Date;

public abstract class BusRouteWebFetcher {
    /**
     * Sent as the inputParams of every failure callback, so it is null unless a subclass sets it.
     */
    protected String routeName;
    protected void OnDidFetchRoute(DirectionsResponse response)
    {
    	// Fire the event
        for (BusRouteWebFetcherListener listener : subscribers) {
            listener.onRouteFetched(this, response);
        }
    }

    protected void OnDidFail(String errorMessage)
    {
        // Fire the event
        for (BusRouteWebFetcherListener listener : subscribers) {
            listener.onRouteFailed(this, errorMessage, this.routeName);
        }
    }

    protected ArrayList<BusRouteWebFetcherListener> subscribers = new ArrayList<BusRouteWebFetcherListener>();

    /**
     * Left for subclasses to set and check; nothing in this class reads it.
     */
    protected boolean cancelled = false;

    public abstract void Cancel();

    public abstract void getRouteByToken(String token);
    public abstract void getRouteByID(String identifier);
    public abstract void getRouteByLineNameAndStopID(String lineName, String stopId, Date when, Date until);

    public void addBusRouteWebFetcherListener(BusRouteWebFetcherListener listener) {
        if(!subscribers.contains(listener)){
            subscribers.add(listener);
        }
    }
    public void removeBusRouteWebFetcherListener(BusRouteWebFetcherListener listener) {
        if(subscribers.contains(listener)){
            subscribers.remove(listener);
        }
    }
}
