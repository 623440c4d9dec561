/*
 * Process-wide singleton holding the device location and a separate map location, with observers
 * notified when the device location changes. setUserLocation notifies listeners, while
 * setMapLocation only stores the point. Distance helpers measure from either location and format
 * the result in the unit chosen in preferences.
 */
package com.lanraren.buschecker.storage2;

import android.location.Location;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.resources.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

public class UserLocationTracker {

    public enum LocationSource {
        UserLocation,
        MapLocation
    }

    private static UserLocationTracker instance;

    public Location userLocation;
    public Location mapLocation;

    private ArrayList<LocationObserver> listeners = new ArrayList<>();

    public static UserLocationTracker getInstance() {
        if (instance == null) instance = new UserLocationTracker();
        return instance;
    }

    /**
     * With "distance_unit" missing or "0" the distance is shown in miles, e.g. 1609 m × 0.00062137
     * ≈ "1.0 miles". Otherwise distances under 500 m are cut down to whole hundreds (470 → 4 →
     * "400 meters") and larger ones shown in km (1500 → "1.5 km"). The meters branch formats with
     * the default locale.
     */
    public static String formatDistance(float dist) {
        if (MyApplication.instance.getPreferences().getString("distance_unit", "0").equals("0")) {
            dist = dist * (float) 0.00062137;
            return String.format(Locale.UK, "%.1f miles", dist);
        } else {
            if (dist < 500) {
                return String.format("%d00 meters", (int) (dist / 100));
            } else {
                return String.format(Locale.UK, "%.1f km", (float) dist / 1000f);
            }
        }
    }

    /**
     * A place counts as the current location only when its name equals the localised "current
     * location" string.
     */
    public static boolean isCurrentLocation(PlacePoint placePoint) {
        return placePoint != null && MyApplication.instance.getString(R.string.current_location).equals(placePoint.name);
    }

    public Location getLocation(LocationSource source) {
        // A null source is treated as UserLocation.
        return source == null || LocationSource.UserLocation == source ? userLocation : mapLocation;
    }

    public void setUserLocation(Location location) {
        this.userLocation = location;
        notifyListeners();
    }

    public void setMapLocation(LatLng location) {
        // The Location gets an empty provider name and only latitude and longitude; no listeners
        // are notified.
        Location mapLocation = new Location("");
        mapLocation.setLatitude(location.latitude);
        mapLocation.setLongitude(location.longitude);
        this.mapLocation = mapLocation;
    }

    public float distanceToUser(Location other) {
        // Returns 9999 when the user location is unknown, so unknown distances rank as far away.
        return userLocation == null ? 9999 : userLocation.distanceTo(other);
    }

    public String distanceText(Location other, LocationSource locationSource) {
        // Unlike getLocation, a null source here selects mapLocation. The result is an empty
        // string when the chosen location is unset.
        Location from = (locationSource == LocationSource.UserLocation) ? userLocation : mapLocation;
        return from == null ? "" : formatDistance(from.distanceTo(other));
    }

    public LatLng getUserLatLng() {
        return userLocation == null ? null : new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
    }
    public PlacePoint getCurrentLocationPoint() {
        return userLocation == null ? null : new PlacePoint(MyApplication.instance.getString(R.string.current_location), userLocation.getLatitude(), userLocation.getLongitude());
    }

    // Observer pattern
    private void notifyListeners() {
        // Listeners run synchronously on the caller's thread in registration order. A listener
        // must not add or remove listeners from inside the callback, since the list is being
        // iterated.
        for (LocationObserver listener : listeners) {
            listener.onLocationChanged(this);
        }
    }

    public void addListener(LocationObserver listener) {
        // Duplicates, judged by equals, are ignored, so each listener is called once per change.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(LocationObserver listener) {
        if (listeners.contains(listener)) listeners.remove(listener);
    }
}
