package com.lanraren.buschecker.datamodel.v2.journeytracking;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.lanraren.resources.R;
import com.lanraren.android.common.util.TypeUtils;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.Journey;
import com.lanraren.buschecker.datamodel.v2.JourneyLeg;
import com.lanraren.buschecker.datamodel.v2.JourneyLegPath;
import com.lanraren.buschecker.datamodel.v2.ProjectedLatLng;
import com.lanraren.buschecker.datamodel.v2.TransitJourneyLeg;
import com.lanraren.buschecker.datamodel.v2.TransitStopScheduledCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks the progress of a user along a previously defined journey as they
 * move around.
 * <p/>
 * Supports tracking segmented journeys that have multiple path segments
 * possibly on different modes of transport.
 * <p/>
 * The mapping routines are pretty much to verify that the user is still on the
 * route planned, and record where along the route they are.
 * <p/>
 * Constructor sets initial state.
 * <p/>
 * When tracking is started, the user proceeds to /get fix/.  Once a good enough fix (based on
 * accuracy) is acquired, the user is set as either off or on journey (depending on if they are
 * inside the threshold close to the path or not).
 * <p/>
 * Once off/on journey, they are updated with each location received to show where they are.
 * <p/>
 * If they stray too far off the designated path - OffJourney status is set.
 * <p/>
 * If they are close enough to the path again - OnJourney.
 * <p/>
 * When close enough to the end of the journey - Arrived status is set.
 * <p/>
 * NOTE:  Clients should call beginTracking() when tracking should start, and then call
 * updateWithLocation() on every location update received.
 */
public class JourneyTracker {

    private static final String LOG_TAG = JourneyTracker.class.getSimpleName();

    public enum JourneyTrackerStatuses {
        JourneyTrackerStatusUnset,
        JourneyTrackerStatusInitialFix,
        JourneyTrackerStatusOffJourney,
        JourneyTrackerStatusOnJourney,
        JourneyTrackerStatusArrived
    }

    public boolean isTracking;
    public boolean isPaused;
    boolean userLocationUpdatesAreActive;
    public Location lastLocationUpdate;
    public JourneyTrackerStatuses mTrackerStatus;
    public Double distanceFromStartOfJourney, distanceToCurrentInstruction, distanceToNextStopCall, distanceFromStartOfCurrentLeg;
    public TransitStopScheduledCall nextStopCall;
    private String mCurrentInstructionHTML;
    public Integer currentLegIndex, nextLegIndex; // leg indices are based on array of legs in Journey object

    // used in determining where we are on current leg.
    Double mJourneyLength, mCurrentLegLength;
    Journey mJourney;
    List<JourneyTrackingPoint> mTrackingPoints;
    public SnapResult currentSnapResult;
    boolean currentLegIsTransitLeg, currentLegIsFinalLeg, haveEverArrivedAtDestination, haveEverBeenOnJourney;
    ProjectedLatLng snappedPosition;
    List<Integer> stopCallsIndicesTriggeredAsUpcoming;
    Context mContext;
    Map<Integer,Double> legLengths;
    private List<JourneyTrackerListener> listeners;

    // Used for some basic heuristics to determine tracker status
    final int AccuracyMetresRequiredForInitialFix = 100;
    final int ThresholdMetresRequiredForOnJourney = 250;
    final int ThresholdMetresTransitStopUpcoming = 300;
    final int ThresholdMetresTransitStopClose = 120;
    final int ThresholdMetresRequiredForArrivedAtDestination = 40;

    /**
     * Constructor.  Sets up internal basic state.
     */
    public JourneyTracker(Context context, Journey journey) {
        super();

        legLengths = new HashMap<>();
        listeners = new ArrayList<>();
        mJourney = null;
        mJourneyLength = null;
        mCurrentLegLength = null;
        mTrackingPoints = null;
        snappedPosition = null;
        stopCallsIndicesTriggeredAsUpcoming = null;

        mContext = context;

        populateFromJourney(journey);

        userLocationUpdatesAreActive = false;
        currentLegIndex = null;
        isTracking = false;
        mTrackerStatus = JourneyTrackerStatuses.JourneyTrackerStatusUnset;
        stopCallsIndicesTriggeredAsUpcoming = new ArrayList<>();
        snappedPosition = null;
    }

    public ProjectedLatLng getSnappedPosition() {
        return snappedPosition;
    }

    /**
     * Adds the fraction between adjacent points to the index of the previous adjacent point
     * and floors it, to give the index of the tracking point last passed.  Never below 0.
     */
    int getPreviousTrackingPointIndex() {
        // add fraction to previous point, and floor.
        // if last point is exact match, then next point calc later will catch it
        int previousPoint = (int) Math.floor(currentSnapResult.adjacentPreviousPointPathIndex + currentSnapResult.fractionBetweenAdjacentPoints);
        if (previousPoint < 0) {
            previousPoint = 0;
        }
        return previousPoint;
    }

    int getNextTrackingPointIndex() {
        // add fraction to previous point, floor, and add 1.
        // Clamped to the last point in the array.
        int nextPoint = (int) Math.floor(currentSnapResult.adjacentPreviousPointPathIndex + currentSnapResult.fractionBetweenAdjacentPoints) + 1;
        // Clamped so a snap at the very last point still yields a valid index; previous and next
        // can then be equal.
        if (nextPoint >= mTrackingPoints.size()) {
            nextPoint = mTrackingPoints.size() - 1;
        }
        return nextPoint;
    }

    JourneyTrackingPoint getPreviousTrackingPoint() {
        return mTrackingPoints.get(getPreviousTrackingPointIndex());
    }

    JourneyTrackingPoint getNextTrackingPoint() {
        return mTrackingPoints.get(getNextTrackingPointIndex());
    }

    double getLengthOfLeg(Integer index) {
        // A missing leg index, including null, counts as a leg of length 0 rather than throwing.
        return legLengths.containsKey(index) ? legLengths.get(index) : 0; // protect against failing lookup - shouldn't really happen
    }

    public Double getDistanceToEndOfJourney() {
        // Before any progress is known the whole journey length is reported as remaining.
        return distanceFromStartOfJourney == null ? mJourneyLength : Double.valueOf(mJourneyLength - distanceFromStartOfJourney);
    }

    Double getDistanceToEndOfCurrentLeg() {
        return distanceFromStartOfCurrentLeg == null ? getCurrentLegLength() : getCurrentLegLength() - distanceFromStartOfCurrentLeg;
    }

