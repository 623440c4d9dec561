package com.lanraren.buschecker.datamodel.v2;

/**
 * One route serving a stop, with the typical trip details seen there.
 */
public class TransitStopRouteHint {

	public TransitRouteInfo routeInfo;
	
	//Typical trip details for this route at the stop
	public String typicalTripOrigin;
	public String typicalTripDirection;
	public String typicalTripHeadsign;
	/**
	 * Boolean so that null can mean unknown.
	 */
	public Boolean typicalTripIsWheelchairAccessible;
	
	
	public TransitStopRouteHint() {
	}
	public TransitStopRouteHint(TransitRouteInfo routeInfo) {
		this.routeInfo = routeInfo;
	}
}
