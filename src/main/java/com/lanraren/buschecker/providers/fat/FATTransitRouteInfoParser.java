/*
 * Reads a JSON array into a list of TransitRouteInfo by passing the array's text to Gson. Gson
 * errors are not caught and reach the caller.
 */
package com.lanraren.buschecker.providers.fat;

import com.lanraren.buschecker.datamodel.v2.TransitRouteInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;

public class FATTransitRouteInfoParser {

    public static ArrayList<TransitRouteInfo> parse(JSONArray jsonArray) {
        return new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<TransitRouteInfo>>() {}.getType());
    }

}
