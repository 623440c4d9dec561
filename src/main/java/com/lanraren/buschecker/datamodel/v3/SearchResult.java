package com.lanraren.buschecker.datamodel.v3;

import java.io.Serializable;

/**
 * Represents the results from a Search request
 */
public class SearchResult implements Serializable {

    /**
     * Either group may be null or empty; each one carries its own label for showing when it has no
     * data.
     */
    public SearchResultGroup<RouteSearchResult> routeSearchResults ;
    public SearchResultGroup<PlaceSearchResult> placeSearchResults ;

    /// any reference entities (currently only Agency details) will be listed here
    public SearchReferenceData referenceData ;

    /// Attribution text and image to display to the user for the data in these results.
    public String attributionText ;
    public String attributionImageUrl ;
}
