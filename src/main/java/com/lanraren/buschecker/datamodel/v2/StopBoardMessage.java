/*
 * Carries one stop-board message's texts, icon, link and colors. resolveColors picks each color or
 * its default and parses both into ints. The two severity getters map severity to one of three
 * color resources, normal or pressed, read through the given Context.
 */
package com.lanraren.buschecker.datamodel.v2;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.lanraren.common.R;
import com.lanraren.buschecker.markers.ColorUtils;

public class StopBoardMessage
{
    public String headerText;
    public String mainText;

    public String iconURL;
    public int severity;        // <= 1, 2, or anything higher selects the severity color.

    public String linkText;
    public String linkURL;

    // Colors.
    private String color;
    private String colorCompliment;
    public transient int useColor;              // Resolved color: the message's own if valid, else the given default.
    public transient int useColorCompliment;

    /**
     * Must run before useColor or useColorCompliment are read. If a default also fails
     * Color.parseColor, this throws IllegalArgumentException.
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

    /**
     * Severity 0 or below falls in the first band along with 1. For example, severity 7 gives
     * message_severity_3.
     */
    public int getSeverityColorNormal(Context context)
    {
        int colorInt = 0;
        if(severity <= 1){
            colorInt = context.getResources().getColor(R.color.message_severity_1);
        }
        else if (2 == severity) {
            colorInt = context.getResources().getColor(R.color.message_severity_2);
        }
        else {
            colorInt = context.getResources().getColor(R.color.message_severity_3);
        }
        return colorInt;
    }

    /**
     * Uses the same three bands as getSeverityColorNormal, so the normal and pressed colors stay
     * matched for any severity.
     */
    public int getSeverityColorPressed(Context context)
    {
        int colorInt = 0;
        if(severity <= 1){
            colorInt = context.getResources().getColor(R.color.message_severity_1_pressed);
        }
        else if (2 == severity) {
            colorInt = context.getResources().getColor(R.color.message_severity_2_pressed);
        }
        else {
            colorInt = context.getResources().getColor(R.color.message_severity_3_pressed);
        }
        return colorInt;
    }
}
