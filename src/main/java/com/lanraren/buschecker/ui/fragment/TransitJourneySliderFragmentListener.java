/*
 * Callbacks the journey slider sends its host activity: leg position changes (positionPercentage
 * as a 0 to 1 fraction of the line), reaching either end, and 3D toggle requests.
 */
package com.lanraren.buschecker.ui.fragment;

import com.lanraren.buschecker.datamodel.v2.JourneyLeg;
import com.lanraren.buschecker.datamodel.v2.TransitStopScheduledCall;
import com.google.android.gms.maps.model.LatLng;

public interface TransitJourneySliderFragmentListener {
    void onPositionChanged(boolean byUser, JourneyLeg currentLeg, float positionPercentage, LatLng latLng, TransitStopScheduledCall currentStopCall);
    void onOriginReached(boolean byUser);
    void onDestinationReached(boolean byUser);
    void on3DToggleRequested();
}
