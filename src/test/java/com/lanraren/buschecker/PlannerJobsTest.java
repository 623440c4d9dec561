/*
 * Runs the routes and journey-planner flows end to end against the test transit server, each test
 * starting from the launcher. planner() grants location permissions, launches the app, feeds a GPS
 * fix at Centre Quay and opens the request screen for a new journey. planned() builds on it: it
 * picks Clifton and Fishponds through choose() and presses Plan, so the result, saved-plan and map
 * tests start from a finished search. The geocoder shadow answers every reverse lookup with one
 * street, so a place set by dragging the map gets a known name. All checks read the shared session
 * through MyApplication.instance.getDataSource().
 */
package com.lanraren.buschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.lanraren.buschecker.ui.fragment.TransitJourneySliderFragment;
import com.lanraren.buschecker.datamodel.v2.Journey;
import com.lanraren.buschecker.journey.JourneyPlanner;
import com.lanraren.buschecker.journey.TransitSession;
import com.google.android.gms.maps.SupportMapFragment;
import android.widget.SeekBar;
import android.view.MenuItem;
import android.support.v4.view.MenuItemCompat;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequestJourneyTimeModes;
import com.lanraren.buschecker.storage2.JourneyPlanRegistry;
import com.lanraren.buschecker.storage2.UserLocationTracker;
import com.lanraren.buschecker.ui.activity.DirectionsRequestActivity;
import com.lanraren.buschecker.ui.activity.DirectionsRequestOptionsActivity;
import com.lanraren.buschecker.ui.activity.DirectionsResponseBrowserActivity;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequestOptions;
import com.lanraren.buschecker.storage2.RequestOptionsStore;
import com.lanraren.buschecker.ui.adapter.items.PlacePointItem;
import com.lanraren.buschecker.ui.fragment.DraggableMapFragment;
import com.lanraren.resources.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The routes and journey planner jobs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlannerJobsTest.StreetGeocoder.class)
public class PlannerJobsTest {

    /** The device's geocoder: every point lies on one street. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Replaces the device's reverse geocoding: the coordinates and max are ignored, and one UK
         * address comes back. Any dragged point is therefore expected to be named "Quay Street,
         * Bristol".
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.UK);
            address.setThoroughfare("Quay Street");
            address.setLocality("Bristol");
            return Collections.singletonList(address);
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /** The app started, the device reports Centre Quay, then the planner opened for a new journey. */
    static AppHost planner() throws Exception {
        // Both location permissions are granted before launch, so the app may use location from
        // its first screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.4545);
        here.setLongitude(-2.597);
        here.setAccuracy(10);
        // The fix is stamped with the current wall-clock time and elapsed-realtime nanos, so it
        // reads as a recent fix.
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow location manager hands the simulated fix to registered listeners and keeps it
        // as the last known location.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        host.settle(1000);
        // The NEW_JOURNEY extra opens an empty request; planJourney relies on this when it finds
        // the To end still showing its hint.
        host.start(new Intent(RuntimeEnvironment.getApplication(), DirectionsRequestActivity.class).putExtra("NEW_JOURNEY", true));
        return host;
    }

    private static List<String> suggestions(AppHost host) {
        ListView list = (ListView) host.foreground.findViewById(R.id.matchList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows that are not place points are named "#" plus their position, so fixed rows
            // still take a slot. An index found by indexOf is then also the list position to
            // click.
            names.add(item instanceof PlacePointItem ? ((PlacePointItem) item).getPoint().name : "#" + i);
        }
        return names;
    }

    /** Opens the autocomplete for one end, types the text and picks the suggestion of that name. */
    static void choose(AppHost host, int field, String typed, String name) throws Exception {
        // Tapping the From or To field opens the autocomplete screen whose edit text and match
        // list are used below.
        host.foreground.findViewById(field).performClick();
        host.settle(2000);
        ((EditText) host.foreground.findViewById(R.id.autocompleteEditText)).setText(typed);
        // The clock moves on 500 ms after typing before the suggestions are read.
        host.advance(500);
        ListView list = (ListView) host.foreground.findViewById(R.id.matchList);
        int position = suggestions(host).indexOf(name);
        // The failure message carries every suggestion, so a missing name shows what was offered
        // instead.
        assertTrue(name + " in " + suggestions(host), position >= 0);
        // The found index is passed as both the position and the id.
        list.performItemClick(null, position, position);
        host.advance(1000);
    }

