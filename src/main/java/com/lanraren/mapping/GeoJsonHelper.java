/*
 * Point-in-area tests and bounding boxes over GeoJSON polygons. Both public entry points walk a
 * feature collection, take only Polygon and MultiPolygon geometries, and hand off to ring-level
 * helpers. containsPoint uses ray casting on each ring, and getBounds feeds each position into a
 * LatLngBounds.Builder. Other geometry types are skipped.
 */
package com.lanraren.mapping;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.Geometry;
import com.cocoahero.android.geojson.MultiPolygon;
import com.cocoahero.android.geojson.Polygon;
import com.cocoahero.android.geojson.Position;
import com.cocoahero.android.geojson.PositionList;
import com.cocoahero.android.geojson.Ring;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public final class GeoJsonHelper {

    private GeoJsonHelper() {
    }

    /**
     * Whether the point lies in any polygon of the collection: inside its outer ring and outside
     * its holes. False for a null or empty collection.
     */
    public static boolean containsPoint(FeatureCollection areas, LatLng point) {
        if (areas == null || point == null || areas.getFeatures() == null) return false;
        for (Feature feature : areas.getFeatures()) {
            Geometry geometry = feature.getGeometry();
            if (geometry instanceof Polygon) {
                if (contains((Polygon) geometry, point)) return true;
            } else if (geometry instanceof MultiPolygon) {
                for (Polygon polygon : ((MultiPolygon) geometry).getPolygons()) {
                    if (contains(polygon, point)) return true;
                }
            }
        }
        return false;
    }

    static boolean contains(Polygon polygon, LatLng point) {
        List<Ring> rings = polygon.getRings();
        // Ring 0 is the outer boundary; a polygon with no rings contains nothing.
        if (rings == null || rings.isEmpty() || !contains(rings.get(0), point)) return false;
        // Any later ring is a hole, and a point inside a hole counts as outside the polygon.
        for (int i = 1; i < rings.size(); i++) {
            if (contains(rings.get(i), point)) return false;
        }
        return true;
    }

    /** Ray casting: a ray from the point crosses the ring's edges an odd number of times. */
    static boolean contains(PositionList ring, LatLng point) {
        List<Position> positions = ring.getPositions();
        boolean inside = false;
        // j trails i by one and starts at the last position, so the closing edge from the last
        // position to the first is tested too.
        for (int i = 0, j = positions.size() - 1; i < positions.size(); j = i++) {
            double yi = positions.get(i).getLatitude(), xi = positions.get(i).getLongitude();
            double yj = positions.get(j).getLatitude(), xj = positions.get(j).getLongitude();
            // An edge counts only if one end is north of the point and the other is not. This also
            // skips horizontal edges, which avoids a division by zero. The crossing must also lie
            // east of the point. For a square with corners at longitude 0 and 10 and latitude 0
            // and 10, the point (5, 5) crosses only the edge at longitude 10, so inside toggles
            // once and the result is true.
            if ((yi > point.latitude) != (yj > point.latitude)
                    && point.longitude < (xj - xi) * (point.latitude - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * The bounds of every position of the collection's polygons; null when there are none.
     */
    public static LatLngBounds getBounds(FeatureCollection areas) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // LatLngBounds.Builder.build throws when nothing was included, so this flag decides
        // between building the bounds and returning null.
        boolean any = false;
        if (areas != null && areas.getFeatures() != null) {
            for (Feature feature : areas.getFeatures()) {
                Geometry geometry = feature.getGeometry();
                if (geometry instanceof Polygon) {
                    any |= include(builder, (Polygon) geometry);
                } else if (geometry instanceof MultiPolygon) {
                    for (Polygon polygon : ((MultiPolygon) geometry).getPolygons()) {
                        any |= include(builder, polygon);
                    }
                }
            }
        }
        return any ? builder.build() : null;
    }

    /**
     * The bounds of the positions; null when there are none.
     */
    public static LatLngBounds getBounds(PositionList positions) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // include runs only when positions is non-null, and the result is null if it added
        // nothing.
        return positions != null && include(builder, positions) ? builder.build() : null;
    }

    static boolean include(LatLngBounds.Builder builder, Polygon polygon) {
        boolean any = false;
        if (polygon.getRings() != null) {
            for (Ring ring : polygon.getRings()) any |= include(builder, ring);
        }
        return any;
    }

    static boolean include(LatLngBounds.Builder builder, PositionList positions) {
        boolean any = false;
        for (Position position : positions.getPositions()) {
            builder.include(new LatLng(position.getLatitude(), position.getLongitude()));
            any = true;
        }
        return any;
    }
}
