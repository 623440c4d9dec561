package com.lanraren.buschecker.datamodel.v2;

import java.util.ArrayList;

/**
 * Journey planner options sent inside a DirectionsRequest and kept in preferences as JSON.
 */
public class DirectionsRequestOptions {

	public ArrayList<VehicleTypes> acceptableVehicleTypes;

	/**
	 * Null means the number of legs is not limited.
	 */
	public Integer maximumLegs;

	/**
	 * Walking speed in km/h.
	 */
	public double walkSpeed;

	public Integer maximumWalkingDistanceMetres;

	public Boolean accessibilityNoStairs;

	public double getWalkingDistanceKm() {
		return (maximumWalkingDistanceMetres != null) ? maximumWalkingDistanceMetres / 1000d : 0d;
	}

	public void setWalkingDistanceKm(double km) {
		maximumWalkingDistanceMetres = (int) Math.round(km * 1000d);
	}

	/**
	 * Null leaves the accessibility options out of the request.
	 */
	public void setAllAccessibilityOptions(Boolean value) {
		accessibilityNoStairs = value;
	}
}