    double getCurrentLegLength() {
        return getLengthOfLeg(currentLegIndex);
    }

    void setDistanceToCurrentInstruction(Double d) {

        // Boxed Doubles are compared by reference here, so equal values held in different objects
        // still count as a change and fire the listener.
        if (distanceToCurrentInstruction == null || distanceToCurrentInstruction != d) {
            distanceToCurrentInstruction = d;
            onDistanceToCurrentInstructionUpdated();
        }
    }

    void setDistanceFromStartOfJourney(Double d) {

        if (distanceFromStartOfJourney == null || distanceFromStartOfJourney != d) {
            distanceFromStartOfJourney = d;
            onDistanceToJourneyEndUpdated();
        }
    }

    void setDistanceFromStartOfCurrentLeg(Double d) {

        if (distanceFromStartOfCurrentLeg == null || distanceFromStartOfCurrentLeg != d) {
            distanceFromStartOfCurrentLeg = d;
        }
    }

    void setTrackerStatus(JourneyTrackerStatuses status) {

        if (mTrackerStatus != status) {
            // Status just switched.
            mTrackerStatus = status;

            onTrackerStatusUpdated();
        }
    }

    /**
     * Clients should call this when tracking should start (or resume after a pause).
     * Calls beginListening().  If a location is passed in, it is
     * sent straight to updateWithLocation().
     */
    public void beginTracking(Location initialLocation) {

        // Tracking needs a built list of points; a journey with fewer than two points never starts, and calls
        // while already tracking are ignored.
        if (!isTracking && mTrackingPoints != null) {
            if (getTrackingPoints().size() > 1) {
                // Journey looks good - proceed
                beginListening();
                // A paused tracker resumes with its previous status and distances kept rather than
                // restarting the initial fix.
                if (isPaused) {
                    resumeTracking();
                } else {
                    setTrackerStatus(JourneyTrackerStatuses.JourneyTrackerStatusInitialFix);
                    isTracking = true;
                    haveEverBeenOnJourney = false;

                    // Set these to prevent internal methods acting as if they're equal to last value
                    setDistanceFromStartOfJourney(0.0);
                    setDistanceToCurrentInstruction(0.0);
                    setDistanceFromStartOfCurrentLeg(0.0);
                    distanceToNextStopCall = 0.0;

                    onBeginTracking();
                }

                if (initialLocation != null) {
                    // Send location right up
                    updateWithLocation(initialLocation);
                }
            }
        }
    }

    void resumeTracking() {

        if (!isTracking) {
            isTracking = true;
            isPaused = false;
            onTrackerStatusUpdated();

            onResumeTracking();
        }
    }

    public void pauseTracking() {

        if (isTracking) {
            isTracking = false;
            isPaused = true;
            onTrackerStatusUpdated();

            stopListening();

            onPauseTracking();
        }
    }

    public void endTracking() {
        // Finished.  Clear.

        isTracking = false;
        // The journey is dropped, so methods calling getJourney() will fail after this; the
        // tracker is not meant to be reused.
        mJourney = null;

        stopListening();
    }

    void beginListening() {
    }

    void stopListening() {
    }

    /**
     * Public method to send Location data into the object.  Updates all internal state and
     * notifies the listeners.
     */
    public void updateWithLocation(Location location) {
        if (isTracking && location != null) {

            processNewLocation(location);

            configureInstruction();

            onProcessedNewLocation();
        }
    }

