/*
 * Keeps one map marker per place point row, keyed by the row's primary code, so cursor-built
 * markers can be added, replaced, cleared and traced back to their place point. Two maps hold the
 * code-to-marker and marker-to-code directions, and every add or removal updates both. Markers are
 * built by the supplied MarkerFactory from the cursor's current row.
 */
package com.lanraren.buschecker.map;

import android.content.Context;
import android.database.Cursor;

import com.lanraren.buschecker.content.PlacePointLookup;
import com.lanraren.buschecker.content.mapping.PlacePointMapper;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

public class MarkerCache {

    private HashMap<String, Marker> markersByKey = new HashMap<>();
    private HashMap<Marker, String> keysByMarker = new HashMap<>();

    private MarkerFactory markerFactory;

    public MarkerCache(MarkerFactory markerFactoryToUse) {
        this.markerFactory = markerFactoryToUse;
    }

    /**
     * Adds the marker for the cursor's current row. Without force, an already cached code is left
     * alone. With force, the old marker is taken off the map and out of both maps before a new one
     * is built.
     */
    public void putMarker(GoogleMap googleMap, Cursor cursor, PlacePointMapper.ColumnIndexes indexes, boolean force) {
        if (googleMap == null || cursor == null) return;

        if (indexes == null) {
            // A null indexes is computed here from the cursor; putMarkers computes it once and
            // passes it in so this is not repeated for each row.
            indexes = PlacePointMapper.createColumnIndexes(cursor);
        }

        String primaryCode = cursor.getString(indexes.primaryCodeIndex);

        Marker existing = markersByKey.get(primaryCode);

        if (existing != null && force) {
            keysByMarker.remove(existing);
            existing.remove();
            existing = null;
        }

        if (existing == null) {
            Marker newMarker = markerFactory.createCursorMarker(googleMap, cursor, indexes);
            markersByKey.put(primaryCode, newMarker);
            keysByMarker.put(newMarker, primaryCode);
        }

    }

    /**
     * Unlike putMarker, a code not yet cached is ignored here; only markers that already exist are
     * rebuilt from the row.
     */
    public void updateMarker(GoogleMap googleMap, Cursor cursor, PlacePointMapper.ColumnIndexes indexes) {
        if (googleMap == null || cursor == null) return;

        if (indexes == null) {
            indexes = PlacePointMapper.createColumnIndexes(cursor);
        }

        String primaryCode = cursor.getString(indexes.primaryCodeIndex);

        Marker existing = markersByKey.get(primaryCode);

        if (existing != null) {
            keysByMarker.remove(existing);
            existing.remove();

            Marker newMarker = markerFactory.createCursorMarker(googleMap, cursor, indexes);
            markersByKey.put(primaryCode, newMarker);
            keysByMarker.put(newMarker, primaryCode);
        }

    }

    public void putMarkers(GoogleMap googleMap, Cursor cursor, boolean force) {
        // moveToFirst returns false for an empty cursor, so nothing is added; otherwise each row
        // goes through putMarker.
        if (cursor != null && cursor.moveToFirst()) {

            PlacePointMapper.ColumnIndexes indexes;
            indexes = PlacePointMapper.createColumnIndexes(cursor);

            do {
                putMarker(googleMap, cursor, indexes, force);
            } while (cursor.moveToNext());
        }
    }

    public void removeAll() {
        for (Marker marker : markersByKey.values()) {
            marker.remove();
        }
        markersByKey.clear();
        keysByMarker.clear();
    }

    public void showInfoWindows() {
        for (Marker marker : markersByKey.values()) {
            // Only info windows that are already open are shown again; closed ones stay closed.
            if(marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
        }
    }

    public void showInfoWindow(String markerKey) {
        Marker markerToShow = markersByKey.get(markerKey);

        if (markerToShow != null) {
            if(markerToShow.isInfoWindowShown()) {
                markerToShow.showInfoWindow();
            }
        }
    }

    public PlacePoint getPlacePoint(Context context, Marker markerToMatch) {

        // A marker not in this cache gives a null key, which is passed on unchanged.
        String markerKey = keysByMarker.get(markerToMatch);

        return PlacePointLookup.findPlacePoint(context, markerKey);
    }



}
