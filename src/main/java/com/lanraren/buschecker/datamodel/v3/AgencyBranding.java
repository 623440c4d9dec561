package com.lanraren.buschecker.datamodel.v3;

import java.io.Serializable;

/**
 * Bundle of branding details for an Agency.
 */
public class AgencyBranding implements Serializable {

    /**
     * Colours are kept as strings in the form the service supplies; each compliment pairs with its
     * main colour.
     */
    public String logoUrl;

    public String primaryColor;
    public String primaryColorCompliment;

    public String secondaryColor;
    public String secondaryColorCompliment;

}
