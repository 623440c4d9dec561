/*
 * Renders a square notification icon. createNotificationIcon decodes a bundled image and hands it
 * to drawBadgeText, which scales it to the requested size. When text is given, drawBadgeText draws
 * it centred both ways, in a colour from the caller and a font size taken from resources.
 */
package com.lanraren.buschecker.markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.lanraren.resources.R;

public class NotificationIconRenderer {
    private static final String LOG_TAG = NotificationIconRenderer.class.getSimpleName();

    public static Bitmap createNotificationIcon(Context context, float widthAndHeightPX, String text, int textColor) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inMutable = true;
        Bitmap messagesIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.messages_fab_icon, bitmapOptions);
        // The float size is truncated, so 47.9 px becomes a 47 px square.
        return drawBadgeText(context, messagesIcon, (int) widthAndHeightPX, text, textColor);
    }

    private static Bitmap drawBadgeText(Context context, Bitmap bitmap, int desiredWidth, String text, int textColor) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredWidth, true);
        Canvas canvas = new Canvas(scaledBitmap);
        if (!TextUtils.isEmpty(text)) {
            // text exists
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(textColor);
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.stopboard_messages_notification_font_size));
            textPaint.setTypeface(Fonts.getMediumFont());
            textPaint.setTextAlign(Paint.Align.CENTER);

            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            // Text bounds are measured from the baseline, so exactCenterY is negative. For a 48 px
            // icon with bounds from -10 to 0, the baseline lands at 24 + 5 = 29, which centres the
            // glyphs on 24.
            canvas.drawText(text, (int) (scaledBitmap.getWidth() * 0.5f), (int) (scaledBitmap.getHeight() * 0.5f - bounds.exactCenterY()), textPaint);
        }
        return scaledBitmap;
    }
}
