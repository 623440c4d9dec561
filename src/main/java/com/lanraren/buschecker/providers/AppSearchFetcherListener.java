/*
 * Callbacks for an AppSearchFetcher; a result arrives with the query and location it was requested
 * for.
 */
package com.lanraren.buschecker.providers;

import android.location.Location;

import com.lanraren.buschecker.datamodel.v3.SearchResult;

public interface AppSearchFetcherListener {

    void onSearchResults(AppSearchFetcher sender, SearchResult result, String searchQuery, Location preferredLocation);
    void onSearchFailed(AppSearchFetcher sender, String message);
}
