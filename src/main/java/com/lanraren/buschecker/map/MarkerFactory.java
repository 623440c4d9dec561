/*
 * Builds GoogleMap markers for places, either from a database cursor row or from a PlacePoint
 * object. The icon is chosen by priority: home, then user favourite, then transit stop, then a
 * generic place type that falls back to LatLng. Icons come from the shared BitmapMarkerFactory,
 * and the home and favourite bitmaps are fetched once and cached in this instance. Both paths
 * anchor the image near its bottom, 23% in from the left edge.
 */
package com.lanraren.buschecker.map;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.lanraren.android.common.util.TypeUtils;
import com.lanraren.buschecker.content.mapping.PlacePointMapper;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.PlacePointTypes;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.markers.BitmapMarkerFactory;
import com.lanraren.resources.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerFactory {

    private BitmapMarkerFactory iconProvider;
    private Bitmap homeIcon;
    private Bitmap favoriteIcon;

    public MarkerFactory(BitmapMarkerFactory iconProvider) {
        this.iconProvider = iconProvider;
    }

    /**
     * Reads the row at the cursor's current position using the given column indexes, and returns
     * null when the cursor is null. Unlike the PlacePoint path, it sets no title or snippet, only
     * an info-window anchor.
     */
    public Marker createCursorMarker(GoogleMap map, Cursor cursor, PlacePointMapper.ColumnIndexes indexes) {
        Marker marker = null;
        if (cursor != null) {

            Bitmap bigIcon = null;
            // A home row is recognised by its primary code column equalling the literal
            // "HOME_PRIMARY_CODE"; any other value, including null, falls through to the favourite
            // check.
            if ("HOME_PRIMARY_CODE".equals(cursor.getString(indexes.primaryCodeIndex))) {
                bigIcon = getHomeIcon();
            } else {
                // The favourite flag is stored as an integer, and any non-zero value counts as
                // true.
                boolean isFavorite = cursor.getInt(indexes.userDefFaveIndex) != 0;
                if (isFavorite) {
                    bigIcon = getFavoriteIcon();
                } else {
                    PlacePointTypes type = PlacePointMapper.readPlacePointType(cursor, indexes);

                    if (PlacePointMapper.isTransitStopRow(cursor, indexes)) {

                        bigIcon = iconProvider.getTransitStopBitmap(PlacePointMapper.readStopMode(cursor, indexes), type, cursor.getString(indexes.stopIndicatorIndex));

                    } else {
                        if (type == null) {
                            type = PlacePointTypes.LatLng;
                        }
                        bigIcon = iconProvider.getPlacePointBitmap(type);
                    }
                }
            }

            LatLng stopLatLng = new LatLng(cursor.getDouble(indexes.latitudeIndex), cursor.getDouble(indexes.longitudeIndex));

            // The anchor 0.230, 0.980 puts the map position at a point 23% across and 98% down the
            // image, and the info window opens at the same horizontal spot on the top edge.
            marker = map.addMarker(new MarkerOptions()
                    .position(stopLatLng)
                    .anchor(0.230f, 0.980f)
                    .infoWindowAnchor(0.230f, 0f)
                    .icon(BitmapDescriptorFactory.fromBitmap(bigIcon)));
        }
        return marker;
    }

    public Marker createPlaceMarker(PlacePoint pp, GoogleMap map) {
        // Delegates to the detailed version with labels on, so the marker gets a title and a
        // snippet.
        Marker marker = createPlaceMarkerDetailed(pp, map, true);
        return marker;
    }

    public Marker createPlaceMarkerDetailed(PlacePoint pp, GoogleMap map, boolean labeled) {
        Marker marker = null;
        if (pp != null) {

            Bitmap bigIcon = null;

            // The snippet defaults to the locality name and is replaced by the route names for
            // transit stops.
            String bottomAnchorText = pp.localityName;

            if (pp.isHome()) {
                bigIcon = getHomeIcon();

            } else if (pp.isUserDefinedFavorite) {
                bigIcon = getFavoriteIcon();

            } else {
                TransitStop stop = TypeUtils.castOrNull(pp, TransitStop.class);
                if (stop != null) {

                    PlacePointTypes transitType = stop.placePointType;
                    bigIcon = iconProvider.getTransitStopBitmap(stop.getStopMode(), transitType, stop.stopIndicator);

                    bottomAnchorText = stop.getRouteNamesString();

                } else {
                    PlacePointTypes genericType = pp.placePointType != null ? pp.placePointType : PlacePointTypes.LatLng;
                    bigIcon = iconProvider.getPlacePointBitmap(genericType);
                }
            }

            LatLng latLng = pp.getLatLng();
            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .anchor(0.230f, 0.980f)
                    .icon(BitmapDescriptorFactory.fromBitmap(bigIcon));
            // Unlabeled markers get no title, no snippet and no info-window anchor.
            if (labeled) {
                options.title(pp.getNicknameOrName())
                        .snippet(bottomAnchorText)
                        .infoWindowAnchor(0.230f, 0f);
            }
            marker = map.addMarker(options);
        }
        return marker;
    }

    public Bitmap getHomeIcon() {
        // Loaded on first use and then reused for every home marker made by this factory.
        if (this.homeIcon == null) {
            this.homeIcon = iconProvider.getResourceBitmap(R.drawable.ic_home_white_36dp);
        }
        return this.homeIcon;
    }

    public Bitmap getFavoriteIcon() {
        if (this.favoriteIcon == null) {
            this.favoriteIcon = iconProvider.getResourceBitmap(R.drawable.ic_pin_drop_white_36dp);
        }
        return this.favoriteIcon;
    }
}
