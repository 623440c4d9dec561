/*
 * Drives the favourites screens against the local transit server, which is started once for the
 * class and stopped after it. Each test starts from a fresh process and a launcher start. Menu
 * clicks on the foreground activity drive it, and the test checks the outcome in FavouritesStore
 * as well as on screen. Stops come from the app's own place search, so they carry the fields the
 * store expects. The StreetGeocoder shadow lets a test choose the street that a settled map point
 * is named by. The tests cover the list's open, reorder, delete and clear-with-home, the home and
 * user place screen, and starring a stop while a widget watches.
 */
package com.lanraren.buschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.providers.fat.FATPlaceSyncFetcher;
import com.lanraren.buschecker.storage2.FavouritesStore;
import com.lanraren.buschecker.ui.activity.FavoritesActivity;
import com.lanraren.buschecker.ui.activity.PlacePointInfoActivity;
import com.lanraren.buschecker.ui.activity.UserDefinedLocationSelectionActivity;
import com.lanraren.buschecker.ui.agency.HomePlaceFactory;
import com.lanraren.resources.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import transitapi.TransitApiServer;

/** The favourites list, home and user places, and starring a stop. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FavouritesJobsTest {

    /**
     * Made anew in newProcess for each test, after the fresh process, so no test reuses another's
     * activities.
     */
    private AppHost host;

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
        AppHost.freshProcess();
        host = new AppHost();
        host.start(AppHost.launcherIntent());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A stop as the app's own place search gives it. */
    private static PlacePoint stop(String name) {
        // Takes the first result of a search capped at one; the name must match a server stop, or
        // get(0) throws.
        return new FATPlaceSyncFetcher().getPlaces(name, null, 1).get(0);
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        // The store is read on each call, so the order returned is the saved order, with a
        // nickname used where one is set.
        for (PlacePoint p : FavouritesStore.getFavourites(app())) names.add(p.getNicknameOrName());
        return names;
    }

    /**
     * Presses the positive button of the latest dialog; it must be a platform AlertDialog, or the
     * cast fails.
     */
    private static void yes() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The platform's geocoding service: names every point by the street set last. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Static so the test and the shadow share it; it keeps its value across tests in the class
         * until it is set again.
         */
        static String street;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Latitude, longitude and the result cap are all ignored: every call returns one
            // address with only the thoroughfare set.
            Address address = new Address(Locale.UK);
            address.setThoroughfare(street);
            List<Address> addresses = new ArrayList<>();
            addresses.add(address);
            return addresses;
        }
    }

    private static void geocodesTo(String street) {
        StreetGeocoder.street = street;
    }

    @Test
    public void favouritesList() throws Exception {
        // Two favourites are added in order, Broad Street first, as the check on item 0 expects.
        FavouritesStore.toggleFavourite(app(), stop("Broad Street"));
        FavouritesStore.toggleFavourite(app(), stop("Park Street Top"));
        shadowOf(host.foreground).clickMenuItem(R.id.mnuFavorites);
        host.settle(5000);
        final FavoritesActivity faves = (FavoritesActivity) host.foreground;
        final ListView list = faves.findViewById(android.R.id.list);
        // The adapter fills after the screen opens, so the test waits up to 5000 ms for both rows
        // instead of reading the count at once.
        assertTrue(host.settleUntil(() -> list.getAdapter().getCount() == 2, 5000));
        assertEquals("Broad Street", ((PlacePoint) list.getAdapter().getItem(0)).name);
        // With no home place set, the add-home row is shown.
        assertTrue(faves.findViewById(R.id.addHomeLayout).isShown());

        // a tap opens the place
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The tap starts the info activity with an intent, taken here from the application's queue
        // of started activities, carrying the place point under "placepoint".
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(PlacePointInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Broad Street", ((PlacePoint) open.getParcelableExtra("placepoint")).name);

        // edit mode: a drag reorders, saved when editing ends
        shadowOf(faves).clickMenuItem(R.id.mnuFaves_Edit);
        // drop(0, 1) moves the first row below the second; the store is checked only after Done,
        // which is when the new order is saved.
        faves.drop(0, 1);
        shadowOf(faves).clickMenuItem(R.id.mnuFaves_Done);
        host.settle(2000);
        assertEquals("[Park Street Top, Broad Street]", names().toString());

        // delete one
        shadowOf(faves).clickMenuItem(R.id.mnuFaves_Edit);
        // After the reorder, row 1 is Broad Street, so its delete button removes it once the
        // confirm dialog is accepted.
        list.getAdapter().getView(1, null, list).findViewById(R.id.busstoprow_btnDelete).performClick();
        yes();
        host.settle(2000);
        assertEquals("[Park Street Top]", names().toString());

        // with a home set, "add home" goes and clearing keeps only home
        FavouritesStore.addUserFavouriteWithHomeFirst(app(), HomePlaceFactory.createHomePlace(app(), "Park Row", new LatLng(51.457, -2.6)), true);
        assertTrue(host.settleUntil(() -> list.getAdapter().getCount() == 2, 5000));
        assertFalse(faves.findViewById(R.id.addHomeLayout).isShown());
        shadowOf(faves).clickMenuItem(R.id.mnuFaves_Edit);
        // Clear, once confirmed, leaves one row, and that row is the home.
        shadowOf(faves).clickMenuItem(R.id.mnuFaves_Clear);
        yes();
        assertTrue(host.settleUntil(() -> list.getAdapter().getCount() == 1, 5000));
        assertTrue(((PlacePoint) list.getAdapter().getItem(0)).isHome());
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void setHomeAndEditUserPlace() throws Exception {
        shadowOf(host.foreground).clickMenuItem(R.id.mnuFavorites);
        host.settle(5000);
        FavoritesActivity faves = (FavoritesActivity) host.foreground;
        // Tapping the add-home row opens the location selection screen for a new home.
        faves.findViewById(R.id.addHomeLayout).performClick();
        host.settle(5000);
        UserDefinedLocationSelectionActivity screen = (UserDefinedLocationSelectionActivity) host.foreground;

        // the map is dragged to a point, which is named by its address
        geocodesTo("Park Row");
        // onMapSettled is called directly instead of dragging a real map; the address lookup then
        // goes through StreetGeocoder, and its street appears among the screen's texts.
        screen.onMapSettled();
        assertTrue(host.settleUntil(() -> host.texts().contains("Park Row"), 5000));
        shadowOf(screen).clickMenuItem(R.id.mnuDone);
        assertTrue(screen.isFinishing());
        // The saved place is the first favourite, is marked as home, and takes the geocoded street
        // as its locality name.
        PlacePoint home = FavouritesStore.getFavourites(app()).get(0);
        assertTrue(home.isHome());
        assertEquals("Park Row", home.localityName);

        // editing the existing place shows it, and saves the new point in its place
        host.start(UserDefinedLocationSelectionActivity.createIntent(faves, home.primaryCode, home.getNicknameOrName()));
        screen = (UserDefinedLocationSelectionActivity) host.foreground;
        assertTrue(host.texts().contains("Park Row"));
        geocodesTo("Queen Square");
        screen.onMapSettled();
        assertTrue(host.settleUntil(() -> host.texts().contains("Queen Square"), 5000));
        shadowOf(screen).clickMenuItem(R.id.mnuDone);
        assertEquals(1, FavouritesStore.getFavourites(app()).size());
        assertEquals("Queen Square", FavouritesStore.getFavourite(app(), home.primaryCode).localityName);
    }

    @Test
    public void starStop() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app());
        // The widget exists before the stop is starred, so its view can be read after starring.
        int widget = shadowOf(widgets).createWidget(BCAppWidgetProvider.class, R.layout.widget);
        host.runStartedServices();
        PlacePoint broad = stop("Broad Street");
        // The info screen is opened directly, with the stop passed as the "placepoint" extra.
        host.start(new Intent(host.foreground, PlacePointInfoActivity.class).putExtra("placepoint", broad));
        // The same menu item toggles: the first press stars the stop and the second, below,
        // unstars it.
        shadowOf(host.foreground).clickMenuItem(R.id.mnuPlacePointInfoFavorite);
        assertTrue(FavouritesStore.isFavourite(app(), broad.primaryCode));
        // Starring adds exactly one stop favourite.
        assertEquals(1, FavouritesStore.getFavouriteStops(app()).size());
        // the widget follows
        host.settle(2000);
        TextView shown = shadowOf(widgets).getViewFor(widget).findViewById(R.id.widget_lblStopName);
        assertTrue(shown.getText().toString(), shown.getText().toString().contains("Broad Street"));
        shadowOf(host.foreground).clickMenuItem(R.id.mnuPlacePointInfoFavorite);
        assertFalse(FavouritesStore.isFavourite(app(), broad.primaryCode));
    }
}
