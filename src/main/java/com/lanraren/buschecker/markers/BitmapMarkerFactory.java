/*
 * Builds map marker bitmaps from a base and an overlay. The base is a blank pin image with a
 * coloured circle drawn on it. Over a copy of that base goes either a theme-tinted icon or up to
 * two letters of stop text. Coloured base pins, vehicle markers and vehicle-plus-place-point
 * markers are kept in static maps, so they are shared by every instance for as long as the class
 * is loaded. Letter markers, resource icons, place point markers from getPlacePointBitmap and stop
 * call rings are drawn anew on each call. Colours and sizes come from the resources of the context
 * handed in.
 */
package com.lanraren.buschecker.markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.lanraren.common.R;
import com.lanraren.buschecker.datamodel.v2.PlacePointTypes;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;

import java.util.HashMap;
import java.util.Map;

public class BitmapMarkerFactory {

    /**
     * Supplies resources, colours and icons to every instance method; the static helpers take
     * their own context instead.
     */
    private Context context;
    /**
     * Rectangle, in pixels, into which overlayBitmap scales each icon; read from dimension
     * resources on first use and then kept for the life of the class.
     */
    private static RectF markerIconBounds;
    /**
     * Static caches keyed by colour, by vehicle type and by vehicle and place point type, so each
     * marker is drawn once per process and returned as the same Bitmap object.
     */
    private static Map<Integer, Bitmap> circleMarkerCache = new HashMap<Integer, Bitmap>();
    private static Map<VehicleTypes, Bitmap> vehicleBitmapCache = new HashMap<VehicleTypes, Bitmap>();
    private static Map<VehicleTypes, Map<PlacePointTypes, Bitmap>> placePointBitmapCache = new HashMap<VehicleTypes, Map<PlacePointTypes, Bitmap>>();

    /**
     * Only the first caller's context is read, since later calls return the stored rectangle.
     */
    private static RectF getMarkerIconBounds(Context context) {
        if (markerIconBounds == null) {
            markerIconBounds = new RectF(
                    context.getResources().getDimension(R.dimen.transitstop_marker_icon_top_left_x),
                    context.getResources().getDimension(R.dimen.transitstop_marker_icon_top_left_y),
                    context.getResources().getDimension(R.dimen.transitstop_marker_icon_bottom_right_x),
                    context.getResources().getDimension(R.dimen.transitstop_marker_icon_bottom_right_y)
            );
        }
        return markerIconBounds;
    }

    public BitmapMarkerFactory(Context context) {
        this.context = context;
    }

    /**
     * Decodes the blank pin, fills a circle of the given colour at the centre and radius set by
     * dimension resources, and stores the result under that colour. A later call with the same
     * colour returns the same object, so anything drawn on it directly would show on every marker
     * of that colour; overlayBitmap and getLetterBitmap draw onto a copy instead.
     */
    public static Bitmap getCircleMarkerBitmap(Context context, Integer color) {
        Bitmap bitmap;

        if (circleMarkerCache.containsKey(color)) {
            bitmap = circleMarkerCache.get(color);
        } else {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Canvas needs a mutable bitmap, and a decoded resource is immutable unless this flag
            // is set.
            options.inMutable = true;

            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_pin_blank, options);
            Canvas canvas = new Canvas(bitmap);

            float cx = context.getResources().getDimension(R.dimen.transitstop_marker_circle_x);
            float cy = context.getResources().getDimension(R.dimen.transitstop_marker_circle_y);
            float radius = context.getResources().getDimension(R.dimen.transitstop_marker_circle_radius);

            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setDither(true);

            canvas.drawCircle(cx, cy, radius, paint);

            circleMarkerCache.put(color,bitmap);
        }

        return bitmap;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns null when the stop text is empty or longer than two characters and either type is
     * null.
     */
    public Bitmap getTransitStopBitmap(VehicleTypes vehicleType, PlacePointTypes placePointType, String stopText) {
        Bitmap bitmap = null;

        // Stop codes of up to two characters are drawn as text; otherwise an icon is used.
        if (!TextUtils.isEmpty(stopText) && stopText.length() <= 2) {
            bitmap = getLetterBitmap(vehicleType, stopText);
        } else {
            bitmap = getCachedPlacePointBitmap(vehicleType, placePointType);
        }

        return bitmap;
    }

