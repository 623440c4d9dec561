/*
 * Converts between colour ints and hex strings, with white as the fallback for strings that fail
 * to parse.
 */
package com.lanraren.buschecker.markers;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;

public class ColorUtils {
    private static final String logTag = ColorUtils.class.getSimpleName();

    /**
     * %06X zero-pads RGB-only values, so 0x000FA0 gives "#000FA0". An int with alpha bits set
     * prints all eight digits, so 0xFF336699 gives "#FF336699".
     */
    public static String formatHexColor(int colour) {
        return String.format("#%06X", colour);
    }

    public String ensureHashPrefix(String color) {
        if (!TextUtils.isEmpty(color) && !color.startsWith("#")) {
            color = "#" + color;
        }
        return color;
    }

    public int parseColor(String stringColor) {
        int color = Color.WHITE;

        try {
            color = Color.parseColor(stringColor);
        } catch (IllegalArgumentException e) {
            if (DebugFlags.enabled)
                Log.e(logTag, "Failed to parse color string: " + stringColor);
        }

        return color;
    }

    /**
     * Because white doubles as the failure value, a string that really parses to white, such as
     * "#FFFFFF", also returns false.
     */
    public boolean isValidColor(String color) {
        return Color.WHITE != parseColor(color);
    }
}