    void processNewLocation(Location newLocation) {
        // While waiting for an initial fix, ignore locations that are not accurate enough
        if ((mTrackerStatus == JourneyTrackerStatuses.JourneyTrackerStatusUnset || mTrackerStatus == JourneyTrackerStatuses.JourneyTrackerStatusInitialFix) && newLocation.getAccuracy() > AccuracyMetresRequiredForInitialFix) {
            // Fix not accurate enough yet - wait for a better one.
            setTrackerStatus(JourneyTrackerStatuses.JourneyTrackerStatusInitialFix);
            lastLocationUpdate = newLocation;
            // Cleared so the first accepted fix searches the whole path from index 0.
            currentSnapResult = null;
            return;
        }

        // Arrived is terminal: no further location changes the status or distances.
        if (mTrackerStatus == JourneyTrackerStatuses.JourneyTrackerStatusArrived) {
            // Arrived already.
            return;
        }

        // Now we do trackpoint matching again, to see where our next position is along the array.
        // The search starts from the previous adjacent point of the last snap, so we don't snap backwards.
        Integer initialIndex = 0;
        if (currentSnapResult != null) {
            initialIndex = currentSnapResult.adjacentPreviousPointPathIndex;
        }
        Integer finalIndex = getTrackingPoints().size() - 1;
        // The search only covers points from the last snap onwards, so the snap never moves
        // backwards along the path; subList is a view, so its indices start at 0 and must be
        // shifted back afterwards.
        List<JourneyTrackingPoint> updateSearchPath = mTrackingPoints.subList(initialIndex, finalIndex + 1);
        ProjectedLatLng currentLocationLatLng = new ProjectedLatLng(newLocation.getLatitude(), newLocation.getLongitude());
        // If the remaining search range holds only one point this returns null and the next lines
        // throw.
        currentSnapResult = snapPointToClosestPointOnPath(currentLocationLatLng.getMapPoint(), updateSearchPath);
        // Converts indices relative to the sub-list back into indices in the full tracking point
        // list; without this every later lookup would be offset by initialIndex.
        currentSnapResult.offsetPointIndices(initialIndex);
        snappedPosition = SphericalMercatorProjection.ToProjectedLatLng(currentSnapResult.snappedPoint);

        // Before we continue, lets just make sure we are close to the new path.
        // We give it a decent threshold before we say we are going off course.
        double distanceAwayFromJourney = ProjectedLatLng.distanceBetween(snappedPosition, currentLocationLatLng);
        // Subtracting the reported accuracy gives the benefit of the doubt to poor fixes, e.g. 300
        // m from the path with 80 m accuracy gives 220 m, still within the 250 m on-journey
        // threshold.
        double discrepancy = distanceAwayFromJourney - newLocation.getAccuracy();
        if (discrepancy > ThresholdMetresRequiredForOnJourney) {
            // Not close enough to the path
            setTrackerStatus(JourneyTrackerStatuses.JourneyTrackerStatusOffJourney);
            lastLocationUpdate = newLocation;
        } else {
            // Close enough to the path

            int previousTrackingPointIndex = getPreviousTrackingPointIndex();
            int nextTrackingPointIndex = getNextTrackingPointIndex();

            // Update progress
            haveEverBeenOnJourney = true;

            // Sets the leg before anything below reads currentLegIsTransitLeg or
            // getCurrentLegLength, since a leg change resets those through
            // handleCurrentLegIndexChanged.
            JourneyTrackingPoint previousTrackingPoint = getLastTrackingPointPassed();
            setCurrentLegIndex(previousTrackingPoint.legIndex);

            // Distance along current leg is from last tracker point, to the point we know we've travelled since then
            // (from the snap point index).
            if ((nextTrackingPointIndex < mTrackingPoints.size())) {
                // Set up distance along journey since we know next tracking point
                setDistanceFromStartOfJourney(distanceOnJourneyBetweenTrackingPoints(previousTrackingPointIndex, nextTrackingPointIndex, currentSnapResult.fractionBetweenAdjacentPoints));
                setDistanceFromStartOfCurrentLeg(distanceOnLegBetweenTrackingPoints(previousTrackingPointIndex, nextTrackingPointIndex, currentSnapResult.fractionBetweenAdjacentPoints));
            } else {
                // Set to the end point
                setDistanceFromStartOfJourney(mJourneyLength);
                setDistanceFromStartOfCurrentLeg(getCurrentLegLength());
            }

            // Calculate distance to destination
            // See if we're almost there yet
            // Do this before we calculate anything relating to current leg (e.g. stop call etc).  If we've arrived, its all over!
            Double distanceToEndOfJourney = getDistanceToEndOfJourney();

            // Arrival is checked before any stop-call work so that an arrival clears nextStopCall
            // and skips upcoming-stop alerts.
            if (distanceToEndOfJourney <= ThresholdMetresRequiredForArrivedAtDestination) {
                setTrackerStatus(JourneyTrackerStatuses.JourneyTrackerStatusArrived);
                haveEverArrivedAtDestination = true;
                nextStopCall = null;

                onAlertMessage(mContext.getString(R.string.tracking_arrived_at_template, getJourney().destinationPlacePoint.getNicknameOrName()));
            } else {
                //
                //  Not at end - we are still, for now, believed to be on the planned route
                //

                setTrackerStatus(JourneyTrackerStatuses.JourneyTrackerStatusOnJourney);

                // check if we have a leg after this one
                int tempNextLegIndex = currentLegIndex + 1;
                if (tempNextLegIndex < mJourney.legs.size()) {
                    // ok, there's leg after this one...
                    currentLegIsFinalLeg = false;
                    nextLegIndex = tempNextLegIndex;
                } else {
                    // No further legs
                    currentLegIsFinalLeg = true;
                    nextLegIndex = null;
                }

                // If on a transit leg - check for upcoming stop calls
                if (currentLegIsTransitLeg) {
                    TransitJourneyLeg transitLeg = TypeUtils.castOrNull(getCurrentLeg(), TransitJourneyLeg.class);
                    if (transitLeg != null) {
                        // Cast fine
                        JourneyTrackingPoint nextTrackingPointWithStopCall = getNextTrackingPointWithStopCallOnLegAfterAndIncludingTrackingPointAtIndex(currentLegIndex, nextTrackingPointIndex);
                        if (nextTrackingPointWithStopCall != null) {
                            // Got one.
                            Integer stopCallIndex = nextTrackingPointWithStopCall.stopCallIndex;
                            TransitStopScheduledCall stopCall = getStopCallForTrackingPoint(nextTrackingPointWithStopCall);

                            // Skip the origin stop of the leg, and stops at or before the reference stop
                            if (stopCallIndex != 0 && (TextUtils.isEmpty(transitLeg.referenceStopID) || stopCallIndex > transitLeg.getReferenceStopIndex())) {

                                nextStopCall = stopCall;

                                // Update distance to the next stop
                                ProjectedLatLng nextStopLatLng = new ProjectedLatLng(stopCall.stop.getLatLng());
                                double distanceToNextStopCall = ProjectedLatLng.distanceBetween(snappedPosition, nextStopLatLng);
                                this.distanceToNextStopCall = distanceToNextStopCall;

                                // The upcoming-stop alert preference defaults to on when not set.
                                if (MyApplication.instance.getPreferences().getBoolean(mContext.getResources().getString(R.string.pref_key_access_tracking_alert_for_upcoming_stops), true)) {

                                    if (distanceToNextStopCall <= ThresholdMetresTransitStopUpcoming) {

                                        // Each stop is announced as upcoming at most once per leg;
                                        // the list is reset when the leg index changes.
                                        if (!stopCallsIndicesTriggeredAsUpcoming.contains(stopCallIndex)) {
                                            // Not already notified UPCOMING for this stop
                                            onAlertMessage(getString(R.string.tracking_next_stop_template, nextStopCall.stop.getNicknameOrName()));
                                            stopCallsIndicesTriggeredAsUpcoming.add(stopCallIndex);
                                        } else {
                                            if (DebugFlags.enabled)
                                                Log.i(LOG_TAG, "Not triggering upcoming stop as has already been triggered");
                                        }
                                    }
                                }


                            } else {
                                // Origin stop, or at/before the reference stop.
                                if (DebugFlags.enabled)
                                    Log.i(LOG_TAG, "Not storing this stop call - it's either the origin, or before/equal to the reference stop.");
                            }
                        }
                    }
                }

                // Store for next time, if required
                lastLocationUpdate = newLocation;
            }
        }
    }

    /**
     * Runs before listeners hear of a leg change, so they see stop-call state already cleared for
     * the new leg.
     */
    void handleCurrentLegIndexChanged() {
        // get rid of any tracked next stop info
        stopCallsIndicesTriggeredAsUpcoming = new ArrayList<>();
        nextStopCall = null;
        distanceToNextStopCall = null;

        // store if current leg is transit leg
        currentLegIsTransitLeg = TypeUtils.castOrNull(getCurrentLeg(), TransitJourneyLeg.class) != null;
    }

    void setCurrentLegIndex(Integer index) {

        // Integer comparison by reference: indices outside the small cached range count as changed
        // on every update.
        if (currentLegIndex == null || currentLegIndex != index) {
            // currentLegIndex has changed - prepare for that
            currentLegIndex = index;
            onCurrentLegIndexChanged();
        }
    }

