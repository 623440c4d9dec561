/*
 * Turns a JSON array of place search results into PlacePoint objects with the polymorphic Gson
 * that PlacePoint supplies. If the JSON does not match, it logs the error and returns an empty
 * list.
 */
package com.lanraren.buschecker.providers.fat;

import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FATSearchResultsParser {
    private static final String LOG_TAG = FATSearchResultsParser.class.getSimpleName();

    public ArrayList<PlacePoint> placePointResults = null;

    public TransitStop stopCodeResult = null;

    public FATSearchResultsParser() {}

    public List<PlacePoint> ParseToPlaces(JSONArray array) {
        List<PlacePoint> places;
        try {
            // Gson cannot read the org.json array directly, so the array is turned back into text
            // and then read as a list of PlacePoint subtypes.
            places = PlacePoint.getPolymorphicGson().fromJson(array.toString(), new TypeToken<List<PlacePoint>>() {}.getType());
            if (DebugFlags.enabled) Log.i(LOG_TAG, "Parsed " + places.size() + " PlacePoints from API V2");
        } catch (JsonSyntaxException e) {
            if (DebugFlags.enabled) Log.e(LOG_TAG, "Failed to deserialize Place Search results " + e.toString());
            // After a syntax error the caller gets an empty list rather than null, so it can
            // iterate the result without a check.
            places = new ArrayList<PlacePoint>();
        }

        return places;
    }
}
