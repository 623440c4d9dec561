/*
 * Base for fetchers that find transit stops inside a bounding box and broadcast either the stop
 * list or an error message to every registered listener.
 */
package com.lanraren.buschecker.providers;

import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.util.BoundingBox;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BusStopsWebFetcher {

	public abstract void getStopsInRect(BoundingBox boundingBox);
	
	/**
	 * Listeners are called in registration order. Adding or removing a listener from inside a
	 * callback makes the iterator throw ConcurrentModificationException.
	 */
	protected void OnDidFetchStops(ArrayList<TransitStop> results) {
		// Fire the event
        Iterator<BusStopsWebFetcherListener> i = subscribers.iterator();
        while (i.hasNext()) {
        	BusStopsWebFetcherListener listener = i.next();
            listener.onStopsFetched(this, results);
        }
    }

    protected void OnDidFail(String errorMessage)
    {
    	// Fire the event
    	Iterator<BusStopsWebFetcherListener> i = subscribers.iterator();
        while (i.hasNext()) {
        	BusStopsWebFetcherListener listener = i.next();
            listener.onStopsFailed(this, errorMessage);
        }
    }
    
    /**
     * The contains check keeps a listener from being registered twice, so each event reaches it
     * once.
     */
    public void addBusStopsWebFetcherListener(BusStopsWebFetcherListener listener) {
        if(!subscribers.contains(listener)){
            subscribers.add(listener);
        }
    }
    public void removeBusStopsWebFetcherListener(BusStopsWebFetcherListener listener) {
        if(subscribers.contains(listener)){
            subscribers.remove(listener);
        }
    }
    
    ArrayList<BusStopsWebFetcherListener> subscribers = new ArrayList<BusStopsWebFetcherListener>();
	
	public abstract void Cancel();
	
}
