/*
 * Runs search requests through a subclass. getResults hands the query and preferred location
 * straight to the subclass's fetchResults. The subclass reports back through OnDidFetchResults or
 * OnDidFail, which call each registered listener in the order it was added. The query and location
 * go back to listeners together with each result.
 */
package com.lanraren.buschecker.providers;

import android.content.Context;
import android.location.Location;

import com.lanraren.buschecker.datamodel.v3.SearchResult;

import java.util.ArrayList;

public abstract class AppSearchFetcher {

    private static final String LOG_TAG = AppSearchFetcher.class.getSimpleName();
    protected Context context;
    boolean useCache;
    int cacheHoursValidity;
    String cacheCode;

    final int MS_PER_HOUR = 60 * 60 * 1000;
    ArrayList<AppSearchFetcherListener> subscribers = new ArrayList<AppSearchFetcherListener>();

    public AppSearchFetcher(Context context, boolean useCache, int cacheHoursValidity, String cacheCode) {
        this.context = context;
        this.useCache = useCache;
        this.cacheCode = cacheCode;
        this.cacheHoursValidity = cacheHoursValidity;
    }

    /**
     * No cache is consulted here, so every call reaches fetchResults.
     */
    public void getResults(String searchQuery, Location preferredLocation) {
        fetchResults(searchQuery, preferredLocation);
    }

    protected abstract void fetchResults(String searchQuery, Location preferredLocation);

    protected void OnDidFetchResults(SearchResult result, String searchQuery, Location preferredLocation) {
        for (AppSearchFetcherListener subscriber : subscribers) {
            subscriber.onSearchResults(this, result, searchQuery, preferredLocation);
        }
    }

    protected void OnDidFail(String message) {
        for (AppSearchFetcherListener subscriber : subscribers) {
            subscriber.onSearchFailed(this, message);
        }
    }

    /**
     * Duplicate registrations are ignored, so a listener hears each result once.
     */
    public void addAppSearchFetcherListener(AppSearchFetcherListener listener) {
        if (!subscribers.contains(listener)) {
            subscribers.add(listener);
        }
    }

    public void removeAppSearchFetcherListener(AppSearchFetcherListener listener) {
        if (subscribers.contains(listener)) {
            subscribers.remove(listener);
        }
    }

    public abstract void Cancel();
}
