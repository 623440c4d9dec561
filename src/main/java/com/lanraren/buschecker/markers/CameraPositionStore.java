/*
 * Persists a map camera position as five float entries plus a saved flag, all keyed by a caller's
 * prefix. The entries go either into the app-wide shared preferences, for use across launches, or
 * into a Bundle for instance state. Load methods return null when the flag is absent so callers
 * can fall back; getLastMapCameraUpdate does this by framing the coverage areas from remote
 * settings. The LastMap wrappers fix the prefix, and a save and a load must use the same prefix to
 * find each other's keys.
 */
package com.lanraren.buschecker.markers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.config.RemoteSettingsManager;
import com.lanraren.common.R;
import com.lanraren.mapping.GeoJsonHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraPositionStore {

    private final static String logTag = CameraPositionStore.class.getSimpleName();

    public static int mapPadding = 50;

    public static CameraPosition getLastMapPosition(Context context) {

        return loadPosition(context, "LastMap");
    }

    /**
     * Returns null unless the saved flag is set. context is only used for the zoom fallback read
     * from resources. If a key is missing while the flag exists, latitude and longitude fall back
     * to -1 and bearing and tilt to 0. Stored floats are widened back to double.
     */
    public static CameraPosition loadPosition(Context context, String keyPrefix) {
        CameraPosition cameraPosition = null;

        SharedPreferences settings = MyApplication.instance.getPreferences();

        boolean saved = settings.getBoolean(keyPrefix + "CamPositionSaved", false);
        if (saved) {
            Float defaultLatitude = -1.0f;
            Float defaultLongitude = -1.0f;
            Float defaultZoomLevel = (float) context.getResources().getInteger(R.integer.map_default_zoom);
            Float defaultBearing = 0.0f;
            Float defaultTilt = 0.0f;

            double lat = settings.getFloat(keyPrefix + "CamPositionLatitude", defaultLatitude);
            double lon = settings.getFloat(keyPrefix + "CamPositionLongitude", defaultLongitude);
            float zoom = settings.getFloat(keyPrefix + "CamPositionZoomLevel", defaultZoomLevel);
            float bearing = settings.getFloat(keyPrefix + "CamPositionBearing", defaultBearing);
            float tilt = settings.getFloat(keyPrefix + "CamPositionTilt", defaultTilt);

            LatLng latLng = new LatLng(lat, lon);
            cameraPosition = new CameraPosition(latLng, zoom, tilt, bearing);
        }
        return cameraPosition;
    }

    public static void saveLastMapPosition(Context context, CameraPosition cameraPosition) {

        savePosition(context, "LastMap", cameraPosition);
    }

    /**
     * A null position removes every key, including the flag, so the next loadPosition returns
     * null. Narrowing to float keeps 24 bits of precision: a longitude near 150 rounds to steps of
     * 2^-16, about 0.000015 degrees. apply() writes asynchronously.
     */
    public static void savePosition(Context context, String keyPrefix, CameraPosition cameraPosition) {

        SharedPreferences.Editor settings = MyApplication.instance.getPreferences().edit();

        if (null == cameraPosition) {

            settings.remove(keyPrefix + "CamPositionLatitude");
            settings.remove(keyPrefix + "CamPositionLongitude");
            settings.remove(keyPrefix + "CamPositionZoomLevel");
            settings.remove(keyPrefix + "CamPositionBearing");
            settings.remove(keyPrefix + "CamPositionTilt");
            settings.remove(keyPrefix + "CamPositionSaved");

        } else {
            //store as floats instead (double not supported)
            settings.putFloat(keyPrefix + "CamPositionLatitude", (float) cameraPosition.target.latitude);
            settings.putFloat(keyPrefix + "CamPositionLongitude", (float) cameraPosition.target.longitude);
            settings.putFloat(keyPrefix + "CamPositionZoomLevel", cameraPosition.zoom);
            settings.putFloat(keyPrefix + "CamPositionBearing", cameraPosition.bearing);
            settings.putFloat(keyPrefix + "CamPositionTilt", cameraPosition.tilt);
            settings.putBoolean(keyPrefix + "CamPositionSaved", true);
        }

        settings.apply();
    }

    /**
     * Returns false without writing when the map is null. Otherwise it returns true only if the
     * map supplied a position.
     */
    public static boolean saveMapState(Bundle outState, GoogleMap aMap) {

        if (aMap != null) {
            return saveToBundle(outState, aMap.getCameraPosition());
        }
        return false;
    }

    public static boolean saveToBundle(Bundle outState, CameraPosition cameraPosition) {

        return saveToBundle(outState, "LastMap", cameraPosition);
    }

    /**
     * Writes nothing and returns false for a null position. Unlike savePosition, it never removes
     * keys that an earlier save left in the bundle.
     */
    public static boolean saveToBundle(Bundle outState, String keyPrefix, CameraPosition cameraPosition) {

        boolean didSave = true;

        if (cameraPosition != null) {
            //store as floats
            outState.putFloat(keyPrefix + "CamPositionLatitude", (float) cameraPosition.target.latitude);
            outState.putFloat(keyPrefix + "CamPositionLongitude", (float) cameraPosition.target.longitude);
            outState.putFloat(keyPrefix + "CamPositionZoomLevel", cameraPosition.zoom);
            outState.putFloat(keyPrefix + "CamPositionBearing", cameraPosition.bearing);
            outState.putFloat(keyPrefix + "CamPositionTilt", cameraPosition.tilt);
            outState.putBoolean(keyPrefix + "CamPositionSaved", true);
        } else {
            didSave = false;
        }

        return didSave;
    }

    public static CameraPosition loadLastMapFromBundle(Bundle savedInstanceState) {

        return loadFromBundle(savedInstanceState, "LastMap");
    }

    /**
     * The bundle must not be null. Unlike loadPosition, every fallback here is -1, including zoom,
     * but a fallback only applies if a value key is missing while the flag is present.
     */
    public static CameraPosition loadFromBundle(Bundle savedInstanceState, String keyPrefix) {
        CameraPosition cameraPosition = null;

        boolean saved = savedInstanceState.getBoolean(keyPrefix + "CamPositionSaved", false);
        if (saved) {

            Float defaultLatitude = -1.0f;
            Float defaultLongitude = -1.0f;
            Float defaultZoomLevel = -1.0f;
            Float defaultBearing = -1.0f;
            Float defaultTilt = -1.0f;

            float lat = savedInstanceState.getFloat(keyPrefix + "CamPositionLatitude", defaultLatitude);
            float lon = savedInstanceState.getFloat(keyPrefix + "CamPositionLongitude", defaultLongitude);
            float zoom = savedInstanceState.getFloat(keyPrefix + "CamPositionZoomLevel", defaultZoomLevel);
            float bearing = savedInstanceState.getFloat(keyPrefix + "CamPositionBearing", defaultBearing);
            float tilt = savedInstanceState.getFloat(keyPrefix + "CamPositionTilt", defaultTilt);

            LatLng latLng = new LatLng(lat, lon);
            cameraPosition = new CameraPosition(latLng, zoom, tilt, bearing);

        }
        return cameraPosition;
    }


    /**
     * Returns the saved camera if preferences hold one, else a frame around the coverage bounds.
     */
    public static CameraUpdate getLastMapCameraUpdate(Context context) {

        CameraPosition lastPosition = getLastMapPosition(context);
        CameraUpdate camUpdate = null;

        //prefer last saved position
        if (lastPosition != null) {
            camUpdate = CameraUpdateFactory.newCameraPosition(lastPosition);
        }

        //else default to showing whole city.
        else {
            // Padding 0 puts the bounds flush with the map edges. This bounds-only form needs the
            // map to have been laid out before the update is applied.
            camUpdate = CameraUpdateFactory.newLatLngBounds(getCityBounds(), 0);
        }

        return camUpdate;
    }

    /**
     * Recomputed on each call from the coverage areas in the settings held by
     * RemoteSettingsManager.
     */
    public static LatLngBounds getCityBounds() {

        return GeoJsonHelper.getBounds(RemoteSettingsManager.getInstance().getSettings2().getCoverageAreas());
    }

}
