package com.lanraren.buschecker.datamodel.v3;

import java.util.ArrayList;

/**
 * Represents a collection of other objects. 
 */
public class Collection<T> {

    /**
     * Left null unless it is filled or deserialized.
     */
    public ArrayList<T> items ;
}
