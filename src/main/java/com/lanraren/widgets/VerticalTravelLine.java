/*
 * Draws a vertical line that fills the view, either solid or dashed. The constructors create the
 * path and paint before calling loadAttributes, because loadAttributes reads the colour and dashed
 * flag and then sets up the paint's dash effect and stroke style. In solid mode onDraw floods the
 * whole canvas with the colour; in dashed mode it strokes a dashed line down the left edge.
 */
package com.lanraren.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.lanraren.app.R;

/**
 * A view that displays a solid or dashed line that indicates travel along a vertical axis
 */
public class VerticalTravelLine extends View {
    /**
     * Every constructor calls loadAttributes, which replaces this resource id with a resolved
     * colour.
     */
    private int lineColor = R.color.theme_primary_color;

    private Path travelPath;
    private Paint linePaint;

    private boolean dashed;

    public VerticalTravelLine(Context context) {
        super(context);

        travelPath = new Path();
        linePaint = new Paint();
        loadAttributes(null, 0);
    }

    public VerticalTravelLine(Context context, AttributeSet attrs) {
        super(context, attrs);

        travelPath = new Path();
        linePaint = new Paint();
        loadAttributes(attrs, 0);
    }

    public VerticalTravelLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        travelPath = new Path();
        linePaint = new Paint();
        loadAttributes(attrs, defStyle);
    }

    private void loadAttributes(AttributeSet attrs, int defStyle) {
        //Load defined attributes from xml
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.VerticalTravelLine, defStyle, 0);

        lineColor = a.getColor(R.styleable.VerticalTravelLine_lineColor, getResources().getColor(R.color.theme_primary_color));
        // Passing the field's current value, false, as the default makes the line solid unless XML
        // sets dashed.
        dashed = a.getBoolean(R.styleable.VerticalTravelLine_dashed, dashed);

        a.recycle();

        // The dash pattern is 15px drawn, then 10px skipped, starting at phase 0.
        linePaint.setPathEffect(new DashPathEffect(new float[]{15, 10}, 0));
        linePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (dashed) {
            // The stroke is centred on x = 0, and its width is the canvas width times the screen
            // density; for example, a 4px canvas at density 2 gives an 8px stroke.
            linePaint.setStrokeWidth(canvas.getWidth() * getResources().getDisplayMetrics().density);
            linePaint.setColor(lineColor);

            // rewind clears the path but keeps its storage, so each draw strokes only one segment
            // from the top to the measured height.
            travelPath.rewind();

            travelPath.moveTo(0, 0);
            travelPath.lineTo(0, getMeasuredHeight());

            //Draw the dashed line along the path
            canvas.drawPath(travelPath, linePaint);
        } else {
            //Will just colour the whole canvas a solid color - fine if we don't need to draw a dashed line
            canvas.drawColor(lineColor);
        }
    }

    public int getLineColor() {
        return lineColor;
    }

    /**
     * The value must be a resolved colour int, because both drawing paths use it as a colour
     * directly.
     */
    public void setLineColor(int value) {
        this.lineColor = value;
        invalidate();
    }

    public boolean getDashed() {
        return dashed;
    }

    public void setDashed(boolean value) {
        this.dashed = value;
        invalidate();
    }
}
