/*
 * Drives the home-screen widget: it turns system update broadcasts and the widget's own click
 * intents into a service start that does the drawing. Each widget instance keeps its own state in
 * the private "BCWIDGET" preferences file, under keys built from its widget id: a favourite index
 * and a last-updated time. Previous and next clicks shift that widget's index within the range of
 * stored favourites, while update clicks leave it alone. Every path first waits on
 * MyApplication.instance.blockUntilInitialized() and does nothing if that returns false. It then
 * calls updateWidgets, which passes the ids and a user-initiated flag to BCAppWidgetService.
 */
package com.lanraren.buschecker;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.storage2.FavouritesStore;

import java.util.Date;

/**
 * Entry point for our AppWidget: receives update and click intents and hands the actual
 * widget update work off to BCAppWidgetService.
 */
public class BCAppWidgetProvider extends AppWidgetProvider {

    private static final String TAG = BCAppWidgetProvider.class.getSimpleName();

    /**
     * Extra key for the boolean handed to the service: onReceive passes true for click actions,
     * while onUpdate passes false.
     */
    public static String EXTRA_USER_INITIATED = "BCWidgetUserInitiated";
    /**
     * The action constants are matched with startsWith in onReceive, so any text may follow the
     * prefix and still select the same branch.
     */
    public static String ACTION_PREVIOUS_PREFIX = "BCWidgetPrevious_";
    public static String ACTION_NEXT_PREFIX= "BCWidgetNext_";
    public static String ACTION_UPDATE_PREFIX = "BCWidgetUpdate_";
    public static String ACTION_LAUNCH_STOP_PREFIX = "BCWidgetLaunchStop_";

    /**
     * Intent extra carrying the widget id for click actions; if it is absent, onReceive reads -1
     * and skips the update.
     */
    public static String EXTRA_WIDGET_ID = "BCWidgetWidgetID";

    static String PREFS_NAME = "BCWIDGET";
    /**
     * With String.format and widget id 7 this yields "Widget__7_FaveIndex", so each widget
     * instance has its own index entry.
     */
    static String FAVE_INDEX_KEY_FORMAT = "Widget__%d_FaveIndex";
    static String LAST_UPDATED_KEY_FORMAT = "Widget__%d_LastUpdated";


