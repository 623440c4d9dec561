package com.lanraren.buschecker.ui.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of route filters that a data provider may put on a stop's screen.
 */
public class RouteFilterLayout extends LinearLayout {

    public RouteFilterLayout(Context context) {
        super(context);
    }

    public RouteFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RouteFilterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
