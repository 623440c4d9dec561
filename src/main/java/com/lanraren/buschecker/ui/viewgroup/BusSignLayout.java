/*
 * Adds nothing to RouteFilterLayout: each of the three constructors passes its arguments straight
 * up, so the view can be built in code or inflated from a layout.
 */
package com.lanraren.buschecker.ui.viewgroup;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Route filters drawn as bus signs.
 */
public class BusSignLayout extends RouteFilterLayout {

    public BusSignLayout(Context context) {
        super(context);
    }

    public BusSignLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BusSignLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
