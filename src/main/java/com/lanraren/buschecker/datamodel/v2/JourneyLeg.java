/*
 * Holds one leg of a journey: its vehicle type, times, distance, duration, an encoded polyline and
 * the IDs of its origin and destination place points. The transient PlacePoint references stay
 * null until fixupReferences resolves the IDs against a list of loaded points, and
 * getAllPlacePoints and getPlacePointFromID only see points resolved that way. getPath turns the
 * polyline into a JourneyLegPath on first use and keeps it. The stop-call methods return false or
 * null here so that subclasses can supply stop data.
 */
package com.lanraren.buschecker.datamodel.v2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JourneyLeg {
    private static final String LOG_TAG = JourneyLeg.class.getSimpleName();

    public VehicleTypes vehicleType;

    public Date arrivalTime;
    public Date departureTime;
    public String originPlacePointID;
    /**
     * Filled only by fixupReferences from originPlacePointID; as a transient field it is not
     * carried through Gson serialisation.
     */
    public transient PlacePoint originPlacePoint;
    public String destinationPlacePointID;
    public transient PlacePoint destinationPlacePoint;

    public Long distance;
    public Long duration;
    public String polyline;
    /**
     * Built from polyline on the first getPath call and reused after that.
     */
    private transient JourneyLegPath mPath;

    public String summaryHTML;

    // for tracking progress along this leg
    public transient float legStart;
    public transient float lineStart;
    public transient float lineLength;



    /**
     * Call this after loading, before any method that reads originPlacePoint or
     * destinationPlacePoint; otherwise those methods behave as if the points were absent.
     */
    public void fixupReferences(List<PlacePoint> referencedItems){
        originPlacePoint = Journey.findPlacePoint(originPlacePointID, referencedItems);
        destinationPlacePoint = Journey.findPlacePoint(destinationPlacePointID, referencedItems);
    }

    public void calculateStopCallTimes(Date baseDate) {
        // noop in base class
    }

    // noop in base class
    public boolean hasStopCalls() { return false; }

    // noop in base class
    public PlacePoint getDeparturePlacePoint(){ return null; }

    // noop in base class
    public TransitStopScheduledCall getStopScheduledCallForProgress(float progress){  return null; }

    public JourneyLegPath getPath(){
        if (mPath == null){
            mPath = new JourneyLegPath(polyline);
        }
        return mPath;
    }

    /**
     * The Walk colour is the fallback in two cases: when vehicleType is null, and when its
     * getColor returns null.
     */
    public int getLineColor(Context context)
    {
        Integer result = null;

        if (vehicleType != null){
            result = vehicleType.getColor(context);
        }

        if (result == null){
            result = VehicleTypes.Walk.getColor(context);
        }

        return  result;
    }

    /**
     * Returns zero, one or two points, origin before destination, and skips any reference that is
     * still unresolved.
     */
    public List<PlacePoint> getAllPlacePoints() {
        ArrayList<PlacePoint> allPlacePoints = new ArrayList<>(2);

        if (originPlacePoint != null) {
            allPlacePoints.add(originPlacePoint);
        }

        if (destinationPlacePoint != null) {
            allPlacePoints.add(destinationPlacePoint);
        }

        return allPlacePoints;
    }

    public PlacePoint getPlacePointFromID(String primaryCode) {

        PlacePoint finalPlacePoint = null;

        // A null or empty code never matches. The origin is checked first, so if both ends share a
        // code, the origin is returned.
        if (!TextUtils.isEmpty(primaryCode)) {
            if ((originPlacePoint != null) && (primaryCode.equals(originPlacePoint.primaryCode))) {
                finalPlacePoint = originPlacePoint;
            } else if ((destinationPlacePoint != null) && (primaryCode.equals(destinationPlacePoint.primaryCode))) {
                finalPlacePoint = destinationPlacePoint;
            }
        }

        return finalPlacePoint;
    }
}