    /**
     * Stores the date as epoch milliseconds under this widget's last-updated key. apply() queues
     * the disk write without waiting for it.
     */
    static void saveLastUpdated(Context context, int appWidgetId, Date date) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(String.format(LAST_UPDATED_KEY_FORMAT, appWidgetId), date.getTime());
        editor.apply();
    }

    /**
     * Returns 0 when nothing has been stored yet for this widget id, which is the same as the
     * first favourite.
     */
    static int getFaveIndex(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int faveIndex = prefs.getInt(String.format(FAVE_INDEX_KEY_FORMAT, appWidgetId), 0);
        return faveIndex;
    }

    /**
     * Reads the current index, adds incrementBy, clamps the result to 0..(favourite count - 1) and
     * stores it back. For example, with 3 favourites, an index of 2 plus 1 gives 3, which clamps
     * to 2, and an index of 0 minus 1 clamps to 0.
     */
    static void moveFaveIndex(Context context, int appWidgetId, int incrementBy) {
        PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        int faveIndex = prefs.getInt(String.format(FAVE_INDEX_KEY_FORMAT, appWidgetId), 0);
        SharedPreferences.Editor editor = prefs.edit();
        int newIndex = faveIndex + incrementBy;

        // Clamp the index to the range of stored favourites
        int lastIndex = FavouritesStore.getFavouriteStops(context).size() - 1;
        // The upper clamp must run before the lower one: with no favourites lastIndex is -1, so
        // newIndex first becomes -1 and the next line raises it to 0. In the reverse order the
        // stored value would end as -1.
        newIndex = newIndex > lastIndex ? lastIndex : newIndex;
        newIndex = newIndex < 0 ? 0 : newIndex;

        editor.putInt(String.format(FAVE_INDEX_KEY_FORMAT, appWidgetId), newIndex);
        editor.apply();

        if (DebugFlags.enabled) {
            Log.i(TAG, String.format("New index for widget %d is %d", appWidgetId, newIndex));
        }
    }

    /**
     * Sets this widget's index back to 0 whether or not any favourites exist.
     */
    static void resetFaveIndex(Context context, int appWidgetId) {
        PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(String.format(FAVE_INDEX_KEY_FORMAT, appWidgetId), 0);
        editor.apply();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // AppWidgetProvider's own onReceive dispatches the standard widget broadcasts, such as the
        // update broadcast to onUpdate, so those run before the custom click handling below.
        super.onReceive(context, intent);

        // If initialization reports false, the broadcast is dropped: no index is moved and no
        // service is started.
        if (!MyApplication.instance.blockUntilInitialized()) {
            if (DebugFlags.enabled)
                Log.e(TAG, "Widget:OnReceive: Bailing out - app did not initializeAsync OK");
            return;
        }

        // The -1 sentinel together with needUpdate = false means any action matching none of the
        // prefixes falls through with no work done.
        int appWidgetID = -1;
        boolean needUpdate = false;

        if (intent.getAction().startsWith(ACTION_PREVIOUS_PREFIX))
        {
            appWidgetID = intent.getIntExtra(EXTRA_WIDGET_ID, -1);

            if (DebugFlags.enabled) {
                Log.i(TAG, String.format("PREV CLICK:  Got widget id %d", appWidgetID));
            }

            // Moves one step back; at the first favourite the clamp in moveFaveIndex keeps the
            // index at 0.
            moveFaveIndex(context, appWidgetID, -1);
            needUpdate = true;
        }
        else if (intent.getAction().startsWith(ACTION_NEXT_PREFIX))
        {
            appWidgetID = intent.getIntExtra(EXTRA_WIDGET_ID, -1);

            if (DebugFlags.enabled) {
                Log.i(TAG, String.format("NEXT CLICK:  Got widget id %d", appWidgetID));
            }

            moveFaveIndex(context, appWidgetID, 1);
            needUpdate = true;
        }
        else if (intent.getAction().startsWith(ACTION_UPDATE_PREFIX))
        {
            // Refreshes the widget without changing which favourite it shows.
            appWidgetID = intent.getIntExtra(EXTRA_WIDGET_ID, -1);

            needUpdate = true;
        }

        // Only the one widget that was clicked is refreshed, and it is flagged as user initiated;
        // a missing id (-1) skips this.
        if (needUpdate && appWidgetID >= 0) {
            updateWidgets(context, new int[] {appWidgetID}, true);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (!MyApplication.instance.blockUntilInitialized()) {
            if (DebugFlags.enabled)
                Log.e(TAG, "Widget:OnUpdate: Bailing out - app did not initializeAsync OK");
            return;
        }

        updateWidgets(context, appWidgetIds, false);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Starts BCAppWidgetService with an explicit intent built on the application context. The id
     * array goes under the platform's standard EXTRA_APPWIDGET_IDS key, next to the user-initiated
     * flag.
     */
    void updateWidgets(Context context, final int[] appWidgetIds, boolean userInitiated) {
        if (DebugFlags.enabled) {
            Log.i(TAG, String.format("WidgetUpdate called, with %d appWidgetIDs:", appWidgetIds.length));
            for (int i = 0; i < appWidgetIds.length; i++) {
                Log.i(TAG, String.format("ID: %d", appWidgetIds[i]));
            }
        }

        // The widget service does the actual update work
        Intent srv_intent = new Intent(context.getApplicationContext(), BCAppWidgetService.class);
        srv_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        srv_intent.putExtra(EXTRA_USER_INITIATED, userInitiated);
        context.startService(srv_intent);
    }
}
