/*
 * Drives the map screen from a launcher start against the local server, which is started once for
 * the class. Each test gets a fresh process. startAt saves a last camera position before the
 * launch, so the map opens where the test needs it, then runs started services so stops are
 * fetched. The map comes from getMapAsync, collected into a list and read after settling.
 * listedStops names the list rows after the headers through PlacePointMapper. pan moves the
 * camera, then settles and runs services again so a new fetch follows. All helpers share the host
 * field and read its foreground activity.
 */
package com.lanraren.buschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.TextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanraren.buschecker.content.TransitDataContract;
import com.lanraren.buschecker.content.mapping.PlacePointMapper;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.markers.CameraPositionStore;
import com.lanraren.buschecker.ui.activity.PlacePointInfoActivity;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.core.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 8-12: the map screen, from the app's start against the local server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MapJobsTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void newProcess() throws Exception {
        AppHost.freshProcess();
    }

    /** Starts the app from the launcher with the camera a previous session left, and lets the stop fetch run. */
    private TransitMapActivity startAt(double latitude, double longitude, float zoom) throws Exception {
        // Saved before the launch, so the start opens at this camera instead of fitting the whole
        // coverage area.
        CameraPositionStore.saveLastMapPosition(RuntimeEnvironment.getApplication(),
                new CameraPosition(new LatLng(latitude, longitude), zoom, 0f, 0f));
        host.start(AppHost.launcherIntent());
        host.runStartedServices();
        return (TransitMapActivity) host.foreground;
    }

    private GoogleMap map() throws Exception {
        // Each call asks the fragment again and waits 1000 ms for the callback; if the callback
        // has not run by then, get(0) throws.
        final List<GoogleMap> map = new ArrayList<>();
        ((SupportMapFragment) ((TransitMapActivity) host.foreground).getSupportFragmentManager().findFragmentByTag("map"))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map.add(googleMap);
                    }
                });
        host.settle(1000);
        return map.get(0);
    }

    private void pan(double latitude, double longitude, float zoom) throws Exception {
        // Moves the camera straight to the position, then settles and runs services so the stops
        // for the new view are fetched before the test reads them.
        map().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), zoom, 0f, 0f)));
        host.settle(3000);
        host.runStartedServices();
    }

    private List<String> listedStops() {
        ListView list = host.foreground.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        // Starts after the header rows, so only cursor rows, each one a place point, are named.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            names.add(PlacePointMapper.readPlacePoint((Cursor) list.getItemAtPosition(i), null).getNicknameOrName());
        }
        return names;
    }

    /** The marker the map shows at the latitude. */
    private Marker markerAt(double latitude) throws Exception {
        for (Marker marker : map().getMarkers()) {
            // An exact double match, so the latitude must equal the one the server gives the stop;
            // the first match wins, and the result is null if none matches.
            if (marker.getPosition().latitude == latitude) return marker;
        }
        return null;
    }

    private int visibility(int id) {
        return host.foreground.findViewById(id).getVisibility();
    }

    @Test
    public void nearbyStopsFollowTheCamera() throws Exception {
        startAt(51.4545, -2.597, 15.5f);
        // At zoom 15.5 over Centre Quay the list holds three stops in this order, and the map
        // holds a marker for each.
        assertEquals(Arrays.asList("Centre Quay", "Centre Quay Cycle Dock", "Broad Street"), listedStops());
        assertEquals(3, map().getMarkers().size());

        // a tap on Centre Quay's marker opens its window, needle at its bearing of 90 degrees
        Marker centreQuay = markerAt(51.4545);
        map().clickMarker(centreQuay);
        View window = centreQuay.getInfoWindowView();
        assertEquals("Centre Quay", ((TextView) window.findViewById(R.id.map_infowindow_textview_title)).getText().toString());
        // Drawable levels run from 0 to 10000 for a full turn, so a bearing of 90 degrees gives
        // 10000 * 90 / 360 = 2500.
        assertEquals(2500, ((ImageView) window.findViewById(R.id.map_infowindow_imageview_compass_needle)).getDrawable().getLevel());
        map().clickInfoWindow(centreQuay);
        host.settle(3000);
        assertTrue(host.foreground instanceof PlacePointInfoActivity);
        assertTrue(host.texts().contains("C1 - Centre Quay"));
        // Going back returns to the map before panning, because pan takes the map fragment from
        // the foreground activity.
        host.back();

        // Zooming out to 14 over the same point shows the zoom advice and removes every marker.
        pan(51.4545, -2.597, 14f);
        assertEquals(View.VISIBLE, visibility(R.id.ZoomAdviceView));
        assertEquals(0, map().getMarkers().size());

        // A point outside the coverage area at zoom 16 hides the zoom advice and shows the area
        // advice instead.
        pan(51.75, -1.25, 16f);
        assertEquals(View.GONE, visibility(R.id.ZoomAdviceView));
        assertEquals(View.VISIBLE, visibility(R.id.AreaAdviceView));
    }

    @Test
    public void displayModeChoosesTabsOrSplit() throws Exception {
        startAt(51.4557, -2.5935, 15.5f);
        // In the default display mode the map/list toggle shows and only one container has height:
        // the list is hidden first, then the map after the list radio button is pressed.
        assertEquals(View.VISIBLE, visibility(R.id.mapactivity_maplist_radiogroup));
        assertEquals(0, host.foreground.findViewById(R.id.listContainer).getHeight());
        host.foreground.findViewById(R.id.mapactivity_list_radiobutton).performClick();
        host.settle(1000);
        assertEquals(0, host.foreground.findViewById(R.id.mapContainer).getHeight());

        // Mode "0" is saved before a second start, which then shows the map and the list together,
        // both with height, and no toggle.
        PreferenceManager.getDefaultSharedPreferences(host.foreground).edit().putString("main_screen_display_mode", "0").commit();
        startAt(51.4557, -2.5935, 15.5f);
        assertEquals(View.GONE, visibility(R.id.mapactivity_maplist_radiogroup));
        assertTrue(host.foreground.findViewById(R.id.mapContainer).getHeight() > 0);
        assertTrue(host.foreground.findViewById(R.id.listContainer).getHeight() > 0);
    }

    @Test
    public void locateMeFollowsLocationUntilPan() throws Exception {
        TransitMapActivity activity = startAt(51.4557, -2.5935, 15.5f);
        // The first tap only asks for fine location; the test grants it in the shadow and hands
        // the result to the activity itself, with request code 1.
        activity.findViewById(R.id.map_action_button_locate_me).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        host.settle(2000);

        // The first fix moves the camera onto it and zooms to 16.5.
        fix(activity, 51.4495);
        assertEquals(51.4495, map().getCameraPosition().target.latitude, 1e-6);
        assertEquals(16.5f, map().getCameraPosition().zoom, 0.01f);

        // the location request's interval is 10 s: a fix that late is followed
        host.advance(11000);
        fix(activity, 51.4510);
        assertEquals(51.4510, map().getCameraPosition().target.latitude, 1e-6);

        // After the user pans, a later fix no longer moves the camera, which stays at the panned
        // latitude 51.4557.
        pan(51.4557, -2.5935, 16.5f);
        host.advance(11000);
        fix(activity, 51.4565);
        assertEquals(51.4557, map().getCameraPosition().target.latitude, 1e-6);
    }

    /** A GPS fix at the latitude, taken now. */
    private void fix(TransitMapActivity activity, double latitude) throws Exception {
        // Every fix uses longitude -2.583, accuracy 10 and the current wall-clock and elapsed
        // times, so fixes differ only in latitude.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(-2.583);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix goes out through the location manager's shadow, and the 3000 ms settle lets the
        // map react before the camera is read.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        host.settle(3000);
    }

    @Test
    public void locateMeWithLocationOffShowsGpsDialog() throws Exception {
        // Permission is granted before the start, so the tap goes past the permission request to
        // the provider check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TransitMapActivity activity = startAt(51.4557, -2.5935, 15.5f);
        // GPS is switched off after the start and before the tap, so the dialog asks for it to be
        // enabled.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.findViewById(R.id.map_action_button_locate_me).performClick();
        host.settle(1000);
        assertEquals(activity.getString(R.string.gps_enable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void displayOptionsHideUntickedModes() throws Exception {
        TransitMapActivity activity = startAt(51.4495, -2.583, 15.5f);
        // Four places near Temple Gate, Central Station among them.
        assertEquals(Arrays.asList("Temple Gate", "Temple Quay Landing", "Temple Gate Car Park", "Central Station"), listedStops());
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navdrawer_display_options, 0);
        host.settle(1000);
        ListView modes = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        View train = null;
        // Each row is built from the adapter to read its label, and the checkbox of the Train row
        // is kept for the click below.
        for (int i = 0; i < modes.getAdapter().getCount(); i++) {
            View row = modes.getAdapter().getView(i, null, modes);
            labels.add(((TextView) row.findViewById(R.id.drawer_list_item_textview)).getText().toString());
            if (modes.getAdapter().getItem(i) == VehicleTypes.Train) {
                train = row.findViewById(R.id.drawer_list_item_checkbox);
            }
        }
        // The seventh and eighth rows, indices 6 and 7, carry the cycle dock and car park labels.
        assertEquals(Arrays.asList("Cycle hire docks", "Car parks"), labels.subList(6, 8));
        // Unticking Train drops Central Station from the list, and the other three keep their
        // order.
        train.performClick();
        host.settle(3000);
        assertEquals(Arrays.asList("Temple Gate", "Temple Quay Landing", "Temple Gate Car Park"), listedStops());
    }

    @Test
    public void carParkShowsLiveStatusFromServer() throws Exception {
        // Zoom 16 over the car park's latitude, so its marker is on the map for markerAt.
        TransitMapActivity activity = startAt(51.4505, -2.5845, 16f);
        Marker carPark = markerAt(51.4505);
        map().clickMarker(carPark);
        assertEquals("Temple Gate Car Park", ((TextView) carPark.getInfoWindowView().findViewById(R.id.map_infowindow_textview_title)).getText().toString());
        map().clickInfoWindow(carPark);
        host.settle(3000);
        // Services run again after the info screen opens, so the status request it starts is
        // served.
        host.runStartedServices();
        // Android tells the observers of a status's own URI when the provider notifies the table's URI;
        // Robolectric's resolver tells only the same URI and its ancestors, so the host does that part
        activity.getContentResolver().notifyChange(TransitDataContract.ResourceStatus.getUriForResourceCode("BRS:CP1"), null);
        host.settle(2000);
        TextView status = host.foreground.findViewById(R.id.placepoint_info_textview_resource_status);
        // The number of free spaces may vary, but the capacity of 420 is fixed in the text.
        assertTrue(status.getText().toString(), status.getText().toString().matches("\\d+ spaces of 420"));
        TextView updated = host.foreground.findViewById(R.id.placepoint_info_textview_resource_lastvalid);
        assertTrue(updated.getText().toString(), updated.getText().toString().startsWith("Updated "));
    }

    @Test
    public void systemAlertShowsOnce() throws Exception {
        TransitMapActivity activity = startAt(51.4545, -2.597, 15.5f);
        // The server's system alert shows on the first start and is dismissed with its positive
        // button.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This is a local test network: stops and timetables are made up.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // over two minutes pass with no activity resumed, so the map polls the alerts again
        Field lastActivity = MyApplication.class.getDeclaredField("mLastActivityTime");
        lastActivity.setAccessible(true);
        // Setting the field through reflection to 180000 ms ago, three minutes, makes the next
        // launcher start count as a return after that gap.
        lastActivity.setLong(MyApplication.instance, System.currentTimeMillis() - 180000L);
        host.start(AppHost.launcherIntent());
        // The latest dialog is still the first one: the new poll shows no new dialog for an alert
        // already seen.
        assertEquals(alert, ShadowAlertDialog.getLatestAlertDialog());
    }
}
