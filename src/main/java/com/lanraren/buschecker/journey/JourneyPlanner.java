/*
 * Plans a journey for one DirectionsRequest and reports the outcome to registered listeners.
 * createRequest fills the request from the stored options, with a departure time of now and the
 * user's current location as origin. It then clears old results and picks which end the user edits
 * next. planJourney replaces any running fetcher and marks the planner as loading. The fetcher
 * calls back onJourneyPlanFetched or onJourneyPlanFailed; both clear the loading flag, and then
 * the planner notifies each listener. Both planJourney and updateActiveDirection use the request
 * as it is held, and createRequest is the only shown code that sets it.
 */
package com.lanraren.buschecker.journey;

import android.content.Context;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequestJourneyTimeModes;
import com.lanraren.buschecker.datamodel.v2.DirectionsResponse;
import com.lanraren.buschecker.datamodel.v2.Journey;
import com.lanraren.buschecker.providers.TransitJourneyPlanWebFetcher;
import com.lanraren.buschecker.providers.TransitJourneyPlanWebFetcherListener;
import com.lanraren.buschecker.providers.fat.FATTransitJourneyPlanWebFetcher;
import com.lanraren.buschecker.storage2.RequestOptionsStore;
import com.lanraren.buschecker.storage2.UserLocationTracker;

import java.util.ArrayList;
import java.util.Date;

public class JourneyPlanner implements TransitJourneyPlanWebFetcherListener {

    private static final String TAG = JourneyPlanner.class.getSimpleName();
    private Context context;
    private TransitJourneyPlanWebFetcher fetcher;
    private DirectionsRequest directionsRequest;
    private DirectionsResponse directionsResponse;
    private Journey journey;
    /**
     * Listeners are kept in the order they were added, and addListener never lets the same one
     * appear twice.
     */
    private ArrayList<JourneyPlannerListener> listeners = new ArrayList<>();
    /**
     * This is true from planJourney until a fetch callback arrives or the fetcher is cancelled.
     */
    private boolean loading;

    public JourneyPlanner(Context context) {
        this.context = context;
    }

    public Journey getJourney() {
        return journey;
    }

    public void setJourney(Journey journey) {
        this.journey = journey;
    }

    /**
     * Create a request based on the user's stored options and a journey-planning time of now, from their location
     */
    public void createRequest() {
        this.directionsRequest = new DirectionsRequest();
        // These options are the ones TransitSession.save writes back, so a user's choices carry
        // over to the next request.
        this.directionsRequest.options = RequestOptionsStore.load(context);
        this.directionsRequest.journeyTimeMode = DirectionsRequestJourneyTimeModes.DepartAfter;
        this.directionsRequest.setJourneyTime(new Date());
        directionsRequest.origin = UserLocationTracker.getInstance().getCurrentLocationPoint();

        // Clearing here stops a journey or response from an earlier request being shown with the
        // new one.
        clearResults();
        updateActiveDirection();
    }

    public void clearResults() {
        setJourney((Journey)null);
        setResponse((DirectionsResponse)null);
    }

    public boolean isLoading() {
        return loading;
    }

    public DirectionsRequest getRequest() {
        return this.directionsRequest;
    }

    public DirectionsResponse getResponse() {
        return this.directionsResponse;
    }

    public void setResponse(DirectionsResponse response) {
        this.directionsResponse = response;
    }

    public void addListener(JourneyPlannerListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(JourneyPlannerListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    /**
     * Use the available request data to plan a journey
     */
    public void planJourney() {
        startFetcher();
        // This is set after startFetcher because startFetcher calls cancelFetcher, which resets
        // loading to false.
        loading = true;
        this.fetcher.planJourney(getRequest());
    }

    public void stopPlanning() {
        cancelFetcher();
    }

    @Override
    public void onJourneyPlanFetched(TransitJourneyPlanWebFetcher sender, DirectionsResponse response) {
        loading = false;
        if (DebugFlags.enabled) Log.i(TAG, "Retrieved DirectionsResponse");

        // The response is stored before listeners are told, so they can read it through
        // getResponse. The selected journey is not changed here.
        setResponse(response);

        notifyPlanned();
    }

    @Override
    public void onJourneyPlanFailed(TransitJourneyPlanWebFetcher sender, String message) {
        loading = false;
        if (DebugFlags.enabled) Log.i(TAG, "Failed to retrieve DirectionsResponse");

        // On failure the previous response is kept as it was, and only the message goes to
        // listeners.
        notifyFailed(message);
    }

    private void cancelFetcher() {
        if (fetcher != null) {
            fetcher.cancel();
            // Unregistering means the cancelled fetcher can no longer call back into this planner.
            fetcher.removeTransitJourneyPlanWebFetcherListener(this);
            fetcher = null;
        }
        loading = false;
    }

    private void startFetcher() {
        cancelFetcher();
        // The fetcher is built with the application context, not the context passed to the
        // constructor.
        fetcher = new FATTransitJourneyPlanWebFetcher(MyApplication.instance.getContext());
        fetcher.addTransitJourneyPlanWebFetcherListener(this);
    }

    private void notifyPlanned() {
        // This loop walks the live list, so a listener must not add or remove listeners from
        // inside its callback.
        for(JourneyPlannerListener l : listeners) {
            l.onJourneyPlanned();
        }
    }

    private void notifyFailed(String message) {
        for(JourneyPlannerListener l : listeners) {
            l.onJourneyFailed(message);
        }
    }

    /**
     * Set their active type sensibly to accept most recent input depending on what inputs they have populated
     */
    public void updateActiveDirection() {
        // The effect is that origin is chosen whenever origin is missing, and destination is
        // chosen otherwise. For example, with an origin and no destination the choice is
        // destination, and with both set it is also destination. The request must already exist,
        // because every branch reads directionsRequest.
        if (directionsRequest.origin == null && directionsRequest.destination == null) {
            //no request points, select origin to enter
            directionsRequest.setActiveDirection(DirectionsRequest.ActiveDirection.origin);
        } else if (directionsRequest.origin == null) {
            //origin not specified
            directionsRequest.setActiveDirection(DirectionsRequest.ActiveDirection.origin);
        } else if (directionsRequest.destination == null) {
            //destination not specified
            directionsRequest.setActiveDirection(DirectionsRequest.ActiveDirection.destination);
        } else {
            //have both, so select the destination
                directionsRequest.setActiveDirection(DirectionsRequest.ActiveDirection.destination);
        }
    }
}
