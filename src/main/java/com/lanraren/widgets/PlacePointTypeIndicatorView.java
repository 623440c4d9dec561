/*
 * Draws a filled circle with an optional tinted icon inside it to mark a place point type.
 * loadAttributes reads the colour, fill fraction and drawable from XML and builds the paints.
 * onLayout works out the circle's centre and radius from the padded area and a square overlay
 * rectangle inside the circle. onDraw uses those values, so geometry changes only take effect
 * after the next layout.
 */
package com.lanraren.widgets;

import android.content.Context;
import android.content.res.TypedArray;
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
 * A view that indicates the type of a place point with a coloured circle and an overlay icon
 */
public class PlacePointTypeIndicatorView extends View {
    private Paint circlePaint;

    private int centerX;
    private int centerY;
    private int radius;

    /**
     * Every constructor replaces this with the circleColor attribute, or with the theme's primary
     * colour when the attribute is not set.
     */
    private int circleColor = R.color.theme_primary_color;

    private Paint overlayPaint;
    private RectF overlayRect;
    private Drawable overlayDrawable;
    private float overlayFillPercent;

    public PlacePointTypeIndicatorView(Context context) {
        super(context);
        loadAttributes(null, 0);
    }

    public PlacePointTypeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    public PlacePointTypeIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs, defStyle);
    }

    private void loadAttributes(AttributeSet attrs, int defStyle) {
        //Load defined attributes from xml
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.PlacePointTypeIndicatorView, defStyle, 0);

        // a.getColor returns a resolved ARGB value, not a resource id, and falls back to the
        // theme's primary colour.
        circleColor = a.getColor(R.styleable.PlacePointTypeIndicatorView_circleColor, getResources().getColor(R.color.theme_primary_color));

        // The fill fraction scales the radius of the circle the overlay must fit in; 0.8 uses 80%
        // of the radius.
        overlayFillPercent = a.getFloat(R.styleable.PlacePointTypeIndicatorView_overlayFillPercent, 0.8f);

        if (a.hasValue(R.styleable.PlacePointTypeIndicatorView_overlayDrawable)) {
            overlayDrawable = a.getDrawable(R.styleable.PlacePointTypeIndicatorView_overlayDrawable);
            // Registering this view as the callback lets the drawable ask the view to redraw
            // itself.
            if (overlayDrawable != null) overlayDrawable.setCallback(this);
        }

        a.recycle();

        //Initialise Paints
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        overlayPaint = new Paint();
        // SRC_IN keeps the overlay bitmap's alpha and paints it in the complementary theme colour,
        // so any image becomes a single-colour icon.
        overlayPaint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.theme_primary_color_compliment), PorterDuff.Mode.SRC_IN));
        overlayPaint.setAntiAlias(true);
        overlayPaint.setDither(true);
        overlayPaint.setFilterBitmap(true);

        overlayRect = new RectF();
        // This must run after circlePaint is created, because applyCircleColor writes the loaded
        // colour into that paint.
        applyCircleColor();
    }

    /**
     * Update our paint to use the current assigned color
     */
    private void applyCircleColor() {
        // circlePaint is the only thing onDraw uses for the colour, so every colour change has to
        // pass through here.
        circlePaint.setColor(circleColor);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int paddingL = getPaddingLeft();
        int paddingT = getPaddingTop();
        int paddingR = getPaddingRight();
        int paddingB = getPaddingBottom();

        //Calculate circle position from the padded client area
        int clientWidth = getWidth() - paddingL - paddingR;
        int clientHeight = getHeight() - paddingT - paddingB;
        // The radius is half the smaller padded side, so the circle always fits; for example, a
        // 100x60 client area gives a radius of 30.
        radius = clientWidth < clientHeight ? clientWidth / 2 : clientHeight / 2;
        // The centre is the middle of the padded area, offset by the left and top padding, using
        // integer division.
        centerX = clientWidth / 2 + paddingL;
        centerY = clientHeight / 2 + paddingT;

        //Inset RectF for the overlay drawable (factors are 1 - sqrt(2)/2 and 1 + sqrt(2)/2)
        int overlayInset = (int) (radius * overlayFillPercent);
        // For example, radius 50 and fill 0.8 give an inset of 40 and a start of 10, so the inner
        // edge is 40 * 0.2929 + 10 ≈ 21.7 and the outer edge is 40 * 1.7071 + 10 ≈ 78.3, a square
        // with sides of 40·√2 centred on (50, 50).
        float overlayStart = radius - overlayInset;
        float overlayInnerEdge = overlayInset * 0.29289323f + overlayStart;
        float overlayOuterEdge = overlayInset * 1.7071068f + overlayStart;

        // The same two values are used for both axes, so the rectangle is square and centred on
        // (radius, radius) measured from the view's origin.
        overlayRect.set(
                overlayInnerEdge, overlayInnerEdge,
                overlayOuterEdge, overlayOuterEdge);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Draw circle
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        // The circle is always drawn, but the overlay is drawn only when the drawable is a
        // BitmapDrawable, because drawing needs its Bitmap.
        if (overlayDrawable == null || !(overlayDrawable instanceof BitmapDrawable))
            return;

        //Draw the overlay bitmap
        canvas.drawBitmap(((BitmapDrawable) overlayDrawable).getBitmap(), null, overlayRect, overlayPaint);
    }

    public int getCircleColor() {
        return circleColor;
    }

    /**
     * The value must be a resolved colour int; applyCircleColor copies it into the paint and
     * triggers a redraw.
     */
    public void setCircleColor(int value) {
        circleColor = value;
        applyCircleColor();
    }

    public float getOverlayFillPercent() {
        return overlayFillPercent;
    }

    public void setOverlayFillPercent(float value) {
        overlayFillPercent = value;
        invalidate();
    }

    public Drawable getOverlayDrawable() {
        return overlayDrawable;
    }

    public void setOverlayDrawable(Drawable drawable) {
        overlayDrawable = drawable;
        invalidate();
    }
}