    void configureInstruction() {
        // This method runs on every location processed.
        // We determine what to show for the current tracker status.

        if (mTrackerStatus == JourneyTrackerStatuses.JourneyTrackerStatusInitialFix) {
            // Special case
            setCurrentInstructionHTML(getString(R.string.get_fix));
            setDistanceToCurrentInstruction(null);
        } else {

            if (mTrackerStatus == JourneyTrackerStatuses.JourneyTrackerStatusOffJourney) {
                configureInstructionForUserOffJourney();
            } else if (mTrackerStatus == JourneyTrackerStatuses.JourneyTrackerStatusArrived) {
                configureInstructionForUserArrived();
            } else {
                configureInstructionForUserOnJourney();
            }
        }
    }

    void configureInstructionForUserOnJourney() {

        JourneyLeg currentLeg = getCurrentLeg();

        // On a transit leg show the next stop if known, otherwise a summary; on other legs show the leg summary.

        if (currentLegIsTransitLeg) {
            if (nextStopCall != null) {
                setCurrentInstructionHTML(getString(R.string.tracking_next_stop_template, nextStopCall.stop.getNicknameOrName()));
                setDistanceToCurrentInstruction(distanceToNextStopCall);
            } else {
                if (getJourney().autoGeneratedFromRoute) {
                    setCurrentInstructionHTML(getJourney().originPlacePoint.getName() + " - " + getJourney().destinationPlacePoint.getName());
                    setDistanceToCurrentInstruction(getDistanceToEndOfCurrentLeg());
                } else {
                    setCurrentInstructionHTML(currentLeg.summaryHTML);
                    setDistanceToCurrentInstruction(getDistanceToEndOfCurrentLeg());
                }
            }
        } else {
            // Non-transit path element
            // Use its own summary instruction (e.g. "Walk to XXXX"
            setCurrentInstructionHTML(currentLeg.summaryHTML);
            setDistanceToCurrentInstruction(getDistanceToEndOfCurrentLeg());
        }
    }


    void configureInstructionForUserOffJourney() {

        String proceedingTowardsString;
        if (haveEverBeenOnJourney) {
            // Check the leg they were last on.
            JourneyLeg lastLegJustOn = getCurrentLeg();
            if (lastLegJustOn != null) {
                // Transit leg: back to its origin; otherwise on to its destination.
                proceedingTowardsString = currentLegIsTransitLeg ? lastLegJustOn.originPlacePoint.getName() : lastLegJustOn.destinationPlacePoint.getName();
            } else {
                // Should never be null
                proceedingTowardsString = getJourney().originPlacePoint.getName();
            }
        } else {
            // Probably on initial approach to starting point (or at start!).  Don't really know where they were, and not been on journey proper yet - guess they're going from origin.
            proceedingTowardsString = getJourney().originPlacePoint.getName();
        }

        setCurrentInstructionHTML(getString(R.string.tracking_proceed_to_template, proceedingTowardsString));
        setDistanceToCurrentInstruction(null);
    }
    void configureInstructionForUserArrived() {

        setCurrentInstructionHTML(getString(R.string.tracking_arrived_at_template, getJourney().destinationPlacePoint.getName()));
        setDistanceToCurrentInstruction(null);
        // Have them the final full journey length as advisory
        setDistanceFromStartOfJourney(mJourneyLength);
    }

    public String getTrackerStatusAsString() {
        String trackerStatusAsString;
        if (isPaused) {
            trackerStatusAsString = mContext.getString(R.string.tracking_pause);
        } else {
            switch (mTrackerStatus) {
                case JourneyTrackerStatusInitialFix:
                    trackerStatusAsString = mContext.getString(R.string.tracking_status_no_fix);
                    break;
                case JourneyTrackerStatusOffJourney:
                    trackerStatusAsString = mContext.getString(R.string.tracking_status_off_route);
                    break;
                case JourneyTrackerStatusArrived:
                    trackerStatusAsString = mContext.getString(R.string.tracking_status_arrived);
                    break;
                default:
                    trackerStatusAsString = mContext.getString(R.string.tracking_status_tracking);
                    break;
            }
        }

        return trackerStatusAsString;
    }

    JourneyTrackingPoint getNextTrackingPointWithLegIndexGreaterThan(int legIndex, int pathIndex) {
        // finds next point from supplied point, that is on a later leg.
        JourneyTrackingPoint returnValue = null;
        for (int i = pathIndex; i < mTrackingPoints.size(); i++) {
            JourneyTrackingPoint item = mTrackingPoints.get(i);
            if (item.legIndex > legIndex) {
                returnValue = item;
                break;
            }
        }
        return returnValue;
    }

    /**
     * Get the next tracking point from the given index (inclusive) that has a stop call attached,
     * provided it is on the given leg.
     */
    JourneyTrackingPoint getNextTrackingPointWithStopCallOnLegAfterAndIncludingTrackingPointAtIndex(int legIndex, int indexOfOrigin) {

        // Only the first stop-call point at or after the index is checked; if it belongs to a
        // later leg, null is returned rather than searching further.
        JourneyTrackingPoint nextTrackingPointWithStopCall = getNextTrackingPointWithStopCallAfterAndIncludingTrackingPointAtIndex(indexOfOrigin);
        if (nextTrackingPointWithStopCall == null || nextTrackingPointWithStopCall.legIndex != legIndex) {
            return null;
        } else {
            return nextTrackingPointWithStopCall;
        }
    }

    JourneyTrackingPoint getPreviousTrackingPointWithStopCallOnLegBeforeAndIncludingTrackingPointAtIndex(int legIndex, int indexOfOrigin) {

        JourneyTrackingPoint previousTrackingPointWithStopCall = getPreviousTrackingPointWithStopCallBeforeAndIncludingTrackingPointAtIndex(indexOfOrigin);
        if (previousTrackingPointWithStopCall == null || previousTrackingPointWithStopCall.legIndex != legIndex) {
            return null;
        } else {
            return previousTrackingPointWithStopCall;
        }
    }

