package com.lanraren.buschecker.datamodel.v3;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents summary information about an Agency, suitable for incorporating in other data object
 */
public class Agency implements Serializable {

    public String importSource;

    public String agencyId;

    public String name;

    public AgencyBranding branding;

    public String displayName;

    public String marketingDescription;

    public String operatingAreaName;

    public String  timeZone ;
    public String  language ;
    public String  region ;

    /**
     * Ways of contacting the agency; may be null when none were supplied.
     */
    public ArrayList<AgencyPresence>  presences ;

}
