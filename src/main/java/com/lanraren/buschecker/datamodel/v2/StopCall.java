/*
 * Links one stop and agency to a trip, its route and the scheduled call times.
 */
package com.lanraren.buschecker.datamodel.v2;

public class StopCall
{
    public String stopCallID;
    public String stopID;
    public String agencyCode;
    public TransitTripInfo tripInfo;
    public TransitRouteInfo routeInfo;
    public TransitScheduledCall scheduledCall;
}
