/*
 * Plain Serializable record of one route search hit: route and agency IDs, name, description,
 * colour pair, centre GeoLocation and icon URL.
 */
package com.lanraren.buschecker.datamodel.v3;

import java.io.Serializable;

/**
 * represents one result from a Route Search query
 */
public class RouteSearchResult implements Serializable {

    public String routeId ;
    public String agencyId ;
    public String name ;
    public String routeDescription ;
    public String  routeColor ;
    public String  routeColorCompliment ;
    public GeoLocation centerPoint ;
    public String iconUrl;
}
