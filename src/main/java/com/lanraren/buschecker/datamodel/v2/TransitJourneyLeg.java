package com.lanraren.buschecker.datamodel.v2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * A leg ridden on a transit vehicle, with the stops it calls at in travel order.
 */
public class TransitJourneyLeg extends JourneyLeg {

    public ArrayList<TransitStopScheduledCall> scheduledStopCalls;

    public TransitRouteInfo linkedTransitRouteInfo;

    /**
     * The stop the user boards at; calls up to it are behind the user.
     */
    public String referenceStopID;

    public transient boolean showStops;

    /**
     * Index of the call at referenceStopID, or -1 when there is none.
     */
    public int getReferenceStopIndex() {
        if (!TextUtils.isEmpty(referenceStopID) && scheduledStopCalls != null) {
            for (int i = 0; i < scheduledStopCalls.size(); i++) {
                TransitStopScheduledCall call = scheduledStopCalls.get(i);
                if (call.stop != null && referenceStopID.equals(call.stop.primaryCode)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean containsStop(TransitStop stop) {
        return stop != null && containsStopID(stop.primaryCode);
    }

    public boolean containsStopID(String primaryCode) {
        if (primaryCode != null && scheduledStopCalls != null) {
            for (TransitStopScheduledCall call : scheduledStopCalls) {
                if (call.stop != null && primaryCode.equals(call.stop.primaryCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The label of this leg's direction: the name of its last stop.
     */
    public String getDirection() {
        if (hasStopCalls()) {
            TransitStopScheduledCall last = scheduledStopCalls.get(scheduledStopCalls.size() - 1);
            if (last.stop != null) {
                return last.stop.getNicknameOrName();
            }
        }
        return (destinationPlacePoint != null) ? destinationPlacePoint.getNicknameOrName() : "";
    }

    /**
     * Places the first call at the line start, the last at its end and the others "advance" apart
     * from lineStart + phase, as the progress bar draws them.
     */
    public void applyAdvanceAndPhaseToStops(float advance, float phase) {
        if (scheduledStopCalls == null) return;

        int last = scheduledStopCalls.size() - 1;
        for (int i = 0; i <= last; i++) {
            TransitStopScheduledCall call = scheduledStopCalls.get(i);
            if (i == 0) {
                call.stopProgress = lineStart;
            } else if (i == last) {
                call.stopProgress = lineStart + lineLength;
            } else {
                call.stopProgress = lineStart + phase + (i - 1) * advance;
            }
        }
    }

    @Override
    public boolean hasStopCalls() {
        return scheduledStopCalls != null && !scheduledStopCalls.isEmpty();
    }

    @Override
    public PlacePoint getDeparturePlacePoint() {
        if (!hasStopCalls()) return null;

        int index = getReferenceStopIndex();
        return scheduledStopCalls.get(index >= 0 ? index : 0).stop;
    }

    @Override
    public TransitStopScheduledCall getStopScheduledCallForProgress(float progress) {
        TransitStopScheduledCall result = null;

        if (scheduledStopCalls != null) {
            for (TransitStopScheduledCall call : scheduledStopCalls) {
                if (call.stopProgress <= progress) {
                    result = call;
                }
            }
        }
        return result;
    }

    /**
     * Marks the boarding call and gives every other call its time in minutes from baseDate
     * (TransitStopScheduledCall shows that value as an offset in minutes). A null baseDate leaves
     * the scheduled times to be shown.
     */
    @Override
    public void calculateStopCallTimes(Date baseDate) {
        if (scheduledStopCalls == null) return;

        int referenceIndex = getReferenceStopIndex();

        for (int i = 0; i < scheduledStopCalls.size(); i++) {
            TransitStopScheduledCall call = scheduledStopCalls.get(i);
            call.isDepartureStop = (i == referenceIndex);
            call.relativeTimeSeconds = null;

            if (baseDate != null && call.scheduledCall != null) {
                Date time = (call.scheduledCall.scheduledDepartureTime != null) ? call.scheduledCall.scheduledDepartureTime : call.scheduledCall.scheduledArrivalTime;
                if (time != null) {
                    call.relativeTimeSeconds = Math.round((time.getTime() - baseDate.getTime()) / 60000f);
                }
            }
        }
    }
}
