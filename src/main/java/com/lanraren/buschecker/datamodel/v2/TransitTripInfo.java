package com.lanraren.buschecker.datamodel.v2;

/**
 * Identifying and descriptive fields for one trip; boxed fields may be null when unknown.
 */
public class TransitTripInfo {

	//Trip identifier
	public String tripID;

	//Describes a direction
	public Integer directionID;
	public String directionName;
	public String originName;
	public String headsign;
	
	//Wheelchair accessibility of the vehicle
	public Boolean isWheelchairAccessible;
	
	//Vehicle identifier
	public String vehicleID;
	
	//A common key for where we got the data from
	public String agencyCode;
		
}
