/*
 * Holds the scheduled arrival and departure times of one call as Dates.
 */
package com.lanraren.buschecker.datamodel.v2;

import java.util.Date;

public class TransitScheduledCall
{
    public Date scheduledArrivalTime;
    public Date scheduledDepartureTime;
}
