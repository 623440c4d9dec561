package com.lanraren.buschecker.datamodel.v2;

/**
 * A latitude and longitude; the field names are also the JSON names.
 */
public class GeoPoint {

	public double lat;
	public double lng;

	public GeoPoint() {
	}

	public GeoPoint(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}
}
