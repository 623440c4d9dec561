package com.lanraren.buschecker.datamodel.v2.journeytracking;

/**
 * used as the result type for snapping a raw lat/lng point to a raw path.
 */
public class SnapResult {
    /**
     * The position on the path that the raw point was snapped to, in projected map units.
     */
    public FATMapPoint snappedPoint;

    // when the segment where the point snapped to is identified,
    // this field describes the proportion of distance along the segment where the point snapped.
    public Double fractionBetweenAdjacentPoints;

    /**
     * If the point was snapped to a segment on the path, these fields indicate the start and end points of that segment.
     * Either may be null.
     */
    public Integer adjacentNextPointPathIndex;
    public Integer adjacentPreviousPointPathIndex;


    /**
     * Shifts only the indices that are present, e.g. previous 2 and next 3 with offset 10 become
     * 12 and 13; null stays null.
     */
    public void offsetPointIndices(int offset) {
        if (adjacentPreviousPointPathIndex != null) {
            adjacentPreviousPointPathIndex += offset;
        }

        if (adjacentNextPointPathIndex != null) {
            adjacentNextPointPathIndex += offset;
        }
    }
}
