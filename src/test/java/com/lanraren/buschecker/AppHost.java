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
import java.net.BindException;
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

    /** Starts the local transit API server on the port the app's settings name, unless one already listens there. */
    public static void startServer() throws IOException {
        try {
            TransitApiServer.start(TransitApiServer.DEFAULT_PORT, TransitApiServer.DEFAULT_DATA_FILE);
        } catch (BindException alreadyRunning) {
            // a server started outside this run serves the same port
        }
    }

    /**
     * As a new process on a fresh install: the app's singletons start empty. Call before the
     * application is created (a test class with {@code @LazyApplication(LazyLoad.ON)}).
     */
    public static void freshProcess() throws Exception {
        String[] singletons = {"com.lanraren.buschecker.config.RemoteSettingsManager", "com.lanraren.buschecker.config.FirebaseConfigFetcher",
                "com.google.firebase.remoteconfig.FirebaseRemoteConfig", "com.lanraren.android.billing.BillingManager",
                "com.lanraren.buschecker.storage2.FavoriteStopStore", "com.lanraren.buschecker.storage2.BalloonTips",
                "com.lanraren.buschecker.storage2.SearchHistory", "com.lanraren.buschecker.storage2.PreviousSearches",
                "com.lanraren.buschecker.storage2.StopAlerts", "com.lanraren.buschecker.storage2.UserLocationTracker",
                "com.lanraren.ui.UnifiedSearchDialog", "com.google.android.gms.analytics.GoogleAnalytics"};
        for (String name : singletons) {
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static Intent launcherIntent() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The intent as Android delivers it: an implicit intent resolved to the activity whose filter takes it. */
    public static Intent delivered(Intent intent) {
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Starts the activity the intent names and follows the activities it starts until the screen settles. */
    public Activity start(Intent intent) throws Exception {
        foreground = open(intent);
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
                foreground = open(next);
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(100);
        }
    }

    /** When set, an intent that Android hands to an open activity (clear-top, single-top, a singleTop/singleTask activity) goes to its onNewIntent. */
    public boolean reuseOpen;
    private final List<Activity> opened = new ArrayList<>();

    private Activity open(Intent intent) throws Exception {
        if (reuseOpen) {
            int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            boolean toOpen = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
            for (int i = opened.size() - 1; (clearTop || toOpen) && i >= 0; i--) {
                Activity activity = opened.get(i);
                if (activity.getClass().getName().equals(intent.getComponent().getClassName()) && !activity.isFinishing() && !activity.isDestroyed()) {
                    while (opened.size() > i + 1) {
                        opened.remove(opened.size() - 1).finish();
                    }
                    if (toOpen) {
                        // as Android does for an activity that was covered: stopped, handed the intent, then in front again
                        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
                        instrumentation.callActivityOnPause(activity);
                        instrumentation.callActivityOnStop(activity);
                        instrumentation.callActivityOnNewIntent(activity, intent);
                        instrumentation.callActivityOnRestart(activity);
                        instrumentation.callActivityOnStart(activity);
                        instrumentation.callActivityOnResume(activity);
                        return activity;
                    }
                    // a standard activity under clear-top is finished and made anew
                    opened.remove(i).finish();
                    break;
                }
            }
        }
        Activity activity = launch(intent);
        opened.add(activity);
        return activity;
    }

    /** Presses Back; an activity that finishes is paused, stopped and destroyed as Android does, and the one beneath is in front. */
    public void back() throws Exception {
        Activity top = foreground;
        top.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        if (top.isFinishing()) {
            android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(top);
            instrumentation.callActivityOnStop(top);
            instrumentation.callActivityOnDestroy(top);
            opened.remove(top);
            if (!opened.isEmpty()) {
                foreground = opened.get(opened.size() - 1);
            }
        }
        settle(3000);
    }

    /** Lets the app's clock run on by the given time (delayed messages fall due), then settles. */
    public void advance(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle(5000);
    }

    /** Settles until the condition holds (a reply from the server, say) or the time is up; answers the condition. */
    public boolean settleUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(1000);
        }
        return condition.getAsBoolean();
    }

    /** Runs each service the app has started (the host only records them), as Android would, then settles. */
    public void runStartedServices() throws Exception {
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<? extends android.app.Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class);
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
        settle(5000);
    }

    /** The texts the foreground activity shows. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(foreground.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts a view (a dialog's decor view, say) shows. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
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

    /**
     * Robolectric's own TabHost is a fake that never clears its tabs nor selects the first tab
     * added; with {@code @Config(shadows = {AppHost.RealTabHost.class, AppHost.RealTabSpec.class})}
     * Android's TabHost runs (the stop board's tabs need it).
     */
    @org.robolectric.annotation.Implements(android.widget.TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    @org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * A home screen applies AppWidgetManager.partiallyUpdateAppWidget to the widget it shows;
     * Robolectric leaves it out, so with {@code @Config(shadows = AppHost.PartialWidgetUpdates.class)}
     * the update is applied to the widget's view here.
     */
    @org.robolectric.annotation.Implements(android.appwidget.AppWidgetManager.class)
    public static class PartialWidgetUpdates extends org.robolectric.shadows.ShadowAppWidgetManager {
        @org.robolectric.annotation.Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, android.widget.RemoteViews views) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }
}
