/*
 * Lets a grid with a wrap_content height measure itself tall enough for all its rows; any other
 * height passes its measure spec through unchanged.
 */
package com.lanraren.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WrapContentGridView extends GridView {

    public WrapContentGridView(Context context) {
        super(context);
    }

    public WrapContentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentGridView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = heightMeasureSpec;

        // Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits of a measure
        // spec, so AT_MOST with this size places no real limit on the height.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
