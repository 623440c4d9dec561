/*
 * Draws one bitmap twice to make a tinted icon with a drop shadow. The constructors call
 * loadAttributes, which reads the drawable and shadow offset from XML and builds two tinting
 * paints. onLayout then places a shadow rectangle shifted down and right by the offset and an icon
 * rectangle at the top left of the padded area. onDraw paints the shadow first and the icon over
 * it, so the icon covers all of the shadow except the offset strip.
 */
package com.lanraren.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lanraren.app.R;

/**
 * A view that draws a tinted place point icon over a drop shadow
 */
public class PlacePointEnhancedIcon extends View {
    private RectF iconRect;
    private RectF shadowRect;

    private Paint iconPaint;
    private Paint shadowPaint;

    private Drawable placePointDrawable;

    private float shadowOffset;

    public PlacePointEnhancedIcon(Context context) {
        super(context);
        loadAttributes(null, 0);
    }

    public PlacePointEnhancedIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    public PlacePointEnhancedIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs, defStyle);
    }

    private void loadAttributes(AttributeSet attrs, int defStyle) {
        //Load defined attributes from xml
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.PlacePointEnhancedIcon, defStyle, 0);

        // The offset is used directly as pixels in onLayout; the default of 0 puts the shadow
        // exactly under the icon, so it is hidden.
        shadowOffset = a.getFloat(R.styleable.PlacePointEnhancedIcon_placePointShadowOffset, 0f);

        if (a.hasValue(R.styleable.PlacePointEnhancedIcon_placePointDrawable)) {
            placePointDrawable = a.getDrawable(R.styleable.PlacePointEnhancedIcon_placePointDrawable);
            // Registering this view as the callback lets the drawable ask the view to redraw
            // itself when the drawable changes.
            if (placePointDrawable != null) placePointDrawable.setCallback(this);
        }

        // The TypedArray must be recycled after every value is read; nothing reads it after this
        // point.
        a.recycle();

        //Initialise Paints
        iconPaint = new Paint();
        // SRC_IN keeps the bitmap's alpha but replaces its colour, so the icon is drawn as a flat
        // silhouette in the complementary theme colour.
        iconPaint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.theme_primary_color_compliment), PorterDuff.Mode.SRC_IN));

        iconPaint.setAntiAlias(true);
        iconPaint.setDither(true);
        iconPaint.setFilterBitmap(true);

        shadowPaint = new Paint();
        // The same SRC_IN tint turns the shadow copy into a very dark silhouette of the same
        // shape.
        shadowPaint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.theme_neutral_color_very_dark), PorterDuff.Mode.SRC_IN));

        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);
        shadowPaint.setFilterBitmap(true);

        //Initialise RectF's
        iconRect = new RectF();
        shadowRect = new RectF();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int paddingL = getPaddingLeft();
        int paddingT = getPaddingTop();
        int paddingR = getPaddingRight();
        int paddingB = getPaddingBottom();

        int clientWidth = getWidth() - paddingL - paddingR;
        int clientHeight = getHeight() - paddingT - paddingB;

        // Both rectangles shrink by the offset so the shifted shadow still ends at the padded
        // edge; for example, a 48px client width with offset 4 gives 44px, with the icon at 0 to
        // 44 and the shadow at 4 to 48.
        int circleWidth = clientWidth - (int) shadowOffset;
        int circleHeight = clientHeight - (int) shadowOffset;

        //Shadow is drawn behind icon, so bottom right of drawing area
        shadowRect.set(
                paddingL + (float) shadowOffset,
                paddingT + (float) shadowOffset,
                paddingL + (float) shadowOffset + circleWidth,
                paddingT + (float) shadowOffset + circleHeight);

        //Icon drawn over the shadow, so top left of drawing area
        iconRect.set(
                paddingL,
                paddingT,
                paddingL + circleWidth,
                paddingT + circleHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only a BitmapDrawable can be drawn here, because drawing needs its Bitmap; any other
        // drawable type leaves the view blank apart from its background.
        if (placePointDrawable == null || !(placePointDrawable instanceof BitmapDrawable))
            return;

        //Draw the drop shadow first
        Bitmap bitmap = ((BitmapDrawable) placePointDrawable).getBitmap();
        // A null source rectangle scales the whole bitmap into the target rectangle, and the
        // shadow must be drawn before the icon so the icon stays on top.
        canvas.drawBitmap(bitmap, null, shadowRect, shadowPaint);
        canvas.drawBitmap(bitmap, null, iconRect, iconPaint);
    }

    public Drawable getPlacePointDrawable() {
        return placePointDrawable;
    }

    public void setPlacePointDrawable(Drawable placePointDrawable) {
        this.placePointDrawable = placePointDrawable;
        invalidate();
    }

    public float getPlacePointShadowOffset() {
        return shadowOffset;
    }

    public void setPlacePointShadowOffset(float shadowOffsetPX) {
        this.shadowOffset = shadowOffsetPX;
        invalidate();
    }
}
