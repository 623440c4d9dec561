package com.lanraren.buschecker.journey;

import android.text.TextUtils;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.DirectionsResponse;
import com.lanraren.buschecker.datamodel.v2.Journey;
import com.lanraren.buschecker.datamodel.v2.JourneyLeg;
import com.lanraren.buschecker.datamodel.v2.TransitJourneyLeg;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.providers.BusRouteWebFetcher;
import com.lanraren.buschecker.providers.BusRouteWebFetcherListener;

import java.util.ArrayList;
import java.util.Date;

/**
 * Fetches bus routes by route ID, token or line, then picks one journey from the response using the
 * stop or stop ID given.
 */
public class RouteFinder implements BusRouteWebFetcherListener {

    private TransitStop stop;
    private String stopID;
    private BusRouteWebFetcher fetcher;
    private DirectionsResponse response;

    private Journey journey;

    private ArrayList<RouteListener> listeners = new ArrayList<>();

    boolean searching;

    public DirectionsResponse getResponse() {
        return response;
    }

    public void setResponse(DirectionsResponse response) {
        this.response = response;
    }

    public Journey getJourney() {
        return journey;
    }

    public void setJourney(Journey journey) {
        this.journey = journey;
    }

    public RouteFinder() {
        stop = null;
        stopID = null;
    }

    /**
     * Use a new route search using the given parameters
     */
    public void findRouteById(String routeID, TransitStop originStop) {
        // Empty IDs are ignored and leave any pending search running.
        if (!TextUtils.isEmpty(routeID)) {
            cancelPending();

            this.stop = originStop;
            // Only a stop is kept as match criteria; the stop ID is cleared so the wrong matcher
            // is not used.
            this.stopID = null;

            fetchRouteById(routeID);
        }
    }

    void fetchRouteById(String routeID) {
        notifySearchStarted();

        createFetcher();
        searching = true;
        fetcher.getRouteByID(routeID);
    }

    /**
     * Use a new route search using the given parameters
     */
    public void findRouteByToken(String token, TransitStop originStop) {
        if (!TextUtils.isEmpty(token)) {
            cancelPending();

            this.stop = originStop;
            this.stopID = null;

            fetchRouteByToken(token);
        }
    }

    void fetchRouteByToken(String token) {
        notifySearchStarted();

        createFetcher();
        searching = true;
        fetcher.getRouteByToken(token);
    }

    /**
     * Use a new route search using the given parameters
     */
    public void findRouteByLine(String lineName, String stopID, Date searchTime, Date searchEndTime) {
        if (!TextUtils.isEmpty(lineName) && !TextUtils.isEmpty(stopID)) {
            cancelPending();

            // The stop ID becomes the criterion and the stop is cleared.
            this.stop = null;
            this.stopID = stopID;

            fetchRouteByLine(lineName, stopID, searchTime, searchEndTime);
        }
    }

    void fetchRouteByLine(String lineName, String stopID, Date searchTime, Date searchEndTime) {
        notifySearchStarted();

        createFetcher();
        searching = true;
        fetcher.getRouteByLineNameAndStopID(lineName, stopID, searchTime, searchEndTime);
    }

    /**
     * The fetcher is dropped only while a search is marked as running; afterwards the old fetcher
     * stays attached until createFetcher replaces it.
     */
    void cancelPending() {
        if (searching) {
            cancelFetcher();
            searching = false;
        }
    }

    void cancelFetcher() {
        if (this.fetcher != null) {
            this.fetcher.Cancel();
            this.fetcher.removeBusRouteWebFetcherListener(this);
            this.fetcher = null;
        }
    }

    void createFetcher() {
        // createFetcher does not detach the previous fetcher, so callers cancel first.
        this.fetcher = MyApplication.instance.getDataProvider().getNewBusRouteWebFetcher();
        this.fetcher.addBusRouteWebFetcherListener(this);
    }

    @Override
    public void onRouteFetched(Object sender, DirectionsResponse response) {
        notifySearchFinished();

        handleResponse(response);
    }

    void handleResponse(DirectionsResponse response) {
        this.response = response;
        // selectJourney returns true when the result is ambiguous, so an ambiguous result reports
        // "found" and a clear match or empty response reports "failed".
        if (selectJourney(response)) {
            notifyRouteFound(response);
        } else {
            notifySearchFailed();
        }
    }

    @Override
    public void onRouteFailed(Object sender, String title, String message) {
        notifySearchFinished();
        notifyRouteError(title);
    }



