/*
 * Place point search callbacks; the sender is passed as a plain Object.
 */
package com.lanraren.buschecker.providers;

import com.lanraren.buschecker.datamodel.v2.PlacePointList;

public interface PlacePointSearchListener {
    void onPlacePointListFetched(Object sender, PlacePointList placePointList);
    void onPlacePointSearchFailed(Object sender, String message);
}
