/*
 * Plans journeys through a subclass. Subclasses implement planJourney for a DirectionsRequest and
 * report through onDidFetchJourneyPlan or onDidFailJourneyPlan, which call each listener in the
 * order it was registered. The subscriber list is protected, so subclasses can reach it directly.
 */
package com.lanraren.buschecker.providers;

import android.content.Context;

import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;
import com.lanraren.buschecker.datamodel.v2.DirectionsResponse;

import java.util.ArrayList;

public abstract class TransitJourneyPlanWebFetcher {

    protected Context mContext;
    protected boolean mCancelled;

    protected ArrayList<TransitJourneyPlanWebFetcherListener> mSubscribers = new ArrayList<TransitJourneyPlanWebFetcherListener>();

    public TransitJourneyPlanWebFetcher(Context context) {
        this.mContext = context;
    }

    /**
     * Only records the request in mCancelled; subclasses decide whether to stop or stay silent,
     * and the flag is never reset.
     */
    public void cancel() {
        mCancelled = true;
    }

    public abstract void planJourney(DirectionsRequest request);

    protected void onDidFetchJourneyPlan(DirectionsResponse response) {
        for (TransitJourneyPlanWebFetcherListener subscriber : mSubscribers) {
            subscriber.onJourneyPlanFetched(this, response);
        }
    }

    protected void onDidFailJourneyPlan(String message) {
        for (TransitJourneyPlanWebFetcherListener subscriber : mSubscribers) {
            subscriber.onJourneyPlanFailed(this, message);
        }
    }

    /**
     * Duplicate registrations are ignored.
     */
    public void addTransitJourneyPlanWebFetcherListener(TransitJourneyPlanWebFetcherListener listener) {
        if (!mSubscribers.contains(listener)) {
            mSubscribers.add(listener);
        }
    }

    public void removeTransitJourneyPlanWebFetcherListener(TransitJourneyPlanWebFetcherListener listener) {
        if (mSubscribers.contains(listener)) {
            mSubscribers.remove(listener);
        }
    }
}
