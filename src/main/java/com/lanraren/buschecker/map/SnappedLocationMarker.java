/*
 * Shows a single snapped-location marker on a GoogleMap. The first show creates it from a drawable
 * resource, and later calls only move it. remove takes it off the map, so the next show creates it
 * again.
 */
package com.lanraren.buschecker.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanraren.resources.R;
import com.lanraren.buschecker.datamodel.v2.ProjectedLatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class SnappedLocationMarker {

    private Marker marker;
    private ProjectedLatLng location;

    public void show(Context context, ProjectedLatLng mapLocation, GoogleMap googleMap) {
        if (googleMap == null || context == null || mapLocation == null) return;

        // Stored even when the marker already exists, because the else branch moves the marker to
        // this location.
        this.location = mapLocation;

        if (marker == null) {
            Bitmap svgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_snapped_location_marker);
            // Anchor 0.5, 0.5 centres the icon on the location; the title and snippet are left
            // empty.
            MarkerOptions options = new MarkerOptions()
                    .position(location.getLatLng())
                    .title("")
                    .snippet("")
                    .anchor(0.5f, 0.5f)
                    .infoWindowAnchor(0.0f, 0.0f);
            options.icon(BitmapDescriptorFactory.fromBitmap(svgBitmap));
            marker = googleMap.addMarker(options);
        } else {
            marker.setPosition(location.getLatLng());
        }
    }

    public void remove() {
        if (this.marker != null) {
            marker.remove();
            marker = null;
        }
    }

    public boolean isMarker(Marker markerToCheck) {
        // Returns false while no marker is shown.
        return (marker != null) ? marker.equals(markerToCheck) : false;
    }

}
