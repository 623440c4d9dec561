/*
 * Reads a JSON object into a Collection of Agency by turning it into text and passing it to Gson.
 * Gson syntax errors are not caught and reach the caller.
 */
package com.lanraren.buschecker.providers.fat;

import com.lanraren.buschecker.datamodel.v3.Agency;
import com.lanraren.buschecker.datamodel.v3.Collection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class FATTransitAgencyParser {

    public static Collection<Agency> parse(JSONObject objects) {
        return new Gson().fromJson(objects.toString(), new TypeToken<Collection<Agency>>() {}.getType());
    }

}
