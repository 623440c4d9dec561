package com.lanraren.buschecker.datamodel.v2;

import java.util.ArrayList;

/**
 * A trip with its calendar and ordered stop calls.
 */
public class TransitTrip {

	//top level object which contains identifier(s), full list of calls for the trip
	public TransitTripInfo info;
	public TransitCalendar calendar;
	
	//Breakdown - per-stopID
	public ArrayList<TransitStopScheduledCall> stopCalls;
	
	
	//Encoded line of route
	public String polyline;
	
}
