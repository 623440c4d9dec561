/*
 * Compares doubles within an inclusive absolute tolerance. With the default 0.000001, 1.0 and
 * 1.0000005 are equal, but 1.0 and 1.00001 are not.
 */
package com.lanraren.buschecker.markers;

public class DoubleComparer {

    /**
     * Uses 0.000001 as the default accuracy
     */
    public static boolean approximatelyEqual(double d1, double d2) {
        return approximatelyEqual(d1, d2, 0.000001);
    }

    public static boolean approximatelyEqual(double d1, double d2, double epsilon) {
        return java.lang.Math.abs(d1-d2) <= epsilon;
    }
}
