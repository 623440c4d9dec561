/*
 * Keeps a stop's unique ID, nickname and PlacePoint in final fields that only the constructor
 * sets, and exposes them through getters.
 */
package com.lanraren.buschecker.datamodel.v2.internal;

import com.lanraren.buschecker.datamodel.v2.PlacePoint;

public class StopDescriptor {
    final String mUniqueID;
    final String mNickname;
    final PlacePoint mPlacePoint;

    public StopDescriptor(String uniqueID, String nickname, PlacePoint placePoint) {
        mUniqueID = uniqueID;
        mNickname = nickname;
        mPlacePoint = placePoint;
    }

    /**
     * The primary code is the same string that was passed in as uniqueID.
     */
    public String getPrimaryCode() {
        return mUniqueID;
    }

    public String getNickname() {
        return mNickname;
    }

    public PlacePoint getPlacePoint() {
        return mPlacePoint;
    }
}
