package com.lanraren.buschecker.datamodel.v3;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of results from a Search query
 */
public class SearchResultGroup<T> implements Serializable {

    /**
     * Text to show when results is empty.
     */
    public String noDataLabel ;

    public ArrayList<T> results ;
}
