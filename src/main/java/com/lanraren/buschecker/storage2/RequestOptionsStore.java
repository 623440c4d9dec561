/*
 * Saves route-search options as Gson JSON in SharedPreferences and rebuilds them on load. save and
 * load use the preferences file "user_directions_request_options", and in any file the value sits
 * under that same key. Loading falls back to built-in defaults when nothing is stored or parsing
 * fails. It then always replaces the vehicle types from a resource array, and clears the transfer
 * and accessibility settings when those options are hidden.
 */
package com.lanraren.buschecker.storage2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequestOptions;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.ui.adapter.items.TransfersOptionItem;
import com.lanraren.buschecker.ui.routing.RouteOptionsEditor;
import com.lanraren.resources.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

public class RequestOptionsStore {

    private final static String LOG_TAG = RequestOptionsStore.class.getSimpleName();


    public static void save(Context context, DirectionsRequestOptions requestOptions) {
        if (context == null) {
            return;
        }

        // The file name passed here happens to equal the key used inside the file.
        saveToPrefs(context, "user_directions_request_options", requestOptions);
    }

    public static DirectionsRequestOptions load(Context context) {
        return loadFromPrefs(context, "user_directions_request_options");
    }

    protected static boolean isPrefsAvailable(Context context, String prefsName) {
        return (context != null && !TextUtils.isEmpty(prefsName));
    }

    public static void saveToPrefs(Context context, String prefsName, DirectionsRequestOptions options) {
        if (!isPrefsAvailable(context, prefsName)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // Null options are stored as an empty string, which loadFromPrefs treats as nothing saved
        // and answers with defaults.
        String value = "";
        if (options != null) {
            Gson gson = new Gson();
            value = gson.toJson(options, DirectionsRequestOptions.class);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_directions_request_options", value);
        // commit writes to disk synchronously before returning, unlike apply.
        editor.commit();
    }

    public static DirectionsRequestOptions loadFromPrefs(Context context, String prefsName) {

        DirectionsRequestOptions options = null;

        if (isPrefsAvailable(context, prefsName)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String raw = sharedPreferences.getString("user_directions_request_options", "");

            if (!TextUtils.isEmpty(raw)) {
                try {
                    Gson gson = new Gson();
                    options = gson.fromJson(raw, DirectionsRequestOptions.class);
                } catch (JsonParseException e) {
                    if (DebugFlags.enabled) Log.e(LOG_TAG, "Failed to parse saved DirectionsRequestOptions: " + e.getMessage());
                    // The unreadable value is overwritten with an empty string, so later loads go
                    // straight to defaults without parsing again.
                    saveToPrefs(context, prefsName, null);
                }
            }
        }

        // Defaults: up to 4 legs, every accessibility option off, walkSpeed 4.8 and a walking
        // distance set through setWalkingDistanceKm(1.2).
        if (options == null) {
            options = new DirectionsRequestOptions();
            options.maximumLegs = 4;
            options.setAllAccessibilityOptions(false);
            options.walkSpeed = 4.8;
            options.setWalkingDistanceKm(1.2);
        }

        // Vehicle types from the stored JSON are never used; they are always rebuilt from
        // configuration.
        options.acceptableVehicleTypes = loadAcceptableVehicleTypes(context);

        // A null maximumLegs leaves the transfer limit unset whenever the transfers option is
        // unavailable, even if a value was saved.
        if (!TransfersOptionItem.hasTransfers(context)) {
            options.maximumLegs = null;
        }

        if (RouteOptionsEditor.isAccessibilityHidden()) {
            options.setAllAccessibilityOptions(null);
        }

        return options;
    }

    /**
     * Each configured name must match a VehicleTypes constant exactly, case included; names that
     * don't match are logged and skipped, and the order follows the resource array.
     */
    public static ArrayList<VehicleTypes> loadAcceptableVehicleTypes(Context context) {

        ArrayList<VehicleTypes> types = new ArrayList<>();

        String[] allowedTypes = context.getResources().getStringArray(R.array.allowed_vehicle_types);

        for (int i = 0; i < allowedTypes.length; i++) {
            try {
                VehicleTypes type = VehicleTypes.valueOf(allowedTypes[i]);
                types.add(type);
            } catch (IllegalArgumentException e){
                if (DebugFlags.enabled) Log.e(LOG_TAG, "Failed to parse VehicleTypes from configuration: " + allowedTypes[i]);
            }
        }

        return types;
    }


}
