/*
 * Extends StopCall with live data: platform, expected arrival and departure as Long values, a
 * display format, a cancellation flag, distance in metres and vehicle real-time info.
 */
package com.lanraren.buschecker.datamodel.v2;

public class MonitoredStopCall extends StopCall {

	public String platform;

	public Long expectedArrivalTime;
	public Long expectedDepartureTime;

    public int masterDisplayFormat;

    public boolean isCancelled;

	public Integer distanceMetres;
	
	public VehicleRTI vehicleRTI;
}