    JourneyTrackingPoint getNextTrackingPointWithStopCallAfterAndIncludingTrackingPointAtIndex(int indexOfOrigin) {

        JourneyTrackingPoint nextTrackingPointWithStopCall = null;
        for (int i = indexOfOrigin; i < getTrackingPoints().size(); i++) {
            JourneyTrackingPoint artrax = getTrackingPoints().get(i);
            if (artrax.stopCallIndex != null) {
                nextTrackingPointWithStopCall = artrax;
                return nextTrackingPointWithStopCall;
            }
        }

        return nextTrackingPointWithStopCall;
    }

    JourneyTrackingPoint getPreviousTrackingPointWithStopCallBeforeAndIncludingTrackingPointAtIndex(int indexOfOrigin) {

        JourneyTrackingPoint previousTrackingPointWithStopCall = null;
        for (int i = indexOfOrigin; i >= 0; i--) {
            JourneyTrackingPoint artrax = getTrackingPoints().get(i);
            if (artrax.stopCallIndex != null) {
                previousTrackingPointWithStopCall = artrax;
                return previousTrackingPointWithStopCall;
            }
        }

        return previousTrackingPointWithStopCall;
    }

    /**
     * Gets the cumulative distance along the journey path for the indices and internal fraction
     * supplied.  Will return null if neither tracking point passed in is defined in the tracking
     * points array (i.e. indices too high)
     */
    Double distanceOnJourneyBetweenTrackingPoints(int previousIndex, int nextIndex, double overhang) {
        Double result = null;
        JourneyTrackingPoint previousPoint = null;
        JourneyTrackingPoint nextPoint = null;
        // Out-of-range indices are treated as missing rather than throwing; only the points that
        // exist contribute.
        if (getTrackingPoints().size() > previousIndex)
            previousPoint = getTrackingPoints().get(previousIndex);
        if (getTrackingPoints().size() > nextIndex)
            nextPoint = getTrackingPoints().get(nextIndex);

        if (previousPoint != null && nextPoint != null) {
            result = previousPoint.distanceAlongPath;
            // Journey distance = previous cumulative distance + gap to next times fraction, e.g.
            // 100 m and 140 m with fraction 0.25 gives 110 m.
            result += Math.max(Math.abs(nextPoint.distanceAlongPath - previousPoint.distanceAlongPath), 0) * overhang;
        } else if (previousPoint != null) {
            result = previousPoint.distanceAlongPath;
        } else if (nextPoint != null) {
            result = nextPoint.distanceAlongPath;
        }

        return result;
    }

    /**
     * Gets the cumulative distance along the LEG path for the indices and internal fraction
     * supplied.  Will return null if neither tracking point passed in is defined in the tracking
     * points array (i.e. indices too high)
     */
    Double distanceOnLegBetweenTrackingPoints(int previousIndex, int nextIndex, double overhang) {
        Double result = null;
        JourneyTrackingPoint previousPoint = null;
        JourneyTrackingPoint nextPoint = null;
        if (getTrackingPoints().size() > previousIndex)
            previousPoint = getTrackingPoints().get(previousIndex);
        if (getTrackingPoints().size() > nextIndex)
            nextPoint = getTrackingPoints().get(nextIndex);

        if (previousPoint != null && nextPoint != null) {
            // Distances along a leg restart at each leg, so interpolating across a leg boundary
            // would be meaningless; 0.0 is used instead.
            if (previousPoint.legIndex != nextPoint.legIndex) {
                // They must be on the same leg for this method to work properly.
                result = 0.0;
            } else {
                result = previousPoint.distanceAlongLeg;
                result += Math.max(Math.abs(nextPoint.distanceAlongLeg - previousPoint.distanceAlongLeg), 0) * overhang;
            }
        } else if (previousPoint != null) {
            result = previousPoint.distanceAlongLeg;
        } else if (nextPoint != null) {
            result = nextPoint.distanceAlongLeg;
        }

        return result;
    }

    List<JourneyTrackingPoint> getTrackingPoints() {
        return mTrackingPoints;
    }

    Journey getJourney() {
        return mJourney;
    }

    public JourneyLeg getCurrentLeg() {
        // Null when no leg is set yet or the index is past the end of the legs.
        return currentLegIndex != null && getJourney().legs.size() > currentLegIndex ? getJourney().legs.get(currentLegIndex) : null;
    }

    JourneyLeg getNextLeg() {
        return !currentLegIsFinalLeg && nextLegIndex != null && getJourney().legs.size() > nextLegIndex ? getJourney().legs.get(nextLegIndex) : null;
    }

    TransitStopScheduledCall getStopCallForTrackingPoint(JourneyTrackingPoint trackingPoint) {
        TransitStopScheduledCall result;

        // Work it out as much as we can.
        if (trackingPoint.legIndex == null) {
            // Each missing piece yields null rather than throwing, so callers must handle a
            // tracking point whose stop call can't be resolved.
            result = null;
        } else if (trackingPoint.stopCallIndex == null) {
            result = null;
        } else if (getJourney() == null) {
            result = null;
        } else if (getJourney().legs == null) {
            result = null;
        } else if (getJourney().legs.size() <= trackingPoint.legIndex) {
            result = null;
        } else {
            TransitJourneyLeg leg = TypeUtils.castOrNull(getJourney().legs.get(trackingPoint.legIndex), TransitJourneyLeg.class);
            if (leg == null) {
                result = null;
            } else {
                if (!leg.hasStopCalls()) {
                    result = null;
                } else {
                    if (leg.scheduledStopCalls.size() <= trackingPoint.stopCallIndex) {
                        result = null;
                    } else {
                        result = leg.scheduledStopCalls.get(trackingPoint.stopCallIndex);
                    }
                }
            }
        }

        return result;
    }

    public String getCurrentInstructionHTML() {
        return mCurrentInstructionHTML;
    }

    void setCurrentInstructionHTML(String s) {
        // Case-insensitive comparison: a change in letter case alone doesn't notify listeners.
        if (TextUtils.isEmpty(mCurrentInstructionHTML) || !mCurrentInstructionHTML.equalsIgnoreCase(s)) {
            mCurrentInstructionHTML = s;
            onCurrentInstructionUpdated();
        }
    }

    public Double getPercentageDistanceTravelledAlongCurrentLeg() {
        Double result;

        JourneyTrackingPoint lastTrackingPointPassed = getLastTrackingPointPassed();
        if (lastTrackingPointPassed != null) {
            result = lastTrackingPointPassed.percentageAlongLeg;
        } else {
            result = null;
        }

        return result;
    }

