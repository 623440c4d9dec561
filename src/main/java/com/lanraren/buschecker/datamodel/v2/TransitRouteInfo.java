package com.lanraren.buschecker.datamodel.v2;

import com.lanraren.buschecker.datamodel.v3.AgencyBranding;
import com.google.android.gms.maps.model.LatLng;

/**
 * A route as the server describes it; also stored as JSON inside route hints.
 */
public class TransitRouteInfo {

	public String routeID;
	public String lineName;
	public String routeDescription;
	public String lineColor;
	public String lineTextColor;
	public String operatorName;

	public AgencyBranding branding;

	public GeoPoint centrePoint;

	/**
	 * Null when the server sent no centre point.
	 */
	public LatLng getCentrePoint() {
		return (centrePoint != null) ? new LatLng(centrePoint.lat, centrePoint.lng) : null;
	}

	/**
	 * The label shown in the route chooser.
	 */
	@Override
	public String toString() {
		return (routeDescription != null) ? lineName + " " + routeDescription : lineName;
	}
}
