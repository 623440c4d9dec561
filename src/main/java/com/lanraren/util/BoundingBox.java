/*
 * Holds four double coordinates for a box's west, east, north and south edges, each read through
 * its own getter.
 */
package com.lanraren.util;

public class BoundingBox {

    public double getWest() {
        return west;
    }

    public double getEast() {
        return east;
    }

    public double getNorth() {
        return north;
    }

    public double getSouth() {
        return south;
    }

    private double west, east, north, south;
}
