/*
 * Robolectric tests drive the home-screen widget the way a launcher would. Each test starts a
 * fresh app process and host, adds a BCAppWidgetProvider widget, runs the services that start, and
 * reads the widget's current view through the shadow AppWidgetManager. Favourites are written
 * through FavouritesStore. The host's settle calls let the widget's asynchronous updates land
 * before each assertion. One TransitApiServer, started once for the class, answers lookups and
 * departure requests, and the class's Config installs AppHost.PartialWidgetUpdates as a shadow.
 */
package com.lanraren.buschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.providers.fat.FATPlaceSyncFetcher;
import com.lanraren.buschecker.storage2.FavouritesStore;
import com.lanraren.buschecker.ui.activity.PlacePointInfoActivity;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.ui.activity.ValidationActivity;
import com.lanraren.resources.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.List;

import transitapi.TransitApiServer;

/** The home-screen favourites widget. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = AppHost.PartialWidgetUpdates.class)
public class WidgetJobTest {

    /**
     * A new host is built for each test, so no activity or service state carries over between
     * tests.
     */
    private AppHost host;
    /**
     * Widget id returned by createWidget; view() uses it to find what the widget currently shows.
     */
    private int widget;

    /**
     * Static, so the server starts once before both tests and is shared by them until stop() runs
     * after the last one.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @AfterClass
    public static void stop() {
        TransitApiServer.stop();
    }

    @Before
    public void newProcess() throws Exception {
        // Runs before the host is built, so each test starts from a new app process rather than
        // the one left by the previous test.
        AppHost.freshProcess();
        host = new AppHost();
        host.start(AppHost.launcherIntent());
        // the home screen adds the widget: the provider's update starts the widget service
        widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(BCAppWidgetProvider.class, R.layout.widget);
        // Runs the service that the provider's first update started, so the widget has real
        // content before any test reads it.
        host.runStartedServices();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Looked up on every call rather than cached, so each read sees the widget as it stands after
     * its latest update.
     */
    private View view() {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget);
    }

    private String text(int id) {
        return ((TextView) view().findViewById(id)).getText().toString();
    }

    /** A tap on the widget: its PendingIntent's broadcast goes to the provider, whose service then runs. */
    private void tap(int id) throws Exception {
        // The broadcast count before the click tells whether the click itself sent a new
        // broadcast.
        int before = shadowOf(app()).getBroadcastIntents().size();
        view().findViewById(id).performClick();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // A new broadcast with no started service means the broadcast did not reach the provider,
        // so the newest intent is handed to onReceive directly. When a service was already
        // started, this is skipped so the same tap is not handled twice.
        if (sent.size() > before && shadowOf(app()).peekNextStartedService() == null) {
            new BCAppWidgetProvider().onReceive(app(), sent.get(sent.size() - 1));
        }
        // Runs whatever service the click or onReceive started, so the widget redraws before the
        // caller checks it.
        host.runStartedServices();
    }

    @Test
    public void widgetShowsStarredStopsAndTheirDepartures() throws Exception {
        // no favourites: it says so, and a tap opens the app
        assertEquals(app().getString(R.string.widget_add_faves), text(R.id.widget_lblMessage));
        // With no favourites, the arrivals area launches ValidationActivity instead of fetching
        // times.
        view().findViewById(R.id.widget_arrivalscontainer).performClick();
        assertEquals(ValidationActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // starred stops show, with previous / next
        FavouritesStore.toggleFavourite(app(), new FATPlaceSyncFetcher().getPlaces("Broad Street", null, 1).get(0));
        FavouritesStore.toggleFavourite(app(), new FATPlaceSyncFetcher().getPlaces("Park Street Top", null, 1).get(0));
        // Gives the widget time to react to the changed favourites before its labels are read.
        host.settle(2000);
        assertTrue(text(R.id.widget_lblStopName), text(R.id.widget_lblStopName).contains("Broad Street"));
        assertEquals(app().getString(R.string.widget_tap_for_times), text(R.id.widget_lblMessage));
        tap(R.id.widget_btnNext);
        assertTrue(text(R.id.widget_lblStopName), text(R.id.widget_lblStopName).contains("Park Street Top"));

        // a tap fetches the first departures from the server
        tap(R.id.widget_arrivalscontainer);
        // settleUntil returns true as soon as the first row's bus name is filled in, or false once
        // the 10000 limit passes.
        assertTrue(host.settleUntil(() -> text(R.id.widget_bus_name_0).length() > 0, 10000));
        assertTrue(text(R.id.widget_lblLastUpdated).startsWith("Updated"));

        // the stop name opens the place
        view().findViewById(R.id.widget_lblStopName).performClick();
        // Tapping the stop name launches TransitMapActivity; starting that intent in the host ends
        // with PlacePointInfoActivity in the foreground.
        Intent launch = shadowOf(app()).getNextStartedActivity();
        assertEquals(TransitMapActivity.class.getName(), launch.getComponent().getClassName());
        host.start(launch);
        assertEquals(PlacePointInfoActivity.class, host.foreground.getClass());
    }

    @Test
    public void failureAndTrialExpired() throws Exception {
        // a stop the server does not know: the tap ends in "tap to refresh"
        PlacePoint unknown = new FATPlaceSyncFetcher().getPlaces("Broad Street", null, 1).get(0);
        // A real place with its code swapped for one the server cannot answer, saved with false.
        unknown.primaryCode = "BRS:9999";
        FavouritesStore.saveFavourite(app(), unknown, false);
        host.settle(2000);
        tap(R.id.widget_arrivalscontainer);
        // The widget may show other messages before the error, so the test waits for this exact
        // text instead of checking once.
        boolean failed = host.settleUntil(() -> text(R.id.widget_lblMessage).equals(app().getString(R.string.widget_error_tap_to_refresh)), 10000);
        assertTrue(failed);

        // bc_invalid keeps every widget on "trial expired"
        MyApplication.instance.getPreferences().edit().putBoolean("bc_invalid", true).commit();
        tap(R.id.widget_arrivalscontainer);
        assertEquals(app().getString(R.string.trial_expired_dialog_title), text(R.id.widget_lblMessage));
    }
}
