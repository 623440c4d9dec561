/*
 * Runs the app from its launcher under Robolectric through an AppHost, and checks what the
 * settings screen, the about screen, the rating prompt, help balloons, the onboarding tour and the
 * registration reminder actually do. The local server is started once for the class, while each
 * test begins with AppHost.freshProcess and a new host. Most tests open the map, reach other
 * screens through its navigation drawer and fire preference click listeners directly. They then
 * read the outcome from shown dialogs, started intents and shared preferences, idling the main
 * looper or settling the host first so that queued work has run.
 */
package com.lanraren.buschecker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.model.LatLng;
import com.lanraren.buschecker.AppHost;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.TravelWestBusCheckerApplication;
import com.lanraren.buschecker.content.TransitDataContract;
import com.lanraren.buschecker.content.mapping.PlacePointMapper;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.markers.ProductRegistrar;
import com.lanraren.buschecker.storage2.AlertTone;
import com.lanraren.buschecker.storage2.BalloonTips;
import com.lanraren.buschecker.storage2.SearchHistory;
import com.lanraren.resources.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Jobs 32-36: settings, about, rating, help balloons, onboarding and registration, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingsJobsTest {

    private AppHost host;
    /**
     * The map activity openSettings starts, kept so the settings screen's result can be handed
     * back to it.
     */
    private Activity map;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once, so every test in the class talks to the same server.
        AppHost.startServer();
    }

    @Before
    public void newProcess() throws Exception {
        // The reset comes first so the new host is built on the fresh process, not on the last
        // test's.
        AppHost.freshProcess();
        host = new AppHost();
    }

    /**
     * With lazy loading on for this class, the application is created on the first call here
     * rather than before the test starts.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Taps an item of the map's navigation drawer and follows what it opens. */
    private void drawer(int itemId) throws Exception {
        ((NavigationView) host.foreground.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        // Lets the screen the menu item opens reach the foreground before callers read
        // host.foreground.
        host.settle(5000);
    }

    /**
     * The cast fails if the settings content frame holds any other fragment.
     */
    private SettingsActivity.SettingsFragment openSettings() throws Exception {
        map = host.start(AppHost.launcherIntent());
        drawer(R.id.navdrawer_settings);
        return (SettingsActivity.SettingsFragment) host.foreground.getFragmentManager().findFragmentById(R.id.settings_activity_content_frame);
    }

    /**
     * Fires the click listener directly, so key must name a preference that has one set.
     */
    private static void tap(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /**
     * Takes the next started intent off the shadow's queue, so each call consumes one and later
     * calls see later starts.
     */
    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the button's handler and anything it posts, such as a follow-up dialog or a
        // started activity, before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialogs shown so far whose texts include the text. */
    private static List<Dialog> dialogsWith(String text) {
        // ShadowDialog keeps every dialog shown during the test, so the count grows across
        // launches and shows whether a new one appeared.
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (AppHost.texts(dialog.getWindow().getDecorView()).contains(text)) found.add(dialog);
        }
        return found;
    }

    @Test
    public void settingsPreferencesDoWhatTheirCodeSays() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SettingsActivity.SettingsFragment settings = openSettings();
        // Absent here, since the default product is not a debug build;
        // aDebugBuildOffersToResetPurchases covers the other case.
        assertNull(settings.findPreference("reset_purchases"));
        assertNotNull(settings.findPreference("show_compass_direction"));

        tap(settings, "reset_help_balloons");
        assertFalse(BalloonTips.getInstance().isBalloonShown(BalloonTips.BalloonTip.Welcome));

        SearchHistory.getInstance().addQuery("Temple Gate");
        tap(settings, "clear_search_history");
        assertTrue(SearchHistory.getInstance().getQueries().isEmpty());

        tap(settings, "stop_alert_remove_all");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("All stop alerts removed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Uri tone = AlertTone.getInstance().getToneUri("2");
        // Registers a 1000 ms clip for tone '2' so ShadowMediaPlayer can play it; choosing that
        // tone then makes the fragment play a preview.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((ListPreference) settings.findPreference("stop_alert_tone")).setValue("2");
        assertTrue(settings.mediaPlayer.isPlaying());

        tap(settings, "send_email");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent, which is read back from EXTRA_INTENT.
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        tap(settings, "show_tour");
        assertEquals(OnboardingActivity.class.getName(), nextStarted().getComponent().getClassName());

        // One stop is stored first so that clearing has something to remove.
        app().getContentResolver().insert(TransitDataContract.Stop.CONTENT_URI,
                PlacePointMapper.toContentValues(new TransitStop("BRS:1001", "Centre Quay", new LatLng(51.4545, -2.597), null)));
        tap(settings, "clear_store_stops");
        // The clearing is done by a started service, so that service is run before the stops are
        // counted.
        host.runStartedServices();
        try (Cursor stops = app().getContentResolver().query(TransitDataContract.Stop.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, stops.getCount());
        }

        ((CheckBoxPreference) settings.findPreference("enable_tracking")).setChecked(false);
        assertTrue(GoogleAnalytics.getInstance(app()).getAppOptOut());

        ((CheckBoxPreference) settings.findPreference(app().getString(R.string.pref_key_access_speak_transit_times))).setChecked(true);
        ((CheckBoxPreference) settings.findPreference(app().getString(R.string.pref_key_access_show_accessibility_controls))).setChecked(true);
        ((CheckBoxPreference) settings.findPreference(app().getString(R.string.pref_key_access_show_accessibility_controls))).setChecked(false);
        // The default of true means only a stored false passes: turning the accessibility controls
        // off also switched speaking transit times off.
        assertFalse(prefs().getBoolean(app().getString(R.string.pref_key_access_speak_transit_times), true));

        ((ListPreference) settings.findPreference("main_screen_display_mode")).setValue("0");
        tap(settings, "main_screen_display_mode");
        Activity settingsActivity = host.foreground;
        settingsActivity.finish();
        // The finished settings activity's result code and intent are handed to the map with
        // receiveResult, as if settings had returned to it.
        shadowOf(map).receiveResult(new Intent(map, SettingsActivity.class), shadowOf(settingsActivity).getResultCode(), shadowOf(settingsActivity).getResultIntent());
        // With display mode 0, the map's map/list switch is hidden.
        assertEquals(View.GONE, map.findViewById(R.id.mapactivity_maplist_radiogroup).getVisibility());
    }

    /** A product built for debugging. */
    public static class DebugProduct extends TravelWestBusCheckerApplication {
        @Override
        public boolean getIsDebugBuild() {
            return true;
        }
    }

    @Test
    @Config(application = DebugProduct.class)
    public void aDebugBuildOffersToResetPurchases() throws Exception {
        SettingsActivity.SettingsFragment settings = openSettings();
        tap(settings, "reset_purchases");
        // Settled so that the purchase is consumed and its message dialog is shown before the
        // message is read.
        host.settle(5000);

        assertEquals("Consumed remove ads purchase - it can now be re-purchased.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aboutShowsTheVersionAndAuthorAndOpensTheLegalText() throws Exception {
        tap(openSettings(), "show_about");
        host.settle(5000);

        assertTrue(host.foreground instanceof AboutActivity);
        String version = ((android.widget.TextView) host.foreground.findViewById(R.id.about_appversion)).getText().toString();
        // Matches, for example, 'v1.4 (build 52, core v2.3.5-twm)': any version without spaces, a
        // numeric build and exactly this core version.
        assertTrue(version, version.matches("v\\S+ \\(build \\d+, core v2\\.3\\.5-twm\\)"));
        assertTrue(host.texts().toString(), host.texts().contains("Lanraren"));
        assertEquals(View.GONE, host.foreground.findViewById(R.id.about_appbeta).getVisibility());
        host.foreground.findViewById(R.id.additional_license_info).performClick();
        host.settle(5000);
        assertTrue(host.foreground instanceof AboutLegalActivity);
    }

    /** The app has been started count times, each more than five minutes after the one before. */
    private static void countedStarts(int count) {
        // Stores count - 1 starts with the last one at time 0, so the next start is far more than
        // five minutes later and updateAppStarts counts it; countedStarts(6) stores 5 and leaves
        // 6.
        prefs().edit().putInt("app_start_count_key", count - 1).putLong("last_app_start_time_key", 0).commit();
        MyApplication.instance.updateAppStarts();
    }

    private AlertDialog ratingPromptAfterSixStarts() throws Exception {
        prefs().edit().putBoolean("pref_ok_to_remind_key", false).commit();
        countedStarts(6);
        host.start(AppHost.launcherIntent());
        host.advance(5000);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you enjoying Bus Checker West?", shadowOf(prompt).getMessage().toString());
        return prompt;
    }

    @Test
    public void ratingOpensTheMarketAndIsRemembered() throws Exception {
        // Yes to enjoying the app, then yes to rating it.
        click(ratingPromptAfterSixStarts(), DialogInterface.BUTTON_POSITIVE);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(Uri.parse("market://details?id=com.lanraren.buscheckerwest"), nextStarted().getData());
        assertTrue(app().getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
    }

    @Test
    public void feedbackSendsTheDeviceDetails() throws Exception {
        // No to enjoying the app, then yes to sending feedback; that path also sets dontshowagain.
        click(ratingPromptAfterSixStarts(), DialogInterface.BUTTON_NEGATIVE);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        Uri feedback = nextStarted().getData();
        assertTrue(feedback.toString(), feedback.toString().startsWith("http://127.0.0.1:18080/feedback?device_code=ANDROIDPHONE&app_version=v"));
        assertEquals("com.lanraren.buscheckerwest", feedback.getQueryParameter("app_id"));
        assertTrue(app().getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
    }

    @Test
    public void aHelpBalloonShowsOnceUntilSettingsResetsIt() throws Exception {
        String welcome = app().getString(R.string.balloon_map1);
        SettingsActivity.SettingsFragment settings = openSettings();
        // openSettings already launched the map once and showed the welcome balloon, so this
        // second launch must not show it again and the count stays 1.
        host.start(AppHost.launcherIntent());
        assertEquals(1, dialogsWith(welcome).size());

        tap(settings, "reset_help_balloons");
        host.start(AppHost.launcherIntent());
        // After the reset, the next launch shows the balloon again, making two in all.
        assertEquals(2, dialogsWith(welcome).size());
    }

    @Test
    public void theTourPagesAndRegistersTheDetailsOfItsLastSlide() throws Exception {
        host.start(AppHost.launcherIntent());
        drawer(R.id.navdrawer_tour);
        Activity tour = host.foreground;
        ViewPager pager = tour.findViewById(R.id.onboarding_pager);
        View next = tour.findViewById(R.id.button_onboarding_nextdone);
        // Each tap of next moves one page: 0 to 1; back then returns to 0 without leaving the
        // tour; two more taps reach page 2.
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        tour.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        next.performClick();
        next.performClick();
        host.settle(2000);
        assertEquals(2, pager.getCurrentItem());

        ((EditText) tour.findViewById(R.id.onboard_edittext_forename)).setText("Ann");
        ((EditText) tour.findViewById(R.id.onboard_edittext_surname)).setText("Lee");
        ((EditText) tour.findViewById(R.id.onboard_edittext_email)).setText("ann@example");
        assertFalse(next.isEnabled());
        ((EditText) tour.findViewById(R.id.onboard_edittext_email)).setText("ann@example.org");
        next.performClick();
        assertTrue(tour.isFinishing());
        // Registration runs in a started service, so that service is run before the stored email
        // and the registered flag are checked.
        host.runStartedServices();

        assertEquals("ann@example.org", prefs().getString("user_email", null));
        assertTrue(ProductRegistrar.isProductRegistered());
    }

    @Test
    public void theTourKeepsTheDetailsOfAUserWhoseRegistrationHasNotGoneThrough() throws Exception {
        prefs().edit().putString("user_email", "ann@example.org").commit();
        host.start(AppHost.launcherIntent());
        drawer(R.id.navdrawer_tour);
        Activity tour = host.foreground;
        ViewPager pager = tour.findViewById(R.id.onboarding_pager);
        // Jumps to the last slide without typing anything, so finishing must keep the email
        // already stored.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        host.settle(1000);
        tour.findViewById(R.id.button_onboarding_nextdone).performClick();
        assertTrue(tour.isFinishing());
        host.runStartedServices();
        assertEquals("ann@example.org", prefs().getString("user_email", null));
    }

    @Test
    public void theRegistrationReminderReturnsAtTheCountedStartsUntilOptedOut() throws Exception {
        String reminder = "Register Bus Checker West to hear about new features.";
        app();
        // At 2 starts the reminder shows (1 in all) and is dismissed; at 3 no new one appears; at
        // 4 it shows again (2 in all), and ticking its checkbox before dismissing it opts out; so
        // at 8 none appears and the count stays 2.
        countedStarts(2);
        host.start(AppHost.launcherIntent());
        assertEquals(1, dialogsWith(reminder).size());
        click((AlertDialog) dialogsWith(reminder).get(0), DialogInterface.BUTTON_NEGATIVE);

        countedStarts(3);
        host.start(AppHost.launcherIntent());
        assertEquals(1, dialogsWith(reminder).size());

        countedStarts(4);
        host.start(AppHost.launcherIntent());
        assertEquals(2, dialogsWith(reminder).size());
        AlertDialog second = (AlertDialog) dialogsWith(reminder).get(1);
        ((CheckBox) second.findViewById(R.id.checkbox)).setChecked(true);
        click(second, DialogInterface.BUTTON_NEGATIVE);

        countedStarts(8);
        host.start(AppHost.launcherIntent());
        assertEquals(2, dialogsWith(reminder).size());
    }
}
