package com.lanraren.android.util.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.android.util.display.ScreenSize;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class ColorParser {
    private static final String TAG = "ColorParser";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private ColorParser() {
    }

    /**
     * The whole of a file in the app's files folder as UTF-8 text; null when it is missing or
     * can't be read.
     */
    public static String readFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.openFileInput(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), UTF8);
        } catch (Exception e) {
            if (DebugFlags.enabled) Log.w(TAG, "Could not read " + fileName + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try { in.close(); } catch (Exception ignored) { }
            }
        }
    }

    /**
     * Writes the text as UTF-8 into a file in the app's files folder, through a temporary file
     * renamed over the old one, so a failed write leaves the old contents. True on success.
     */
    public static boolean writeFile(Context context, String fileName, String data) {
        String tempName = fileName + ".tmp";
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(tempName, Context.MODE_PRIVATE);
            out.write(data.getBytes(UTF8));
            out.close();
            out = null;
            File temp = context.getFileStreamPath(tempName);
            return temp.renameTo(context.getFileStreamPath(fileName));
        } catch (Exception e) {
            if (DebugFlags.enabled) Log.w(TAG, "Could not write " + fileName + ": " + e);
            return false;
        } finally {
            if (out != null) {
                try { out.close(); } catch (Exception ignored) { }
            }
        }
    }

    /**
     * The screen's size in dp.
     */
    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenSize(metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density);
    }

    /**
     * A colour from "#RRGGBB", "#AARRGGBB" or the same without "#"; null when blank or unreadable.
     */
    public static Integer parseColor(String color) {
        if (TextUtils.isEmpty(color) || TextUtils.isEmpty(color.trim())) return null;
        String value = color.trim();
        if (!value.startsWith("#")) value = "#" + value;
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