    public void getTransitStopPositionalInfo(TransitStopPositionalInformationResponse delegate) {

        // Only available while on journey
        if (mTrackerStatus != JourneyTrackerStatuses.JourneyTrackerStatusOnJourney) {
            // Off journey, both stop calls are null and the fraction is 0.0 rather than null.
            delegate.output(null, null, 0.0);
        } else {

            int indexTop = getPreviousTrackingPointIndex();
            int indexBottom = getNextTrackingPointIndex();

            JourneyTrackingPoint previousTrackingPoint = getPreviousTrackingPointWithStopCallOnLegBeforeAndIncludingTrackingPointAtIndex(currentLegIndex, indexTop);
            JourneyTrackingPoint nextTrackingPoint = getNextTrackingPointWithStopCallOnLegAfterAndIncludingTrackingPointAtIndex(currentLegIndex, indexBottom);

            TransitStopScheduledCall previousStopCall = previousTrackingPoint != null ? getStopCallForTrackingPoint(previousTrackingPoint) : null;
            TransitStopScheduledCall nextStopCall = nextTrackingPoint != null ? getStopCallForTrackingPoint(nextTrackingPoint) : null;

            Double overhang;
            if (previousTrackingPoint == null || nextTrackingPoint == null) {
                overhang = null; // no info!
            } else if (nextTrackingPoint.distanceAlongLeg == null || previousTrackingPoint.distanceAlongLeg == null) {
                overhang = null; // no distance info
            } else {
                Double distanceBetweenTwoTrackingPoints = nextTrackingPoint.distanceAlongLeg - previousTrackingPoint.distanceAlongLeg;
                // The leg-relative offset is divided by a leg-relative gap; this gives the
                // fraction of the way from the previous stop to the next.
                Double distanceFromStartOfStopCallInstructionInLastLegInSummaryLine = distanceFromStartOfCurrentLeg - previousTrackingPoint.distanceAlongLeg;
                overhang = distanceBetweenTwoTrackingPoints > 0 ? distanceFromStartOfStopCallInstructionInLastLegInSummaryLine / distanceBetweenTwoTrackingPoints : 0.0;
            }
            delegate.output(previousStopCall, nextStopCall, overhang);
        }
    }

    public JourneyTrackingPoint getLastTrackingPointPassed() {
        // Index of the previous adjacent point plus the fraction travelled towards the next, floored.
        // Null if beyond the end of the tracking points.
        int lastPointPassed = (int) Math.floor(
                currentSnapResult.adjacentPreviousPointPathIndex + currentSnapResult.fractionBetweenAdjacentPoints);
        JourneyTrackingPoint result =
                mTrackingPoints.size() <= lastPointPassed ? null : getTrackingPoints().get(lastPointPassed);

        return result;
    }

    /**
     * Accepts journey object.  Sets it as current journey object that spawns tracking points
     */
    public void populateFromJourney(Journey newJourney) {

        mJourney = newJourney;
        // Points must be built before cumulative distances are filled in, since the second step
        // walks the finished list.
        mTrackingPoints = journeyTrackingPointsForJourney(mJourney);
        calculateCumulativeDistancesAlongTrackingPointsArray(mTrackingPoints);
    }

    /**
     * Accepts a journey object, constructs and returns an array of JourneyTrackingPoints
     * representing the path for that journey.
     */
    List<JourneyTrackingPoint> journeyTrackingPointsForJourney(Journey journey) {
        List<JourneyTrackingPoint> result = new ArrayList<JourneyTrackingPoint>();
        if (journey != null) {

            // Leg lengths are rebuilt on every populate, keyed by the leg's position in
            // journey.legs.
            legLengths = new HashMap<Integer, Double>();

            // Whip through legs, populating projected tracking array as we go through
            int i = 0;
            for (JourneyLeg item : journey.legs) {

                List<JourneyTrackingPoint> artraxForLeg = journeyTrackingPointsFromLeg(item, i);

                // Add points from array onto result
                result.addAll(artraxForLeg);

                // Add Leg distance info
                Double legLength = artraxForLeg.size() > 0 ? result.get(result.size() - 1).distanceAlongLeg : Double.valueOf(0.0);
                legLengths.put(i, legLength);

                i++;
            }
        }

        return result;
    }

    /**
     * Accepts an array of JourneyTrackingPoints.  Iterates over them to workout distance along entire set
     * of points commencing at index 0.  Populates the cumulative distanceAlongPath property for each
     * item in the tracking points array.
     */
    void calculateCumulativeDistancesAlongTrackingPointsArray(List<JourneyTrackingPoint> inputArray) {
        ArrayList<ProjectedLatLng> pathForInputArray = new ArrayList<ProjectedLatLng>();

        ProjectedLatLng previousPoint = null;
        double distanceIncremented = 0;
        for (JourneyTrackingPoint artrax : inputArray) {

            ProjectedLatLng thisPoint = artrax.projectedLatLng;
            pathForInputArray.add(artrax.projectedLatLng);

            if (previousPoint != null) {
                distanceIncremented += ProjectedLatLng.distanceBetween(previousPoint, thisPoint);
            }

            // Distances are cumulative from the first point of the whole journey, across all legs;
            // the final total becomes the journey length.
            artrax.distanceAlongPath = distanceIncremented;
            previousPoint = thisPoint;
        }

        mJourneyLength = distanceIncremented;
    }