    /**
     * Goes through the per-vehicle-type cache, so repeat calls for one type return the same
     * bitmap.
     */
    public Bitmap getVehicleBitmap(VehicleTypes vehicleType) {
        return loadVehicleBitmap(vehicleType);
    }

    /**
     * Draws the given drawable, tinted, on the walk-coloured base; nothing here is cached.
     */
    public Bitmap getResourceBitmap(int resourceIdentifier) {

        Bitmap baseBitmap = getBaseBitmap(VehicleTypes.Walk);
        Bitmap foregroundIconBitmap = null;

        foregroundIconBitmap = BitmapFactory.decodeResource(context.getResources(), resourceIdentifier);

        return overlayBitmap(baseBitmap, foregroundIconBitmap);
    }

    /**
     * Works like getResourceBitmap with the drawable taken from the place point type; unlike
     * getTransitStopBitmap it always uses the walk colour and is not cached.
     */
    public Bitmap getPlacePointBitmap(PlacePointTypes placePointType) {

        Bitmap baseBitmap = getBaseBitmap(VehicleTypes.Walk);
        Bitmap foregroundIconBitmap = null;

        int resourceIdentifier = placePointType.getResourceIdentifier(getContext());

        foregroundIconBitmap = BitmapFactory.decodeResource(context.getResources(), resourceIdentifier);

        return overlayBitmap(baseBitmap, foregroundIconBitmap);
    }

    /**
     * Draws a disc of markerColor and a smaller disc of the theme complement colour on top,
     * leaving a coloured ring. With an outer radius of 10 px, inner 6 px and padding 2 px, the
     * bitmap is 24 by 24, both circles are centred at 12,12 and the ring is 4 px wide.
     */
    public Bitmap createJourneyStopcallMarker(Context context, int markerColor) {

        float outerRadius = getDimensionPixels(R.dimen.transitmap_journey_stopcall_marker_outer_radius);
        float innerRadius = getDimensionPixels(R.dimen.transitmap_journey_stopcall_marker_inner_radius);
        float padding = getDimensionPixels(R.dimen.transitmap_journey_stopcall_marker_padding);

        // Padding on both sides keeps the outer circle's edge inside the bitmap.
        float markerSize = outerRadius * 2 + padding * 2;

        Bitmap bitmap = Bitmap.createBitmap((int) markerSize, (int) markerSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 0, 0);
        float center = padding + outerRadius;

        Paint paint = new Paint();
        paint.setColor(markerColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center, center, outerRadius, paint);

        // This colour is read through the context argument, while the dimensions above come from
        // the factory's own context.
        paint.setColor(context.getResources().getColor(R.color.theme_primary_color_compliment));
        canvas.drawCircle(center, center, innerRadius, paint);

        return bitmap;
    }

    /**
     * Tints the vehicle icon, lays it over the base pin of that vehicle's colour, then caches the
     * result by vehicle type.
     */
    private Bitmap loadVehicleBitmap(VehicleTypes vehicleType) {

        Bitmap bitmap;
        if (vehicleBitmapCache.containsKey(vehicleType)) {
            bitmap = vehicleBitmapCache.get(vehicleType);
        } else {
            Bitmap baseBitmap = getBaseBitmap(vehicleType);
            Bitmap foregroundIconBitmap = null;

            foregroundIconBitmap = vehicleType.getBitmap(context, false);
            bitmap = overlayBitmap(baseBitmap, foregroundIconBitmap);

            vehicleBitmapCache.put(vehicleType, bitmap);
        }
        return bitmap;
    }

