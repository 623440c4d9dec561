/*
 * Checks what happens when the app starts, under Robolectric, with the local transit API server
 * running for the whole class and AppHost.freshProcess before every test. Each test first arranges
 * the conditions of one start: preferences left by an earlier install, a legacy favourites file,
 * no network, a shadow that breaks one database, a different application class or Firebase Remote
 * Config defaults. It then starts the app with the launcher intent or with an intent passed
 * through AppHost.delivered. The assertions look at which activity is in the foreground, the
 * dialogs and toasts shown, and what the start wrote to preferences and stores.
 */
package com.lanraren.buschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v3.PlaceSearchResult;
import com.lanraren.buschecker.markers.ProductRegistrar;
import com.lanraren.buschecker.markers.UpgradeManager;
import com.lanraren.buschecker.storage2.FavouritesStore;
import com.lanraren.buschecker.storage2.SupportPreferences;
import com.lanraren.buschecker.ui.activity.UpgradeInformationActivity;

import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.ui.activity.ValidationActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Jobs 1-7: the app's start, from the launcher intent or the intent Android would deliver. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartupJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void newProcess() throws Exception {
        AppHost.freshProcess();
    }

    /**
     * The app's default SharedPreferences: tests seed values here before a start and read back the
     * values the start wrote.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** An earlier install of the app left these version numbers (the app's build and the core library's). */
    private static void earlierInstall(int appBuild, int coreVersion) {
        // apply updates the in-memory preferences at once, so a start that follows reads these
        // versions.
        prefs().edit().putInt("LAST_INSTALLED_CLIENT_VERSION", appBuild).putInt("LAST_INSTALLED_VERSION", coreVersion).apply();
    }

    @Test
    public void initialisationCompletesAndOpensTheMap() throws Exception {
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());

        // A clean start leaves the application initialised, with no stored error, and ends on the
        // map.
        assertTrue(MyApplication.instance.getIsInitialized());
        assertNull(MyApplication.instance.initError);
        assertTrue(host.foreground instanceof TransitMapActivity);
    }

    /** The user-settings database can't be opened, as on a full or damaged disk. */
    @Implements(SQLiteOpenHelper.class)
    public static class ShadowUnopenableUserSettings {
        /**
         * The real helper the shadowed call was made on, used here to read its database name.
         */
        @RealObject private SQLiteOpenHelper helper;

        @Implementation
        protected SQLiteDatabase getWritableDatabase() {
            // Only the database named user_settings.db fails; every other helper falls through to
            // the real getWritableDatabase.
            if ("user_settings.db".equals(helper.getDatabaseName())) throw new SQLiteCantOpenDatabaseException("disk I/O error");
            // The @Direct reflector call runs the unshadowed method, so it does not come back into
            // this shadow.
            return reflector(HelperReflector.class, helper).getWritableDatabase();
        }

        @ForType(SQLiteOpenHelper.class)
        interface HelperReflector {
            @Direct SQLiteDatabase getWritableDatabase();
        }
    }

    /**
     * With the shadow in place, the start fails: ValidationActivity stays in front, and its latest
     * alert dialog shows exactly the stored error text.
     */
    @Test
    @Config(shadows = ShadowUnopenableUserSettings.class)
    public void failedInitialisationKeepsAndShowsTheError() throws Exception {
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());

        assertFalse(MyApplication.instance.getIsInitialized());
        String error = MyApplication.instance.initError;
        assertTrue(error, error.contains("PersistentUserSettings"));
        assertTrue(host.foreground instanceof ValidationActivity);
        assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void firstRunSetsAccessibilityAndDisplayDefaults() throws Exception {
        new AppHost().start(AppHost.launcherIntent());

        // The key is read from resources, and the default passed is true, so a false result can
        // only come from a value the first start wrote.
        String showControls = RuntimeEnvironment.getApplication().getString(com.lanraren.resources.R.string.pref_key_access_show_accessibility_controls);
        assertFalse(prefs().getBoolean(showControls, true));
        assertEquals("1", prefs().getString("main_screen_display_mode", null));
    }

    @Test
    public void withoutInternetOnlyQuitIsOffered() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the start.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("An internet connection is needed. Please connect and try again.", shadowOf(dialog).getMessage().toString());
        // A button counts as not offered when it is either absent or not visible.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE) == null || dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEUTRAL) == null || dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() != View.VISIBLE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work queued by the click runs before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.foreground.isFinishing());
        assertTrue(host.foreground instanceof ValidationActivity);
    }

    /** A product that requires registration. */
    public static class RegisteringProduct extends TravelWestBusCheckerApplication {
        @Override
        public boolean getProductRequiresRegistration() {
            return true;
        }
    }

    /**
     * The application class is swapped for the registering product through Config, and a stored
     * email, forename and surname are seeded; the start must still reach the map and also leave
     * the product marked registered.
     */
    @Test
    @Config(application = RegisteringProduct.class)
    public void storedDetailsAreRegisteredWithoutHoldingUpTheStart() throws Exception {
        prefs().edit().putString("user_email", "ann@example.org").putString("user_forename", "Ann").putString("user_surname", "Lee").apply();
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());

        assertTrue(host.foreground instanceof TransitMapActivity);
        assertTrue(ProductRegistrar.isProductRegistered());
    }

    @Test
    public void legacyFavouritesAreMigratedAndRefreshedFromTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds an earlier install with build 120 and core version 2300 before the legacy file is
        // written.
        earlierInstall(120, 2300);
        try (FileOutputStream out = app.openFileOutput("favorites-2.json", Context.MODE_PRIVATE)) {
            // Two records separated by #NEXT#: the first has an id and a nickname, the second only
            // an id.
            out.write("{\"id\":\"BRS:1001\",\"nickname\":\"Work\"}#NEXT#{\"id\":\"BRS:1013\"}".getBytes("UTF-8"));
        }
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());

        List<TransitStop> favourites = FavouritesStore.getFavouriteStops(app);
        // Both records come through, but their order is not fixed, so the one whose primaryCode is
        // BRS:1001 is picked out.
        assertEquals(2, favourites.size());
        TransitStop work = "BRS:1001".equals(favourites.get(0).primaryCode) ? favourites.get(0) : favourites.get(1);
        assertEquals("Work", work.nickname);
        // The name Centre Quay is not in the file, so it must have been filled in during the
        // start, while the nickname Work is kept.
        assertEquals("Centre Quay", work.name);
        assertTrue(host.foreground instanceof TransitMapActivity);
    }

    @Test
    public void anUnsupportedOldVersionOnlyWarns() throws Exception {
        // A core version of 1100 with build 120 is expected to produce only the Unsupported
        // version toast, and the start still ends on the map.
        earlierInstall(120, 1100);
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Unsupported version."));
        assertTrue(host.foreground instanceof TransitMapActivity);
    }

    @Test
    public void whatsNewShowsTheNotesSinceTheLastBuild() throws Exception {
        // With build 110 recorded, the notes page must include Version 1.2 and leave out Version
        // 1.1, and the upgrade info is then marked as shown.
        earlierInstall(110, 20305);
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());

        assertTrue(host.foreground instanceof UpgradeInformationActivity);
        assertEquals("What's new", host.foreground.getTitle().toString());
        WebView web = host.foreground.findViewById(com.lanraren.resources.R.id.webview);
        // The WebView's content is the HTML last passed to loadDataWithBaseURL.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Version 1.2") && !html.contains("Version 1.1"));
        assertTrue(UpgradeManager.hasShownUpgradeInfo());
    }

    @Test
    public void noNotesForTheBuildsMarksThemShown() throws Exception {
        // Build 120 with the same core version goes straight to the map, yet the upgrade info is
        // still marked as shown.
        earlierInstall(120, 20305);
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());

        assertTrue(host.foreground instanceof TransitMapActivity);
        assertTrue(UpgradeManager.hasShownUpgradeInfo());
    }

    @Test
    public void deprecationDialogShowsOncePerIntervalAndItsGateHolds() throws Exception {
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());
        assertTrue(host.foreground instanceof TransitMapActivity);

        // The map is confirmed first; then a dialog id of 5 is set as a Remote Config default, so
        // the next launch shows MigrationActivity with its two texts.
        Map<String, Object> remote = new HashMap<>();
        remote.put("twbc_deprecation_dialog_id", 5);
        FirebaseRemoteConfig.getInstance().setDefaults(remote);
        host.start(AppHost.launcherIntent());
        assertTrue(host.foreground instanceof MigrationActivity);
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("A new app is available", "Get the new app")));
        host.foreground.onBackPressed();
        assertTrue(host.foreground.isFinishing());

        // A launch with the id still 5 goes to the map, so the same id does not bring the screen
        // back.
        host.start(AppHost.launcherIntent());
        assertTrue(host.foreground instanceof TransitMapActivity);

        // The same map keeps its earlier entries; a new id of 6 with hasDismissButton false shows
        // the screen again, this time with the dismiss view GONE.
        remote.put("twbc_deprecation_dialog_id", 6);
        remote.put("twbc_deprecation_dialog_hasDismissButton", false);
        FirebaseRemoteConfig.getInstance().setDefaults(remote);
        host.start(AppHost.launcherIntent());
        assertTrue(host.foreground instanceof MigrationActivity);
        assertEquals(View.GONE, host.foreground.findViewById(com.lanraren.buscheckerwest.R.id.dismiss).getVisibility());
        host.foreground.onBackPressed();
        assertTrue(host.foreground.isFinishing());
    }

    @Test
    public void supportLinkResetsRemoteConfigAndReinitialises() throws Exception {
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());
        // The support deep link arrives through AppHost.delivered after a normal start.
        host.start(AppHost.delivered(new Intent(Intent.ACTION_VIEW, Uri.parse("buscheckerwest://support/reset_firebase"))));

        assertEquals("Settings reset.", ShadowToast.getTextOfLatestToast());
        Context app = RuntimeEnvironment.getApplication();
        // Both flags are read with a default of true, so false means they were written false
        // during the reset.
        assertFalse(SupportPreferences.getBoolean2(app, "reset_firebase", true));
        assertFalse(SupportPreferences.getBoolean2(app, "force_reinitialise", true));
        assertTrue(host.foreground instanceof TransitMapActivity);
    }

    @Test
    public void geoQueryLinkSearchesTheMap() throws Exception {
        AppHost host = new AppHost();
        // A geo URI with coordinates 0,0 and a q parameter is handled as a text search for Centre
        // Quay.
        host.start(AppHost.delivered(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Centre%20Quay"))));

        assertTrue(host.foreground instanceof TransitMapActivity);
        // the search runs once the typing delay has passed on both clocks
        Thread.sleep(400);
        host.advance(400);
        // The results list is looked up once; the polling condition rebuilds the stop list on each
        // try, skipping rows that are not PlaceSearchResult and tolerating a missing adapter.
        final ListView results = ((FragmentActivity) host.foreground).getSupportFragmentManager().findFragmentByTag("search_tag").getView().findViewById(com.lanraren.resources.R.id.list);
        final List<String> stops = new ArrayList<>();
        host.settleUntil(() -> {
            stops.clear();
            for (int i = 0; results.getAdapter() != null && i < results.getAdapter().getCount(); i++) {
                Object item = results.getAdapter().getItem(i);
                if (item instanceof PlaceSearchResult) stops.add(((PlaceSearchResult) item).primaryCode);
            }
            return !stops.isEmpty();
        }, 10000);
        // The search must list the stop with primary code BRS:1001.
        assertTrue(stops.toString(), stops.contains("BRS:1001"));
    }

    @Test
    public void geoCoordinatesOfferDirectionsAndShowOnMap() throws Exception {
        AppHost host = new AppHost();
        // A geo URI with coordinates only is expected to offer a choice rather than run a search.
        host.start(AppHost.delivered(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:51.4545,-2.597"))));

        List<String> shown = new ArrayList<>();
        // Collects the texts of every shown dialog, so the check does not depend on which dialog
        // holds the two choices.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) shown.addAll(AppHost.texts(dialog.getWindow().getDecorView()));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Directions", "Show on map")));
    }
}
