/*
 * Draws route lines on a GoogleMap, keyed by id so each id is drawn once until clearPolylines
 * removes every line it added. It also decodes the encoded polyline text format into a list of
 * points.
 */
package com.lanraren.buschecker.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PolylineOverlays {

    HashMap<String, Polyline> polylines = new HashMap<String, Polyline>();

    /**
     * Decodes an encoded polyline string into a list of points.
     */
    public static List<LatLng> decodePolyline(String encodedStr) {
        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encodedStr.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 carries five data bits plus a continuation bit (0x20);
                // chunks are joined low bits first until a character without that bit ends the
                // value.
                b = encodedStr.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit marks a negative number: for example, a result of 4 gives 2, and a
            // result of 3 gives ~1, which is -2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encodedStr.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Values are deltas from the previous point, summed above and scaled by 1e5, so a lat
            // of 3812345 becomes 38.12345 degrees.
            LatLng p = new LatLng((double) lat / 1E5, (double) lng / 1E5);
            poly.add(p);
        }

        return poly;
    }

    public void addPolyline(String id, List<LatLng> points, int color, GoogleMap map) {
        if (!polylines.containsKey(id)) {
            Polyline polyline = map.addPolyline(new PolylineOptions()
                    .width(12f)
                    .color(color)
                    .geodesic(true)
                    .addAll(points));

            polylines.put(id, polyline);
        }
    }

    public void clearPolylines() {
        for (Polyline polyline: polylines.values()) {
            polyline.remove();
        }
        polylines.clear();
    }
}
