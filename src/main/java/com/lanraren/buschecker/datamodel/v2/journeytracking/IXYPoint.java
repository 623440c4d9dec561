/*
 * Planar coordinate contract shared by FATMapPoint and JourneyTrackingPoint.
 */
package com.lanraren.buschecker.datamodel.v2.journeytracking;

public interface IXYPoint {
    double getX();
    double getY();
}
