package com.lanraren.buschecker.datamodel.v3;

import java.io.Serializable;

/**
 * A location in terms of degrees of longitude and latitude. 
 */
public class GeoLocation implements Serializable {
    /**
     * Both are in degrees; a default of 0,0 cannot be told apart from a missing value.
     */
    public double lat ;
    public double lng ;

}
