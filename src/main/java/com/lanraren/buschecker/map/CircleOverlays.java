/*
 * Draws semi-transparent circles on a GoogleMap for geofence entries, each centred on the entry's
 * coordinates with the entry's radius. It remembers the circles by request id, so a repeated entry
 * is drawn only once and clearCircles can remove every circle it added.
 */
package com.lanraren.buschecker.map;

import android.graphics.Color;

import com.lanraren.mapping.GeofenceEntry;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class CircleOverlays {
    HashMap<String, Circle> circles = new HashMap<String, Circle>();

    public void addAccuracyCircle(GeofenceEntry entry, GoogleMap map) {
        // An id that is already present is skipped even if its centre or radius has changed, so
        // clearCircles must run first to redraw it.
        if (!circles.containsKey(entry.getRequestId())) {

            int strokeColor = Color.argb(80, 20, 40, 100);
            int shadeColor = Color.argb(40, 80, 100, 150);

            Circle circle = map.addCircle(new CircleOptions()
                    .center(new LatLng(entry.getLatitude(), entry.getLongitude()))
                    .fillColor(shadeColor)
                    .strokeColor(strokeColor)
                    .strokeWidth(5f)
                    .radius(entry.getRadius()));
            circles.put(entry.getRequestId(), circle);
        }
    }

    public void clearCircles() {
        for (Circle circle: circles.values()) {
            circle.remove();
        }
        circles.clear();
    }
}
