/*
 * Callback that ThrottledCameraListener calls with the latest camera position and visible bounds
 * once the map has settled.
 */
package com.lanraren.buschecker.map;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public interface CameraListener {
    void onCameraSettled(ThrottledCameraListener throttle, CameraPosition position, LatLngBounds bounds);
}
