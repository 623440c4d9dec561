/*
 * Stores an x/y pair behind the IXYPoint getters; SphericalMercatorProjection.ToMapPoint builds
 * these in 0–256 world units.
 */
package com.lanraren.buschecker.datamodel.v2.journeytracking;

public class FATMapPoint implements IXYPoint {
    double X;
    double Y;

    public FATMapPoint(double x, double y) {
        X = x;
        Y = y;
    }

    public double getX() {
        return X;
    }

    public double getY() {
        return Y;
    }
}
