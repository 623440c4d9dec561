/*
 * Builds the "home" PlacePoint from the fixed code HOME_PRIMARY_CODE and the localised home label,
 * plus an optional address and location. The one-argument form passes null for both.
 */
package com.lanraren.buschecker.ui.agency;

import android.content.Context;

import com.lanraren.resources.R;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.google.android.gms.maps.model.LatLng;

public class HomePlaceFactory {


    public static PlacePoint createHomePlace(Context context) {
        return createHomePlace(context, null, null);
    }

    public static PlacePoint createHomePlace(Context context, String probablyAddress, LatLng latLng) {

        return new PlacePoint("HOME_PRIMARY_CODE", context.getString(R.string.home), latLng, probablyAddress);

    }


}