    @Test
    public void placeAutocomplete() throws Exception {
        AppHost host = planner();
        host.foreground.findViewById(R.id.txtTo).performClick();
        host.settle(2000);
        List<String> offered = suggestions(host);
        // With nothing typed, the list starts with a fixed row, Current location, and another
        // fixed row.
        assertEquals(Arrays.asList("#0", "Current location", "#2"), offered.subList(0, 3));
        ((EditText) host.foreground.findViewById(R.id.autocompleteEditText)).setText("Cl");
        host.advance(500);
        // A two-letter prefix leaves the offered list as it was, while "Clif" narrows it to
        // exactly two places in that order.
        assertEquals(offered, suggestions(host));
        ((EditText) host.foreground.findViewById(R.id.autocompleteEditText)).setText("Clif");
        host.advance(500);
        assertEquals(Arrays.asList("Clifton Triangle", "Clifton"), suggestions(host));
    }

    @Test
    public void planJourney() throws Exception {
        AppHost host = planner();
        DirectionsRequestActivity activity = (DirectionsRequestActivity) host.foreground;
        View plan = activity.findViewById(R.id.directions_request_activity_button_plan);
        // Plan stays disabled while the destination is empty, and the To field shows only its
        // hint.
        assertFalse(plan.isEnabled());
        assertEquals("To", ((TextView) activity.findViewById(R.id.txtTo)).getHint().toString());

        // the empty end is dragged on the map to Park Street and named by the geocoder
        DraggableMapFragment mapFragment = (DraggableMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // Touches go to the parent of the map fragment's view, which receives the down, move and
        // up gesture of the drag.
        View touch = (View) mapFragment.getView().getParent();
        long t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 300, 0));
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        host.settle(1000);
        // The camera moves while the finger is still down. On release the centre 51.456, -2.604
        // becomes the empty destination and is named by the geocoder shadow.
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(51.456, -2.604)));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 300, 0));
        host.advance(500);
        // The request is read from the session's planner, and the same object is checked after the
        // later swap and time changes.
        DirectionsRequest request = MyApplication.instance.getDataSource().getJourneyPlanner().getRequest();
        assertEquals("Quay Street, Bristol", request.destination.name);
        assertEquals(51.456, request.destination.getLatLng().latitude, 1e-6);

        // Typing a name replaces the dragged destination with Fishponds; with both ends filled,
        // Plan becomes enabled.
        choose(host, R.id.txtTo, "Fishp", "Fishponds");
        assertTrue(plan.isEnabled());

        // Swapping moves Fishponds to the origin and the current-location end to the destination.
        activity.findViewById(R.id.orig_dest_swap).performClick();
        assertEquals("Fishponds", request.origin.name);
        assertTrue(UserLocationTracker.isCurrentLocation(request.destination));

        // arrive by 15:00 tomorrow
        activity.findViewById(R.id.timingSummaryLayout).performClick();
        host.settle(2000);
        // The date and time picker is found by its fragment tag, and its views are reached through
        // the dialog's decor view.
        android.support.v4.app.DialogFragment picker = (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DirectionsRequestDateTimePickerFragment");
        View dialog = picker.getDialog().getWindow().getDecorView();
        ((TabHost) dialog.findViewById(R.id.tabHost)).setCurrentTabByTag("ArrivalTab");
        dialog.findViewById(R.id.dayForwardButton).performClick();
        ((TimePicker) dialog.findViewById(R.id.timePicker1)).setHour(15);
        ((TimePicker) dialog.findViewById(R.id.timePicker1)).setMinute(0);
        dialog.findViewById(R.id.dateTimeDoneButton).performClick();
        host.settle(1000);
        assertEquals(DirectionsRequestJourneyTimeModes.ArriveBy, request.journeyTimeMode);
        Calendar arrival = Calendar.getInstance();
        arrival.setTime(request.arrivalTime);
        // Only the hour is compared, because the date depends on the day the test runs.
        assertEquals(15, arrival.get(Calendar.HOUR_OF_DAY));

        // The stored plan count is read first, so the check can require exactly one new record
        // after planning.
        int recorded = JourneyPlanRegistry.getPlanStore().getPlans().size();
        plan.performClick();
        host.settle(8000);
        assertTrue(host.foreground instanceof DirectionsResponseBrowserActivity);
        assertEquals(recorded + 1, JourneyPlanRegistry.getPlanStore().getPlans().size());
    }

    /** A journey from Clifton to Fishponds planned through the planner; the results are in front. */
    static AppHost planned() throws Exception {
        AppHost host = planner();
        host.reuseOpen = true;
        choose(host, R.id.txtFrom, "Clif", "Clifton");
        choose(host, R.id.txtTo, "Fishp", "Fishponds");
        host.foreground.findViewById(R.id.directions_request_activity_button_plan).performClick();
        host.settle(8000);
        return host;
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void journeyOptions() throws Exception {
        AppHost host = planner();
        DirectionsRequestActivity planner = (DirectionsRequestActivity) host.foreground;
        shadowOf(planner).clickMenuItem(R.id.action_options);
        host.settle(3000);
        assertTrue(host.foreground instanceof DirectionsRequestOptionsActivity);
        ExpandableListView list = (ExpandableListView) host.foreground.findViewById(R.id.list);
        // Every group is expanded, so the option views inside them are created.
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            list.expandGroup(group);
        }
        host.settle(1000);
        GridView modes = (GridView) host.foreground.findViewById(R.id.travelByGridview);
        // The first travel mode is toggled. Its saved result is not checked by value, only
        // compared with the request below.
        modes.performItemClick(null, 0, 0);
        ((RadioButton) host.foreground.findViewById(R.id.walkingSpeedFast)).performClick();
        ((RadioButton) host.foreground.findViewById(R.id.walkingDistanceLong)).performClick();
        ((RadioButton) host.foreground.findViewById(R.id.accessibilityRequired)).performClick();
        RadioGroup transfers = (RadioGroup) host.foreground.findViewById(R.id.transfersRadioGroup);
        // The first button of the transfers group must read "Direct only"; picking it is saved as
        // maximumLegs 1.
        RadioButton direct = (RadioButton) transfers.getChildAt(0);
        assertEquals("Direct only", direct.getText().toString());
        direct.performClick();
        // Back returns to the planner, and the options are then read back from
        // RequestOptionsStore.
        host.back();
        assertTrue(host.foreground instanceof DirectionsRequestActivity);

        DirectionsRequestOptions saved = RequestOptionsStore.load(RuntimeEnvironment.getApplication());
        // Fast walking is stored as 6.4, and long walking distance as 2500 metres.
        assertEquals(6.4, saved.walkSpeed, 1e-9);
        assertEquals(Integer.valueOf(2500), saved.maximumWalkingDistanceMetres);
        assertEquals(Boolean.TRUE, saved.accessibilityNoStairs);
        assertEquals(Integer.valueOf(1), saved.maximumLegs);

        // a new journey starts from the saved options and the plan request carries them
        host.start(new Intent(RuntimeEnvironment.getApplication(), DirectionsRequestActivity.class).putExtra("NEW_JOURNEY", true));
        DirectionsRequest request = MyApplication.instance.getDataSource().getJourneyPlanner().getRequest();
        String json = request.toJson();
        // The serialised request is checked by substrings, so field order and any other fields do
        // not matter.
        assertTrue(json, json.contains("\"walkSpeed\":6.4") && json.contains("\"maximumWalkingDistanceMetres\":2500")
                && json.contains("\"accessibilityNoStairs\":true") && json.contains("\"maximumLegs\":1"));
        assertEquals(saved.acceptableVehicleTypes, request.options.acceptableVehicleTypes);
    }

    @Test
    public void journeyResults() throws Exception {
        AppHost host = planned();
        assertTrue(host.foreground instanceof DirectionsResponseBrowserActivity);
        List<String> texts = host.texts();
        assertTrue(texts.contains("Clifton") && texts.contains("Fishponds"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d+:\\d\\d.* - \\d+:\\d\\d.*")));
        ListView journeys = (ListView) host.foreground.findViewById(R.id.journeyListView);
        // More than two rows are required: several journeys, plus the footer row whose tap is
        // tested next.
        assertTrue(journeys.getAdapter().getCount() > 2);
        // a tap on the footer row beside its buttons picks no journey
        journeys.performItemClick(null, journeys.getAdapter().getCount() - 1, 0);
        host.settle(3000);
        assertTrue(host.foreground instanceof DirectionsResponseBrowserActivity);

        // The return-journey button reopens the planner with the two ends swapped, on the same
        // session request.
        host.foreground.findViewById(R.id.returnJourneyButton).performClick();
        host.settle(3000);
        assertTrue(host.foreground instanceof DirectionsRequestActivity);
        DirectionsRequest request = MyApplication.instance.getDataSource().getJourneyPlanner().getRequest();
        assertEquals("Fishponds", request.origin.name);
        assertEquals("Clifton", request.destination.name);

        host.foreground.findViewById(R.id.directions_request_activity_button_plan).performClick();
        host.settle(8000);
        // After a second plan, New journey reopens the planner with the destination cleared to
        // null.
        host.foreground.findViewById(R.id.newJourneyButton).performClick();
        host.settle(3000);
        request = MyApplication.instance.getDataSource().getJourneyPlanner().getRequest();
        assertTrue(host.foreground instanceof DirectionsRequestActivity);
        assertEquals(null, request.destination);

        // a journey tapped in the results opens on the map
        host = planned();
        journeys = (ListView) host.foreground.findViewById(R.id.journeyListView);
        // Tapping row 1 must show the journey on the map and switch the session to a journey
        // source.
        journeys.performItemClick(null, 1, 1);
        host.settle(5000);
        assertTrue(host.foreground instanceof TransitMapActivity);
        assertTrue(MyApplication.instance.getDataSource().isJourneySource());
    }

    @Test
    public void savedPlans() throws Exception {
        AppHost host = planned();
        // Without the NEW_JOURNEY extra the planner opens on the existing request, whose ends were
        // just planned.
        host.start(new Intent(RuntimeEnvironment.getApplication(), DirectionsRequestActivity.class));
        DirectionsRequestActivity planner = (DirectionsRequestActivity) host.foreground;
        shadowOf(planner).clickMenuItem(R.id.mnuFavorites);
        host.settle(3000);
        // The favourites intent is kept, because its result is delivered to the planner by hand
        // below.
        Intent favourites = shadowOf(planner).getNextStartedActivityForResult().intent;
        ListView list = (ListView) host.foreground.findViewById(R.id.favoritesListView);
        assertTrue(host.texts().contains("Clifton") && host.texts().contains("Fishponds"));
        // The plan-history count is read before starring, and must grow by one after the star is
        // tapped.
        int starred = JourneyPlanRegistry.getPlanHistory().getPlans().size();
        // getChildAt only reaches rows that are laid out, so the first row after the headers is
        // the journey just planned.
        View row = list.getChildAt(list.getHeaderViewsCount());
        row.findViewById(R.id.starImageView).performClick();
        host.settle(1000);
        assertEquals(starred + 1, JourneyPlanRegistry.getPlanHistory().getPlans().size());

        // a tap fills the planner
        int position = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position), position, 0);
        host.settle(1000);
        assertTrue(host.foreground.isFinishing());
        // The finished favourites screen's result is passed to the planner explicitly as RESULT_OK
        // with the kept intent. The planner must then fill both ends from the tapped plan.
        shadowOf(planner).receiveResult(favourites, android.app.Activity.RESULT_OK, null);
        DirectionsRequest request = MyApplication.instance.getDataSource().getJourneyPlanner().getRequest();
        assertEquals("Clifton", request.origin.name);
        assertEquals("Fishponds", request.destination.name);
    }

    /**
     * Returns the GoogleMap of the activity's first SupportMapFragment, or null when the activity
     * has none.
     */
    private static GoogleMap map(FragmentActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SupportMapFragment) {
                ((SupportMapFragment) fragment).getMapAsync(m -> map[0] = m);
            }
        }
        // The map callbacks run when the main looper is idled, so the returned map is set by then;
        // if several fragments match, the last callback wins.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void journeyOnMap() throws Exception {
        AppHost host = planned();
        ((ListView) host.foreground.findViewById(R.id.journeyListView)).performItemClick(null, 1, 1);
        host.settle(5000);
        TransitMapActivity activity = (TransitMapActivity) host.foreground;
        JourneyPlanner planner = MyApplication.instance.getDataSource().getJourneyPlanner();
        Journey journey = planner.getJourney();
        ExpandableListView legs = (ExpandableListView) activity.findViewById(R.id.journeyListView);
        // The legs list has one group per leg plus one more.
        assertEquals(journey.legs.size() + 1, legs.getExpandableListAdapter().getGroupCount());
        assertFalse(((TextView) activity.findViewById(R.id.journeySummaryTextView)).getText().toString().isEmpty());
        GoogleMap map = map(activity);
        assertTrue(map.getMarkers().size() >= 2);

        // the slider moves the camera along the journey
        TransitJourneySliderFragment slider = (TransitJourneySliderFragment) activity.getSupportFragmentManager().findFragmentByTag("ExplorerFragmentTag");
        SeekBar seekBar = (SeekBar) slider.getView().findViewById(R.id.explorerSeekBar);
        LatLng before = map.getCameraPosition().target;
        // setProgress from code reports fromUser false to listeners, so onProgressChanged is
        // called directly with true, as a user drag would.
        seekBar.setProgress(seekBar.getMax() / 2);
        slider.onProgressChanged(seekBar, seekBar.getMax() / 2, true);
        host.advance(2000);
        assertFalse(((TextView) slider.getView().findViewById(R.id.explorerLegSummary)).getText().toString().isEmpty());
        // The camera target must differ from where it stood before the slider moved.
        assertFalse(before.equals(map.getCameraPosition().target));

        // the journeys drop-down switches to the second journey
        android.support.v7.widget.Toolbar bar = (android.support.v7.widget.Toolbar) activity.findViewById(R.id.mapactivity_top_toolbar);
        MenuItem item = bar.getMenu().findItem(R.id.mnuPlanJourneyAV);
        // The action view's main button opens a popup that lists the planned journeys.
        View button = MenuItemCompat.getActionView(item).findViewById(R.id.planjourneyactionprovider_mainButton);
        button.performClick();
        host.settle(1000);
        // The popup's content view is searched for its list, because the ListView may be nested
        // inside containers.
        ListView dropDown = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        dropDown.performItemClick(null, 1, 1);
        host.settle(1000);
        assertEquals(planner.getResponse().journeys.get(1), planner.getJourney());
        // The toast numbers journeys from 1, so choosing position 1 must show "2" out of the
        // response's journey count.
        assertEquals(activity.getString(R.string.displaying_journey_template, "2", String.valueOf(planner.getResponse().journeys.size())),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search returning the first ListView in pre-order, or null. A view that is not a
     * ViewGroup ends the loop without iterating.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((android.view.ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void routeOnMap() throws Exception {
        AppHost host = new AppHost();
        // With reuseOpen set, the route intent below is expected to reach the same map activity,
        // which is why activity is reused afterwards.
        host.reuseOpen = true;
        host.start(AppHost.launcherIntent());
        TransitMapActivity activity = (TransitMapActivity) host.foreground;
        GoogleMap map = map(activity);
        // The camera target is kept, so the test can check that Back restores it after the route
        // is closed.
        LatLng nearStops = map.getCameraPosition().target;

        // route 1 chosen from a search result: its two directions are offered, the first is drawn
        host.start(new Intent(activity, TransitMapActivity.class).setAction(activity.getString(R.string.intent_action_route_selected)).putExtra("RouteID", "R1"));
        android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(0);
        host.settle(3000);
        TransitSession session = MyApplication.instance.getDataSource();
        assertTrue(session.isRouteSource());
        Journey first = session.getRouteFinder().getJourney();
        ExpandableListView legs = (ExpandableListView) activity.findViewById(R.id.journeyListView);
        assertTrue(legs.getExpandableListAdapter().getGroupCount() > 0);
        // Drawing the route must put at least 11 markers on the map.
        assertTrue(map.getMarkers().size() >= 11);

        // with two directions the menu flips to the other one
        shadowOf(activity).clickMenuItem(R.id.mnuChangeRouteDirection);
        host.settle(3000);
        Journey other = session.getRouteFinder().getJourney();
        // The identity check requires the direction change to load a different Journey object.
        assertFalse(first == other);
        // The directions must mirror each other: the first leg's origin is the other direction's
        // final destination.
        assertEquals(first.legs.get(0).originPlacePointID, other.legs.get(other.legs.size() - 1).destinationPlacePointID);

        // Back returns to the stops near the map centre and the camera from before the route
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.advance(2000);
        assertFalse(activity.isFinishing());
        assertFalse(session.isRouteSource());
        assertEquals(nearStops, map.getCameraPosition().target);
    }
}
