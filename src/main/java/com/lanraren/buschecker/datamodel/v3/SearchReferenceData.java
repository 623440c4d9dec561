package com.lanraren.buschecker.datamodel.v3;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reference entities returned from a Search request.         */
public class SearchReferenceData implements Serializable {

    /**
     * Agencies referenced by agencyId in the route results.
     */
    public ArrayList<AgencyReference> agencies ;
}