    /**
     * Keeps its own cache keyed by both vehicle type and place point type, separate from the
     * vehicle cache used by loadVehicleBitmap.
     */
    private Bitmap getCachedPlacePointBitmap(VehicleTypes vehicleType, PlacePointTypes placePointType) {
        Bitmap bitmap = null;

        if (vehicleType != null) {
            Map<PlacePointTypes, Bitmap> placePointCache = placePointBitmapCache.get(vehicleType);
            // A hit needs both the inner map for this vehicle type and an entry in it for the
            // place point type.
            if (placePointCache != null && placePointCache.containsKey(placePointType)) {
                bitmap = placePointCache.get(placePointType);
            } else if (placePointType != null) {
                Bitmap baseBitmap = getBaseBitmap(vehicleType);
                Bitmap foregroundIconBitmap = null;

                foregroundIconBitmap = placePointType.getBitmap(context);
                bitmap = overlayBitmap(baseBitmap, foregroundIconBitmap);

                // The inner map is created the first time a vehicle type gets a place point
                // marker.
                if (placePointCache == null) {
                    placePointCache = new HashMap<PlacePointTypes, Bitmap>();
                    placePointBitmapCache.put(vehicleType, placePointCache);
                }
                placePointCache.put(placePointType, bitmap);
            }
        }

        return bitmap;
    }

    /**
     * Returns a new bitmap with the size and config of the base, so the cached base pin is left
     * untouched. The icon is scaled from its full size into the fixed icon bounds, whatever its
     * own dimensions.
     */
    private Bitmap overlayBitmap(Bitmap baseBitmap, Bitmap toDrawAsset) {

        Bitmap bitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(baseBitmap, new Matrix(), null);

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // Tint the icon with the theme colour, keeping only its shape.
        paint.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.theme_primary_color_compliment), PorterDuff.Mode.SRC_IN));

        // A null source rectangle draws the whole icon, and bitmap filtering smooths its scaling
        // into the bounds.
        canvas.drawBitmap(toDrawAsset, null, BitmapMarkerFactory.getMarkerIconBounds(context), paint);

        return bitmap;
    }

    /**
     * Copies the coloured base pin and draws the text centred in a fixed-width box at a fixed
     * offset. The result is not cached, so each call allocates a new bitmap.
     */
    private Bitmap getLetterBitmap(VehicleTypes vehicleType, String transitStopCharacters) {
        Bitmap baseBitmap = getBaseBitmap(vehicleType);
        Bitmap bitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(baseBitmap, new Matrix(), null);

        if (!TextUtils.isEmpty(transitStopCharacters)) {

            Paint letterPaint = new Paint();
            // Opaque white bold text, anti-aliased for smooth edges.
            letterPaint.setARGB(255, 255, 255, 255);
            letterPaint.setTextSize(getDimensionPixels(R.dimen.stopIndicatorTextSize));
            letterPaint.setTypeface(Typeface.DEFAULT_BOLD);
            letterPaint.setAntiAlias(true);

            TextPaint _textPaint = new TextPaint(letterPaint);

            Canvas _textCanvas = canvas;
            // The save and restore pair limits the padding translation to the text drawing.
            _textCanvas.save();
            _textCanvas.translate(getDimensionPixels(R.dimen.transitstop_marker_letters_padding_left), getDimensionPixels(R.dimen.transitstop_marker_letters_padding_top));
            float maxWidth = getDimensionPixels(R.dimen.transitstop_marker_letters_width);
            // Text wider than maxWidth wraps onto further lines, each centred within maxWidth; a
            // spacing multiplier of 1.0 and extra spacing of 0 keep normal line height.
            StaticLayout _cachedTextLayout = new StaticLayout(transitStopCharacters, _textPaint, (int) maxWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            _cachedTextLayout.draw(_textCanvas);
            _textCanvas.restore();
        }

        return bitmap;
    }

    private Bitmap getBaseBitmap(VehicleTypes vehicleType) {

        // A null vehicle type falls back to the walk colour, so a base pin is always produced.
        if (vehicleType == null) {
            vehicleType = VehicleTypes.Walk;
        }

        return getCircleMarkerBitmap(context,vehicleType.getColor(context));
    }


    /**
     * getDimensionPixelSize rounds to whole pixels, so every size read here is an integral value
     * held in a float.
     */
    private float getDimensionPixels(int dimensionIdentifier) {
        return context.getResources().getDimensionPixelSize(dimensionIdentifier);
    }
}
