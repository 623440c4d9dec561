/*
 * Builds a tab background whose highlight stroke uses the given colour when the tab is selected
 * and a faint version of it otherwise. Both states start from the same layered drawable. Each copy
 * is mutated, so setting its stroke changes neither the shared drawable state nor the other copy.
 */
package com.lanraren.buschecker.ui.agency;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.res.ResourcesCompat;

import com.lanraren.resources.R;

public class TabHighlightDrawables {


    public static Drawable createTabHighlightDrawable(Context context, int stripColour) {

        StateListDrawable stateListDrawable = new StateListDrawable();
        Resources.Theme theme = context.getTheme();

        // The stroke width dimension is truncated to whole pixels.
        Drawable selectedTabDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.fat_tab_selected, theme).mutate();
        ((GradientDrawable) ((LayerDrawable) selectedTabDrawable).findDrawableByLayerId(R.id.tab_highlight_shape)).setStroke((int) context.getResources().getDimension(R.dimen.stopboard_tab_stroke_width), stripColour);

        // Alpha 20 of 255 keeps the hue but makes it mostly transparent; for example, 0xFF2196F3
        // becomes 0x142196F3.
        Drawable normalTabDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.fat_tab_selected, theme).mutate();
        ((GradientDrawable) ((LayerDrawable) normalTabDrawable).findDrawableByLayerId(R.id.tab_highlight_shape)).setStroke((int) context.getResources().getDimension(R.dimen.stopboard_tab_stroke_width), Color.argb(20, Color.red(stripColour), Color.green(stripColour), Color.blue(stripColour)));

        // Order matters: StateListDrawable uses the first matching entry, and the empty state set
        // matches everything, so it must come last.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedTabDrawable);
        stateListDrawable.addState(new int[]{}, normalTabDrawable);

        return stateListDrawable;
    }
}