    List<JourneyTrackingPoint> journeyTrackingPointsFromLeg(JourneyLeg leg, int legIndex) {
        List<JourneyTrackingPoint> result = new ArrayList<JourneyTrackingPoint>();

        if (leg.getPath() != null) {
            createAndAddJourneyTrackingPointsToExistingArray(result, leg.getPath().getProjectedLatLngs(), legIndex, false);
        }

        TransitJourneyLeg transitLeg = TypeUtils.castOrNull(leg, TransitJourneyLeg.class);
        if (transitLeg != null && transitLeg.hasStopCalls()) {

            // We just add the stop calls as points if there's no other data
            if (result.size() < 1) {
                createAndAddJourneyTrackingPointsToExistingArray(result, projectedLatLngsForStopCalls(transitLeg.scheduledStopCalls), legIndex, true);
            } else {
                // Existing are from the leg's path.
                // Attach each stop call to the closest tracking point, or, if that point
                // already has a stop call, add a new tracking point for it.
                int stopCallIndex = 0;
                for (TransitStopScheduledCall stopCall : transitLeg.scheduledStopCalls) {
                    ProjectedLatLng projectedStopLatLng = new ProjectedLatLng(stopCall.stop.getLatLng());

                    FATMapPoint projectedStopPointAsMapPoint = projectedStopLatLng.getMapPoint();
                    SnapResult snapResultForPointInTrackingArray = snapPointToClosestPointOnPath(projectedStopPointAsMapPoint, result);

                    if (snapResultForPointInTrackingArray != null) {
                        // Found a closest point...

                        // Choose whichever adjacent point is nearer.
                        int indexOfClosestPoint = snapResultForPointInTrackingArray.fractionBetweenAdjacentPoints > 0.5 ? snapResultForPointInTrackingArray.adjacentNextPointPathIndex : snapResultForPointInTrackingArray.adjacentPreviousPointPathIndex;


                        JourneyTrackingPoint artraxClosestPoint = result.get(indexOfClosestPoint);
                        // A path point holds at most one stop call, so a second stop near the same
                        // point gets its own extra point inserted after it, copying that point's
                        // leg distances.
                        if (artraxClosestPoint.stopCallIndex != null) {

                            // This position is already taken by another stop call

                            JourneyTrackingPoint artraxForStopCall = new JourneyTrackingPoint();
                            artraxForStopCall.projectedLatLng = new ProjectedLatLng(stopCall.stop.getLatLng());
                            artraxForStopCall.legIndex = legIndex;
                            artraxForStopCall.percentageAlongLeg = artraxClosestPoint.percentageAlongLeg;
                            artraxForStopCall.distanceAlongLeg = artraxClosestPoint.distanceAlongLeg;
                            artraxForStopCall.stopCallIndex = stopCallIndex;

                            // Insert directly after the closest point.
                            result.add(indexOfClosestPoint + 1, artraxForStopCall);

                        } else {
                            // Attach stop call to the closest point
                            artraxClosestPoint.stopCallIndex = stopCallIndex;
                        }
                    } else {
                        if (DebugFlags.enabled) Log.e(LOG_TAG, "ERROR:  Could not snap to point.");
                    }

                    // increase stop call index
                    stopCallIndex++;
                }
            }
        }

        return result;
    }

    /**
     * Creates a tracking point for each point in the path and adds it to the existing list.
     * Each point gets the cumulative distance along the leg and the fraction of the total
     * path length travelled.  If hasStopCalls is set, each point gets its position in the
     * path as stop call index.
     */
    void createAndAddJourneyTrackingPointsToExistingArray(List<JourneyTrackingPoint> existingList, List<ProjectedLatLng> pathForLeg, Integer legIndex, boolean hasStopCalls) {
        if (pathForLeg != null) {
            // Total leg length (in metres, in projected space), and keep track of cumulative to get %age along leg
            double totalDistance = JourneyLegPath.calculateTotalDistanceAlongProjectedLatLngs(pathForLeg);
            // A zero-length path would divide by zero; with 1 every point gets 0 percent.
            if (totalDistance == 0)
                totalDistance = 1; // avoid division by zero
            double cumulativeDistanceAlongPath = 0;
            ProjectedLatLng previousPointInPath = null;
            int stopCallIndex = 0;
            for (ProjectedLatLng pathPoint : pathForLeg) {

                if (previousPointInPath != null) {
                    cumulativeDistanceAlongPath += ProjectedLatLng.distanceBetween(previousPointInPath, pathPoint);
                }
                // Capped at 1.0 against rounding where the running sum slightly exceeds the total.
                double percentageAlongLeg = Math.min(cumulativeDistanceAlongPath / totalDistance, 1.0);
                previousPointInPath = pathPoint;

                JourneyTrackingPoint item = new JourneyTrackingPoint();
                item.projectedLatLng = pathPoint;
                item.legIndex = legIndex;
                item.percentageAlongLeg = percentageAlongLeg;
                item.distanceAlongLeg = cumulativeDistanceAlongPath;
                if (hasStopCalls) {
                    // The stop call index is the point's position within this path, which matches
                    // the stop list only when the path was built from the stops.
                    item.stopCallIndex = stopCallIndex;
                }
                existingList.add(item);
                stopCallIndex++;
            }
        }
    }

    List<ProjectedLatLng> projectedLatLngsForStopCalls(List<TransitStopScheduledCall> scheduledStopCalls) {
        List<ProjectedLatLng> result = new ArrayList<ProjectedLatLng>();

        for (TransitStopScheduledCall item : scheduledStopCalls) {
            if (item.stop != null) {
                ProjectedLatLng pointForItem = new ProjectedLatLng(item.stop.getLatLng());
                result.add(pointForItem);
            }
        }

        return result;
    }