    /**
     * Selects a journey from the response; returns true when several journeys came back
     * and none could be matched to the search (or no search criteria were set)
     */
    boolean selectJourney(DirectionsResponse response) {
        boolean ambiguous = false;
        journey = null;
        // No journeys leaves journey null and returns false.
        if (response.getNumberOfJourneys() == 1) {
            journey = response.journeys.get(0);
        } else if (response.getNumberOfJourneys() > 1) {
            //multiple journeys available
            //select the one that best matches the given params
            if (stop != null) {
                journey = findJourneyByStop(response, stop);
                ambiguous = journey == null;
            } else if (stopID != null) {
                // A journey matches when its transit leg reports that stop ID.
                journey = findJourneyByStopId(response, stopID);
                ambiguous = journey == null;
            } else {
                // With no criteria the first journey is used but still marked ambiguous.
                journey = response.journeys.get(0);
                ambiguous = true;
            }
        }
        return ambiguous;
    }

    /**
     * Non-transit legs are skipped; if several journeys match, the last one in the response is
     * returned.
     */
    private Journey findJourneyByStop(DirectionsResponse response, TransitStop stopCode) {
        Journey rv = null;
        if (response.journeys != null) {
            for (Journey journey : response.journeys) {
                if (journey.legs != null) {
                    boolean hasMatch = false;
                    for(JourneyLeg leg : journey.legs) {
                        if (leg instanceof TransitJourneyLeg) {
                            TransitJourneyLeg transitLeg = (TransitJourneyLeg)leg;
                            if (transitLeg.containsStop(stopCode)) {
                                hasMatch = true;
                                break;
                            }
                        }
                    }
                    if (hasMatch) {
                        //contains the stop, so select this journey (the last match wins)
                        rv = journey;
                    }
                }
            }
        }
        return rv;
    }

    private Journey findJourneyByStopId(DirectionsResponse response, String stopCode) {
        Journey rv = null;
        if (response.journeys != null) {
            for (Journey journey : response.journeys) {
                if (journey.legs != null) {
                    boolean hasMatch = false;
                    for(JourneyLeg leg : journey.legs) {
                        if (leg instanceof TransitJourneyLeg) {
                            TransitJourneyLeg transitLeg = (TransitJourneyLeg)leg;
                            if (transitLeg.containsStopID(stopCode)) {
                                hasMatch = true;
                                break;
                            }
                        }
                    }
                    if (hasMatch) {
                        //contains the stop ID, so select this journey (the last match wins)
                        rv = journey;
                    }
                }
            }
        }
        return rv;
    }

    /**
     * Only journeys with a single transit leg are listed, in response order, so indexes line up
     * with selectJourneyByIndex.
     */
    public String[] getDirections() {
        ArrayList<String> filters = new ArrayList<>();
        DirectionsResponse response = getResponse();
        if (response != null && response.journeys != null) {
            for (Journey journey : response.journeys) {
                if (journey.hasOnlySingleLegOfTypeTransitJourneyLeg()) {
                    TransitJourneyLeg leg = (TransitJourneyLeg)journey.legs.get(0);
                    filters.add(leg.getDirection());
                }
            }
        }
        return filters.toArray(new String[filters.size()]);
    }

    /**
     * Select the journey at the given index among the single-leg transit journeys
     * @param index
     */
    public void selectJourneyByIndex(int index) {
        DirectionsResponse response = getResponse();
        if (response != null && response.journeys != null) {
            int count = 0;
            for (Journey journey : response.journeys) {
                if (journey.hasOnlySingleLegOfTypeTransitJourneyLeg()) {
                    // Index counts only single-leg transit journeys. An out-of-range index leaves
                    // the current journey unchanged.
                    if (count++ == index) {
                        setJourney(journey);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Select the next journey from the familiar "single leg" journeys for line data based on the current journey and assign it
     */
    public void selectNextJourney() {
        Journey currentJourney = getJourney();
        DirectionsResponse response = getResponse();
        if (response != null && response.journeys != null) {
            Journey first = null;
            Journey next = null;
            boolean passedCurrent = false;
            for (Journey journey : response.journeys) {
                // Picks the single-leg transit journey after the current one, wrapping to the
                // first, so repeated calls cycle through all such journeys.
                if (journey.hasOnlySingleLegOfTypeTransitJourneyLeg()) {
                    if (first == null) {
                        first = journey;
                    }
                    if (passedCurrent) {
                        next = journey;
                        break;
                    }
                    if (currentJourney == journey) {
                        passedCurrent = true;
                    }
                }
            }
            if (next == null) {
                next = first;
            }
            if (next != null) {
                setJourney(next);
            }
        }
    }

    private void notifySearchStarted() {
        searching = true;
        for (RouteListener l : listeners) {
            l.onSearchStarted();
        }
    }

    private void notifySearchFinished() {
        searching = false;
        for (RouteListener l : listeners) {
            l.onSearchFinished();
        }
    }

    private void notifySearchFailed() {
        for (RouteListener l : listeners) {
            l.onSearchFailed();
        }
    }

    private void notifyRouteFound(DirectionsResponse response) {
        for (RouteListener l : listeners) {
            l.onRouteFound(response);
        }
    }

    private void notifyRouteError(String message) {
        for (RouteListener l : listeners) {
            l.onRouteError(message);
        }
    }

    public void addListener(RouteListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(RouteListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

}
