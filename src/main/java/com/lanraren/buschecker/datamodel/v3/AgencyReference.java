package com.lanraren.buschecker.datamodel.v3;

import java.io.Serializable;

/**
 * Information about an agency, sufficient to display it.         */
public class AgencyReference implements Serializable {
    /// Contains enough fields for an Agency object to be re-created
    /// with partial (or no) data.

    public String agencyId ;

    /**
     * Any field may be missing, since only partial agency data may be supplied.
     */
    public String name ;

    public AgencyBranding branding;

    public String displayName ;
}
