/*
 * Holds one stop-board group's ID, label and optional color strings. resolveColors must run before
 * useColor and useColorCompliment are read, because it alone fills them from the stored colors or
 * from the caller's defaults.
 */
package com.lanraren.buschecker.datamodel.v2;

import android.graphics.Color;
import android.text.TextUtils;

import com.lanraren.buschecker.markers.ColorUtils;

@SuppressWarnings("UnusedDeclaration")
public class StopBoardGroup
{
    public String groupID;
    public String label;

    public transient boolean hasMembers;

    // Colors.
    private String color;
    private String colorCompliment;
    public transient int useColor;
    public transient int useColorCompliment;
    /**
     * Each color falls back to its default when it is empty or invalid. Color.parseColor throws
     * IllegalArgumentException if the chosen string still cannot be parsed.
     */
    public void resolveColors(String defaultColor, String defaultColorCompliment)
    {
        ColorUtils c = new ColorUtils();
        color = c.ensureHashPrefix(color);
        colorCompliment = c.ensureHashPrefix(colorCompliment);
        if (TextUtils.isEmpty(color) || !c.isValidColor(color)) {
            color = defaultColor;
        }
        if (TextUtils.isEmpty(colorCompliment) || !c.isValidColor(colorCompliment)) {
            colorCompliment = defaultColorCompliment;
        }
        useColor = Color.parseColor(color);
        useColorCompliment = Color.parseColor(colorCompliment);
    }

}
