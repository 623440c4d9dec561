package com.lanraren.buschecker.datamodel.v2;

/**
 * Live vehicle data; all fields are boxed so each may be absent.
 */
public class VehicleRTI {

	//Vehicle identifier
	public String vehicleID;
	
	//Additional optional vehicle info
	public String vehicleRegistrationCode;
	
	//Data
	public Double delayOffsetMinutes;
	/**
	 * Occupancy and capacity come separately and either may be null.
	 */
	public Integer vehicleOccupancyPassengers;
	public Integer vehicleCapacityTotalPassengers;
	public Boolean isCancelled;
	
	
	//A common key for where we got the data from
	public String agencyCode;
		
}
