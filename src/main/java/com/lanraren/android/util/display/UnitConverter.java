package com.lanraren.android.util.display;

import android.content.Context;

public final class UnitConverter {

    private UnitConverter() {
    }

    /**
     * Pixels for the given dp on this device's screen density.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
