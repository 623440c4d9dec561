/*
 * Loads two Lato typefaces from the app's assets on first request and caches them in static fields
 * for later calls; this needs MyApplication.instance to be set.
 */
package com.lanraren.buschecker.markers;

import android.graphics.Typeface;

import com.lanraren.buschecker.MyApplication;

public class Fonts {

    private static Typeface regularFont;
    private static Typeface mediumFont;

    public static Typeface getRegularFont() {
        if (null == regularFont) {
            regularFont = Typeface.createFromAsset(MyApplication.instance.getAssets(), "fonts/Lato-Regular.ttf");
        }
        return regularFont;
    }

    public static Typeface getMediumFont() {
        if (null == mediumFont) {
            mediumFont = Typeface.createFromAsset(MyApplication.instance.getAssets(), "fonts/Lato-Medium.ttf");
        }
        return mediumFont;
    }

}
