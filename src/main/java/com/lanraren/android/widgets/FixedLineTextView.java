/*
 * Keeps single-line text within the view's width by lowering its pixel size step by step. The size
 * from layout or style at construction is the ceiling and, until setMinTextSize is called, also
 * the floor, so by default nothing shrinks. fitText runs again on each text change, on each width
 * change and when the minimum is set; below the minimum the end ellipsis takes over.
 */
package com.lanraren.android.widgets;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One line of text that shrinks, from its starting size down to the minimum text size, until it
 * fits the width; text still too long at the minimum is cut with an ellipsis.
 */
public class FixedLineTextView extends TextView {
    private float maxTextSize;
    private float minTextSize;

    public FixedLineTextView(Context context) {
        super(context);
        init();
    }

    public FixedLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Read once here, so a later setTextSize call does not raise the ceiling.
        maxTextSize = getTextSize();
        minTextSize = maxTextSize;
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /** The smallest text size in pixels. */
    public void setMinTextSize(float minTextSize) {
        // Capped at the ceiling so the loop in fitText only ever shrinks the text.
        this.minTextSize = Math.min(minTextSize, maxTextSize);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    private void fitText() {
        // onTextChanged can call this during the base constructor, before init has set the sizes,
        // so zero means not yet initialised.
        if (maxTextSize == 0) return;
        int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before layout there is no width; onSizeChanged fits again once there is one.
        if (available <= 0) return;
        String text = getText() == null ? "" : getText().toString();
        // Measuring a copy leaves the size that is drawn untouched during the search.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // Example: ceiling 40, floor 30, text 300 pixels wide at size 40 in 250 available pixels:
        // the size drops 1 pixel at a time until the text fits or reaches 30.
        while (size > minTextSize && paint.measureText(text) > available) {
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        // Only a real change is applied, since setTextSize makes the view lay out again.
        if (size != getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
