/*
 * Adds a display name to GeoPoint's latitude and longitude. The no-argument constructor leaves
 * name null.
 */
package com.lanraren.buschecker.datamodel.v2;

public class NamedGeoPoint extends GeoPoint {

	public String name;
	
	public NamedGeoPoint(){
		super();
	}
	
	public NamedGeoPoint(String name, double lat, double lng){
		super(lat, lng);	
		this.name = name;
	}

}
