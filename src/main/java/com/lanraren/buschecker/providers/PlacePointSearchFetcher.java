/*
 * Searches for place points near a position. Subclasses implement getSearchResults and report
 * through onDidFetchPlacePointList or onDidFail, which call each listener in the order it was
 * registered. Cancellation is only a flag for subclasses to check.
 */
package com.lanraren.buschecker.providers;

import android.content.Context;

import com.lanraren.buschecker.datamodel.v2.PlacePointList;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public abstract class PlacePointSearchFetcher {

    final protected Context mContext;
    protected boolean mCancelled;
    ArrayList<PlacePointSearchListener> mSubscribers = new ArrayList<> ();

    public PlacePointSearchFetcher(Context context) {
        this.mContext = context;
    }

    /**
     * Only sets mCancelled; nothing here stops work in progress or skips notification, and the
     * flag is never cleared.
     */
    public void cancel() {
        mCancelled = true;
    }

    public abstract void getSearchResults(String query, LatLng nearlyLatLng);

    protected void onDidFetchPlacePointList(PlacePointList response) {
        for (PlacePointSearchListener subscriber : mSubscribers) {
            subscriber.onPlacePointListFetched(this, response);
        }
    }

    protected void onDidFail(String message) {
        for (PlacePointSearchListener subscriber : mSubscribers) {
            subscriber.onPlacePointSearchFailed(this, message);
        }
    }

    /**
     * Duplicate registrations are ignored.
     */
    public void addPlacePointSearchWebFetcherListener(PlacePointSearchListener listener) {
        if (!mSubscribers.contains(listener)) {
            mSubscribers.add(listener);
        }
    }

    public void removePlacePointSearchWebFetcherListener(PlacePointSearchListener listener) {
        if (mSubscribers.contains(listener)) {
            mSubscribers.remove(listener);
        }
    }
}
