/*
 * Drives the map's search under Robolectric against the local transit API server. The server
 * starts once for the class and AppHost.freshProcess runs before every test; each test starts the
 * app through an AppHost and reads results from the list inside the fragment tagged search_tag. A
 * typed query only yields results once pastDelay has moved both clocks on, so each query is
 * followed by pastDelay before results and first pick out rows by type. unifiedSearch is one long
 * flow whose later steps rely on the history, dialogs and map state left by earlier ones.
 * searchSuggestions queries the suggestion content provider and feeds its first row to the
 * location selection screen.
 */
package com.lanraren.buschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v3.PlaceSearchResult;
import com.lanraren.buschecker.datamodel.v3.RouteSearchResult;
import com.lanraren.buschecker.storage2.SearchHistory;
import com.lanraren.buschecker.ui.activity.SettingsActivity;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.ui.activity.UserDefinedLocationSelectionActivity;
import com.lanraren.resources.R;
import com.google.android.gms.maps.GoogleMap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import transitapi.TransitApiServer;

/** Unified search with history, and search suggestions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
public class SearchJobsTest {

    /**
     * Started once for the class and stopped in stop after the last test, so both tests talk to
     * the same server.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void newProcess() throws Exception {
        AppHost.freshProcess();
    }

    @AfterClass
    public static void stop() {
        TransitApiServer.stop();
    }

    /** Runs both clocks (the looper's and the wall clock the throttle reads) past the typing delay, then waits for the results. */
    private static void pastDelay(final AppHost host) throws Exception {
        Thread.sleep(400);
        host.advance(400);
        // Polls with a limit of 10000 until the list holds at least two items, so a list with a
        // single item is not yet taken as loaded.
        host.settleUntil(() -> results(host).size() > 1, 10000);
    }

    /**
     * Copies the adapter of the list inside the foreground activity's search_tag fragment, item by
     * item; while that fragment or its view is absent it returns an empty list, so a polling
     * condition simply stays false.
     */
    private static List<Object> results(AppHost host) {
        android.support.v4.app.Fragment fragment = ((FragmentActivity) host.foreground).getSupportFragmentManager().findFragmentByTag("search_tag");
        List<Object> items = new ArrayList<>();
        if (fragment == null || fragment.getView() == null) return items;
        ListView list = fragment.getView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    /**
     * Gives the index of the first item that is an instance of the type, or -1 when none is; for
     * example, with items [a String, a RouteSearchResult] and RouteSearchResult.class it returns
     * 1.
     */
    private static int first(List<Object> items, Class<?> type) {
        for (int i = 0; i < items.size(); i++) {
            if (type.isInstance(items.get(i))) return i;
        }
        return -1;
    }

    @Test
    public void unifiedSearch() throws Exception {
        AppHost host = new AppHost();
        TransitMapActivity map = (TransitMapActivity) host.start(AppHost.launcherIntent());
        MenuItem item = ((Toolbar) map.findViewById(R.id.mapactivity_top_toolbar)).getMenu().findItem(R.id.mnuSearch);
        item.expandActionView();
        host.settle(2000);
        assertTrue(map.findViewById(R.id.no_search_history).isShown());
        // the blurred map behind the search (RenderScript does nothing on this host)
        assertTrue(map.findViewById(R.id.search_background).isShown());

        // two agencies run routes through Central Station: the route group offers the agency filter
        ((SearchView) item.getActionView()).setQuery("Central", false);
        // Without this wait the query would still be inside the typing delay and the list would
        // have nothing to assert on.
        pastDelay(host);
        List<Object> items = results(host);
        assertTrue(host.texts().toString(), host.texts().contains("Central Station"));
        // The unfiltered label on the route group's button shows that no agency is filtered out
        // yet.
        assertTrue(host.texts().toString(), host.texts().contains(map.getString(R.string.search_routes_button_unfiltered)));
        int route = first(items, RouteSearchResult.class);
        // The first route result for this query is expected to be route 24.
        assertEquals("24", ((RouteSearchResult) items.get(route)).name);

        // the agency filter: unticking one agency leaves the other's route
        ListView results = map.getSupportFragmentManager().findFragmentByTag("search_tag").getView().findViewById(R.id.list);
        // The row just before the first route result is taken as the route group's header; its
        // header_button opens the dialog fragment tagged agency_filter_tag.
        results.getAdapter().getView(route - 1, null, results).findViewById(R.id.header_button).performClick();
        host.settle(2000);
        ListView agencies = ((android.support.v4.app.DialogFragment) map.getSupportFragmentManager().findFragmentByTag("agency_filter_tag"))
                .getDialog().findViewById(R.id.agency_filter_list);
        // Clicking the checkbox of the agency row at position 1, the second one, unticks it; the
        // route button must then show the filtered label formatted with the count 1.
        agencies.getAdapter().getView(1, null, agencies).findViewById(R.id.list_item_checkbox).performClick();
        host.settle(2000);
        assertTrue(host.texts().toString(), host.texts().contains(map.getString(R.string.search_routes_button_filtered, 1)));
        ((android.support.v4.app.DialogFragment) map.getSupportFragmentManager().findFragmentByTag("agency_filter_tag")).dismiss();

        // a place opens Directions / Show on map; "Show on map" re-opens the map on it
        ListView list = map.getSupportFragmentManager().findFragmentByTag("search_tag").getView().findViewById(R.id.list);
        int place = first(items, PlaceSearchResult.class);
        // Clicks the first place row, which must open a dialog of exactly two choices; position 1
        // is the second choice, the one whose started activity is checked next.
        list.performItemClick(list.getAdapter().getView(place, null, list), place, place);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, options.getListView().getAdapter().getCount());
        options.getListView().performItemClick(null, 1, 1);
        // The started intent is captured rather than run, so the test can check its action and
        // then deliver it itself.
        Intent showOnMap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(map.getString(R.string.intent_action_autocompletion_selected), showOnMap.getAction());
        // reuseOpen is set before the intent goes back through host.start; the zoom check then
        // reads the googleMap field of the same map instance held since the launch.
        host.reuseOpen = true;
        host.start(showOnMap);
        // A zoom of 16.5, within 0.01, shows the camera moved onto the chosen place.
        assertEquals(16.5f, ((GoogleMap) ReflectionHelpers.getField(map, "googleMap")).getCameraPosition().zoom, 0.01f);
        // At this point the history holds only the query Central.
        assertEquals(1, SearchHistory.getInstance().getQueries().size());

        // a route opens it on the map
        host.advance(100);
        // Expanding the same menu item again reopens the search for a second query.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("72", false);
        pastDelay(host);
        items = results(host);
        route = first(items, RouteSearchResult.class);
        list = map.getSupportFragmentManager().findFragmentByTag("search_tag").getView().findViewById(R.id.list);
        // Clicking the first route result starts an activity whose intent carries the route's ID
        // in the RouteID extra.
        list.performItemClick(list.getAdapter().getView(route, null, list), route, route);
        Intent openRoute = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("BRS:R72", openRoute.getStringExtra("RouteID"));
        host.start(openRoute);
        // Delivering the route intent must show a platform AlertDialog within the limit; its first
        // row is chosen, and the map then has to draw a line.
        assertTrue(host.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog, 10000));
        ListView directions = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        directions.performItemClick(null, 0, 0);
        final Object googleMap = ReflectionHelpers.getField(map, "googleMap");
        // googleMap is read once and its polylines field polled, so the check waits for a line to
        // appear rather than assuming it is already drawn.
        assertTrue(host.settleUntil(() -> !((List<?>) ReflectionHelpers.getField(googleMap, "polylines")).isEmpty(), 10000));
        // History lists the newest query first, so 72 comes ahead of Central.
        assertEquals("72", SearchHistory.getInstance().getQueries().get(0));
        assertEquals("Central", SearchHistory.getInstance().getQueries().get(1));

        // clearing the history in Settings empties it
        host.start(new Intent(map, SettingsActivity.class));
        Preference clear = null;
        // Scans the Settings activity's platform fragments and keeps the clear_search_history
        // preference from the PreferenceFragment; its click listener is then called directly
        // instead of tapping the row.
        for (android.app.Fragment f : host.foreground.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment) clear = ((PreferenceFragment) f).findPreference("clear_search_history");
        }
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        assertTrue(SearchHistory.getInstance().getQueries().isEmpty());
    }

    @Test
    public void searchSuggestions() throws Exception {
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());
        Uri uri = Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName()
                + ".search_suggestion_provider/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/e");
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        // Exactly five suggestions must match e; only the first row's display text and intent
        // extra data are kept.
        assertEquals(5, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        String name = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
        String placeJson = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));

        // picking it in the searchable location screen uses it
        UserDefinedLocationSelectionActivity screen = (UserDefinedLocationSelectionActivity) host.start(
                UserDefinedLocationSelectionActivity.createIntent(host.foreground, PlacePoint.HOME_PRIMARY_CODE, null));
        // Rebuilds by hand the intent a chosen suggestion would deliver: the
        // autocompletion-selected action, aimed at the location selection screen, with the row's
        // extra data under intent_extra_data_key.
        Intent picked = new Intent(screen.getString(R.string.intent_action_autocompletion_selected))
                .setClass(screen, UserDefinedLocationSelectionActivity.class);
        picked.putExtra("intent_extra_data_key", placeJson);
        host.reuseOpen = true;
        host.start(picked);
        // After the intent is delivered, the open screen must show the suggestion's name.
        assertTrue(host.texts().toString(), host.texts().contains(name));
        // Done puts the chosen place in the placepoint extra of the result intent, and its
        // localityName must equal the suggestion's name.
        shadowOf(screen).clickMenuItem(R.id.mnuDone);
        PlacePoint saved = (PlacePoint) shadowOf(screen).getResultIntent().getParcelableExtra("placepoint");
        assertEquals(name, saved.localityName);
    }
}
