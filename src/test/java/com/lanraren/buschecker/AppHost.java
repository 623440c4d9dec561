package com.lanraren.buschecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import transitapi.TransitApiServer;

/**
 * The host's part of a start under Robolectric: the local transit API server, the launcher intent,
 * starting each activity the app asks for, and running the main looper while the app's background
 * work completes.
 */
public final class AppHost {

    public Activity foreground;

    public static void startServer() throws IOException {
        TransitApiServer.start(TransitApiServer.DEFAULT_PORT, TransitApiServer.DEFAULT_DATA_FILE);
    }

    public static Intent launcherIntent() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Starts the activity the intent names and follows the activities it starts until the screen settles. */
    public Activity start(Intent intent) throws Exception {
        foreground = launch(intent);
        settle(15000);
        return foreground;
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            // as Android does, an activity that finishes in onCreate is not started or resumed
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** Runs the main looper, starting each activity the foreground one asks for, until nothing happens for a while. */
    public void settle(long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 10) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("host: starting " + next);
                foreground = launch(next);
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(100);
        }
    }

    /** The texts the foreground activity shows. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(foreground.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public void screenshot(String path) throws IOException {
        View root = foreground.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
