/*
 * Draws round icon bitmaps in three layers: a filled outer disc in the accent colour, a neutral
 * inner disc, and an image tinted in the accent colour and fitted inside the inner disc. The image
 * is the vehicle type's bitmap, or check_mark_48_48 when targetLocation is set. The five-argument
 * overload passes fillBackground as true. createColoredSquare gives a solid accent-coloured
 * rectangle.
 */
package com.lanraren.buschecker.markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.lanraren.resources.R;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;

public class VehicleIconRenderer {
    public static Bitmap createVehicleIcon(Context context, VehicleTypes vehicleType, boolean targetLocation, int outerRadius, int innerRadius) {
        return createVehicleIcon(context, vehicleType, targetLocation, outerRadius, innerRadius, true);
    }

    public static Bitmap createVehicleIcon(Context context, VehicleTypes vehicleType, boolean targetLocation, int outerRadius, int innerRadius, boolean fillBackground) {
        int diameter = 2 * outerRadius;
        // create a bitmap of the given diameter and get canvas on it
        Bitmap dcBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas dc = new Canvas(dcBitmap);
        // Clears the new bitmap to fully transparent so the corners outside the circle stay
        // see-through.
        dc.drawARGB(0,0,0,0);
        Paint p = new Paint();
        p.setColor(context.getResources().getColor(R.color.theme_primary_color_compliment));
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        p.setDither(true);
        dc.drawCircle(outerRadius, outerRadius, outerRadius, p);

        p.setColor(context.getResources().getColor(R.color.theme_neutral_color));
        dc.drawCircle(outerRadius, outerRadius, innerRadius, p);

        Bitmap mode;
        if (targetLocation) {
            mode = BitmapFactory.decodeResource(context.getResources(), R.drawable.check_mark_48_48);
        } else {
            mode = vehicleType.getBitmap(context, fillBackground);
        }

        // The factors are 1 - √2/2 and 1 + √2/2, which give the square inscribed in the inner
        // circle. With outerRadius 20 and innerRadius 14, the rect runs from 10.1 to 29.9, a side
        // of 14√2 centred on 20.
        float iconLeft = (outerRadius - innerRadius) + ((0.29289323f) * innerRadius);
        float iconRight = (outerRadius - innerRadius) + ((1.7071068f) * innerRadius);
        RectF modeRect = new RectF(iconLeft, iconLeft, iconRight, iconRight);

        Paint iconPainter = new Paint();
        // SRC_IN keeps the image's alpha but replaces its colours, so any source image is drawn as
        // an accent-coloured silhouette.
        iconPainter.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.theme_primary_color_compliment), PorterDuff.Mode.SRC_IN));
        iconPainter.setAntiAlias(true);
        iconPainter.setDither(true);
        iconPainter.setFilterBitmap(true);

        dc.drawBitmap(mode, null, modeRect, iconPainter);
        return dcBitmap;
    }

    public static Bitmap createColoredSquare(Context context, int width, int height) {
        Bitmap square = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas dc = new Canvas(square);
        // Mode SRC overwrites every pixel, alpha included, instead of blending.
        dc.drawColor(context.getResources().getColor(R.color.theme_primary_color_compliment), PorterDuff.Mode.SRC);
        return  square;
    }
}