    SnapResult snapPointToClosestPointOnPath(IXYPoint point, List<? extends IXYPoint> path) {
        Double shortestDistanceSoFar = null;
        double overhang = 0;
        int indexOfAdjacentPoint = 0;
        SnapResult result;


        // Fewer than two points means no segment exists, so the result is null; callers that
        // dereference the result need at least two tracking points in the searched range.
        if (path.size() > 1) {


            // We find *closest* segment, so we know what adjacent points are.  We then find the fraction along that segment
            for (int i = 1; i < path.size(); ++i) {

                IXYPoint nextPathPoint = path.get(i);
                IXYPoint previousPathPoint = path.get(i - 1);
                double distanceAwayFromPath;

                // Equal X coordinates would divide by zero in the gradient, so vertical segments
                // use the horizontal offset as the distance.
                if (nextPathPoint.getX() != previousPathPoint.getX()) {
                    double gradientOfPathSegment = (nextPathPoint.getY() - previousPathPoint.getY())
                            / (nextPathPoint.getX() - previousPathPoint.getX());

                    // Perpendicular distance from the point to the line through the segment
                    distanceAwayFromPath = Math.abs(nextPathPoint.getY() - nextPathPoint.getX() * gradientOfPathSegment + point.getX() * gradientOfPathSegment - point.getY()) / Math.sqrt(gradientOfPathSegment * gradientOfPathSegment + 1);
                } else {
                    // Vertical line.  Treat as special case.
                    distanceAwayFromPath = Math.abs(point.getX() - nextPathPoint.getX());
                }

                // Squared lengths of the segment, and of the point from each end of it
                double segmentLengthSquared = Math.pow(nextPathPoint.getY() - previousPathPoint.getY(), 2) + Math.pow(nextPathPoint.getX() - previousPathPoint.getX(), 2);
                double distanceBetweenPathNodeAndPointSquared = Math.pow(nextPathPoint.getY() - point.getY(), 2) + Math.pow(nextPathPoint.getX() - point.getX(), 2);
                double distanceBetweenPreviousPathNodeAndPointSquared = Math.pow(previousPathPoint.getY() - point.getY(), 2) + Math.pow(previousPathPoint.getX() - point.getX(), 2);
                double distanceAwayFromPathSquared = Math.pow(distanceAwayFromPath, 2);
                double projectionsSquared = distanceBetweenPathNodeAndPointSquared - distanceAwayFromPathSquared + distanceBetweenPreviousPathNodeAndPointSquared - distanceAwayFromPathSquared;

                // Sum of the squared projections of the point onto the segment line from each end;
                // it exceeds the squared segment length only when the foot of the perpendicular
                // falls outside the segment, so the distance falls back to the nearer endpoint.
                if (projectionsSquared > segmentLengthSquared) {
                    // The perpendicular intercept point doesn't lie on the segment.  Use the nearest node
                    distanceAwayFromPath = Math.sqrt(Math.min(distanceBetweenPathNodeAndPointSquared, distanceBetweenPreviousPathNodeAndPointSquared));
                }


                // Strict greater-than keeps the earliest segment on ties, so a point equidistant
                // from two segments snaps to the one nearer the start of the path.
                if (shortestDistanceSoFar == null || shortestDistanceSoFar > distanceAwayFromPath) {
                    // We want ratio in terms of previous point being zero, next point being +1

                    if (projectionsSquared > segmentLengthSquared) {
                        // Outside the segment the fraction is pinned to 0 or 1, whichever endpoint
                        // is nearer, so the snapped point never lies beyond the segment ends.
                        overhang = distanceBetweenPreviousPathNodeAndPointSquared < distanceBetweenPathNodeAndPointSquared ? 0.0 : 1.0;
                    } else {
                        // Inside the segment the fraction is the projected length from the
                        // previous point over the segment length, e.g. previous-end distance 5,
                        // perpendicular 3, segment 8 gives sqrt(25-9)/8 = 0.5.
                        overhang = Math.sqrt(distanceBetweenPreviousPathNodeAndPointSquared - distanceAwayFromPathSquared) / Math.sqrt(segmentLengthSquared);
                        double overhangFromNextPoint = Math.sqrt(distanceBetweenPathNodeAndPointSquared - distanceAwayFromPathSquared) / Math.sqrt(segmentLengthSquared);
                    }

                    shortestDistanceSoFar = distanceAwayFromPath;

                    // Ok, the index of the adjacent points in the array passed
                    indexOfAdjacentPoint = i;
                }


            }

            // Provide the result.
            IXYPoint adjacentPathPoint1 = path.get(indexOfAdjacentPoint - 1);
            IXYPoint adjacentPathPoint2 = path.get(indexOfAdjacentPoint);

            double deltaXAdjacentPathPoints = adjacentPathPoint1.getX() - adjacentPathPoint2.getX();
            double deltaYAdjacentPathPoints = adjacentPathPoint1.getY() - adjacentPathPoint2.getY();

            result = new SnapResult();
            // Interpolates from the previous point towards the next by the fraction; the deltas
            // are previous minus next, hence the subtraction.
            result.snappedPoint = new FATMapPoint((adjacentPathPoint1.getX() - overhang * deltaXAdjacentPathPoints),
                    (adjacentPathPoint1.getY() - overhang * deltaYAdjacentPathPoints));
            result.fractionBetweenAdjacentPoints = overhang;
            result.adjacentPreviousPointPathIndex = indexOfAdjacentPoint - 1;
            result.adjacentNextPointPathIndex = indexOfAdjacentPoint;
        } else {
            result = null;
        }

        return result;
    }

    public void addListener(JourneyTrackerListener newListener) {
        // Null and duplicate listeners are ignored, so each listener is notified once per event.
        if (newListener != null && !listeners.contains(newListener)) {
            listeners.add(newListener);
        }
    }

    public void removeListener(JourneyTrackerListener removeListener) {
        if (removeListener != null && listeners.contains(removeListener)) {
            listeners.remove(removeListener);
        }
    }

    private void onBeginTracking() {
        for (JourneyTrackerListener listener : listeners) {
            listener.onBeginTracking();
        }
    }

    private void onPauseTracking() {
        for (JourneyTrackerListener listener : listeners) {
            listener.onPauseTracking();
        }
    }

    private void onResumeTracking() {
        for (JourneyTrackerListener listener : listeners) {
            listener.onResumeTracking();
        }
    }

    private void onCurrentInstructionUpdated() {
        for (JourneyTrackerListener listener : listeners) {
            listener.onCurrentInstructionUpdated();
        }
    }

    private void onDistanceToCurrentInstructionUpdated() {
        for (JourneyTrackerListener listener : listeners) {
            listener.onDistanceToCurrentInstructionUpdated();
        }
    }

    private void onDistanceToJourneyEndUpdated() {
        for (JourneyTrackerListener listener : listeners) {
            listener.onDistanceToJourneyEndUpdated();
        }
    }

    private void onTrackerStatusUpdated() {
        for (JourneyTrackerListener listener : listeners) {
            listener.onTrackerStatusUpdated();
        }
    }

    private void onCurrentLegIndexChanged() {
        handleCurrentLegIndexChanged();

        for (JourneyTrackerListener listener : listeners) {
            listener.onCurrentLegIndexChanged();
        }
    }

    private void onProcessedNewLocation() {
        for (JourneyTrackerListener listener : listeners) {
            listener.onProcessedNewLocation();
        }
    }

    private void onAlertMessage(String alertMessage) {
        for (JourneyTrackerListener listener : listeners) {
            listener.onAlertMessage(alertMessage);
        }
    }

    String getString(int resourceKey) {
        return mContext.getResources().getString(resourceKey);
    }

    String getString(int resourceKey, Object... formatArguments) {
        return mContext.getResources().getString(resourceKey, formatArguments);
    }

    public interface TransitStopPositionalInformationResponse {
        void output(TransitStopScheduledCall previousStopCall, TransitStopScheduledCall nextStopCall, Double percentageBetweenLastTwoStops);
    }
}
