/*
 * A text span that draws its range in a given typeface with subpixel text positioning. The measure
 * and draw hooks apply the same settings, so measured widths match the drawn text. The flag is
 * OR-ed in, so existing paint flags stay set.
 */
package com.lanraren.buschecker.ui.agency;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {

    private Typeface typeface;

    public CustomTypefaceSpan(Context context, Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);

        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
