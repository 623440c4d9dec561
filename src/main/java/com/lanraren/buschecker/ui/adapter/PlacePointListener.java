/*
 * Callbacks PlacePointAdapter sends to listeners on a row's button taps.
 */
package com.lanraren.buschecker.ui.adapter;

import com.lanraren.buschecker.datamodel.v2.PlacePoint;

public interface PlacePointListener {
    void onPlaceClicked(PlacePoint placePoint);
    void onNameChanged(String stopCode);
}
