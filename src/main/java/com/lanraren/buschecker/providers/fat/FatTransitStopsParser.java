/*
 * Converts a JSON array of stops into objects using the polymorphic Gson supplied by PlacePoint,
 * reading the array as ArrayList<PlacePoint>. Both methods return null for a null array and
 * otherwise re-serialize the array to a string and hand it to Gson; Gson exceptions are not
 * caught. parseToTransitStops additionally logs every element when debug flags are on.
 */
package com.lanraren.buschecker.providers.fat;

import android.util.Log;
import com.lanraren.android.util.debug.DebugFlags;

import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FatTransitStopsParser
{
    private final static String LOG_TAG = FatTransitStopsParser.class.getSimpleName();

    public static ArrayList<TransitStop> parseToTransitStops(JSONArray stopsToProcess)
    {
        if (stopsToProcess == null) { return null; }

        if (DebugFlags.enabled) {
            // The element-by-element log runs only in debug builds; an unreadable element is
            // logged and skipped, so logging never aborts parsing.
            for (int i = 0; i < stopsToProcess.length(); i++) {
                try {
                    Log.d(LOG_TAG, "Stop: " + stopsToProcess.get(i));
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Failed to read stop at index " + i, e);
                }
            }
        }

        // PlacePoint.getPolymorphicGson is used instead of a plain Gson, the same instance
        // PlacesSuggestionProvider uses to serialize places.
        Gson gson = PlacePoint.getPolymorphicGson();
        Type busRouteInfoListType = new TypeToken<ArrayList<PlacePoint>>() { }.getType();

        return gson.fromJson(stopsToProcess.toString(),
                      busRouteInfoListType);
    }

    public static List<PlacePoint> parseToPlacePoints(JSONArray stopsToProcess)
    {
        if (stopsToProcess == null) {
            return null;
        }

        Gson gson = PlacePoint.getPolymorphicGson();
        Type busRouteInfoListType = new TypeToken<ArrayList<PlacePoint>>() {
        }.getType();

        return gson.fromJson(stopsToProcess.toString(), busRouteInfoListType);
    }
}
