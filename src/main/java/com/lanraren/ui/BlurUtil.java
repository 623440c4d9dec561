/*
 * Produces a blurred, downscaled copy of a bitmap with the RenderScript blur intrinsic, sharing
 * one RenderScript context created on first use.
 */
package com.lanraren.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurUtil {
    private static RenderScript renderScript;

    public static Bitmap blurBitmap(Context context, Bitmap mapSnapshot) {
        final float BITMAP_SCALE = 0.4f;
        final float BLUR_RADIUS = 7.5f;

        // Scaling by 0.4 before blurring makes the output smaller than the input: a 1000 by 800
        // snapshot becomes 400 by 320.
        int width = Math.round(mapSnapshot.getWidth() * BITMAP_SCALE);
        int height = Math.round(mapSnapshot.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(mapSnapshot, width, height, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        // Below API 18 the blur is skipped and the scaled copy is returned unblurred.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if(renderScript == null) {
                initRenderScript(context);
            }

            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            Allocation payloadIn = Allocation.createFromBitmap(renderScript, inputBitmap);
            Allocation payloadOut = Allocation.createFromBitmap(renderScript, outputBitmap);

            scriptIntrinsicBlur.setRadius(BLUR_RADIUS);
            scriptIntrinsicBlur.setInput(payloadIn);
            scriptIntrinsicBlur.forEach(payloadOut);

            payloadOut.copyTo(outputBitmap);
            // Allocations and the script are destroyed after each call; only the RenderScript
            // context is kept between calls.
            payloadIn.destroy();
            payloadOut.destroy();
            scriptIntrinsicBlur.destroy();
        }

        return outputBitmap;
    }

    public static void initRenderScript(Context context) {
        renderScript = RenderScript.create(context);
    }
}
