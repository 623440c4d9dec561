package com.lanraren.buschecker.markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ImageUtils {

    /**
     * Draws the drawable at its intrinsic size (1 pixel when it has none) with the given alpha,
     * 0 to 255.
     */
    public static Bitmap drawableToBitmap(Context context, int drawableResId, int alpha) {
        Drawable drawable = context.getResources().getDrawable(drawableResId).mutate();

        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.setAlpha(alpha);
        drawable.draw(canvas);

        return bitmap;
    }
}
