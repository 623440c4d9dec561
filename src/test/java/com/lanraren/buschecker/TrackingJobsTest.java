/*
 * Tests the stop alert and live journey tracking flows under Robolectric, with the local transit
 * API server started once for the class. Locations are fed in by locate, which pushes a position
 * through the shadow LocationManager, and settle calls after each one let the app handle it.
 * stopAlert arms an alert from a stop's board and moves into it to raise the notification. It then
 * clears alerts by tapping the notification, by the menu toggle and from Settings. liveTracking
 * starts tracking a journey reached through PlannerJobsTest.planned and steps through on-path,
 * off-path and arrival positions.
 */
package com.lanraren.buschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import android.content.pm.PackageManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.lanraren.buschecker.datamodel.v2.Journey;
import com.lanraren.buschecker.datamodel.v2.journeytracking.JourneyTracker;
import org.robolectric.shadows.ShadowTextToSpeech;
import java.util.List;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.ui.activity.SettingsActivity;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.lanraren.buschecker.content.TransitDataContract;
import com.lanraren.buschecker.content.mapping.PlacePointMapper;
import com.lanraren.buschecker.storage2.AlertTone;
import com.lanraren.buschecker.markers.CameraPositionStore;
import com.lanraren.buschecker.storage2.StopAlerts;
import com.lanraren.buschecker.ui.activity.PlacePointInfoActivity;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.ui.agency.PlacePointActions;
import com.lanraren.resources.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Live journey tracking and stop alerts, from the app's start with locations from LocationManager. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /**
     * Builds a GPS location with 10 m accuracy, stamped with the current wall time and elapsed
     * realtime, then has the shadow LocationManager deliver it to its registered listeners.
     */
    private static void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @Test
    public void stopAlert() throws Exception {
        // Location permission is granted before the start so the app can receive the positions
        // sent by locate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // commit stores the alert distance of 300 and tone 2 synchronously, before the app starts.
        MyApplication.instance.getPreferences().edit().putString("stop_alert_distance", "300").putString("stop_alert_tone", "2").commit();
        CameraPositionStore.saveLastMapPosition(RuntimeEnvironment.getApplication(), new CameraPosition(new LatLng(51.4495, -2.583), 16f, 0f, 0f));
        AppHost host = new AppHost();
        host.reuseOpen = true;
        host.start(AppHost.launcherIntent());
        host.runStartedServices();
        TransitMapActivity map = (TransitMapActivity) host.foreground;
        // The first position is away from the later trigger position at 51.4497, -2.5831.
        locate(51.46, -2.60);
        host.settle(1000);

        // the alert item on Temple Gate's board registers a fence of the set radius
        Cursor row = map.getContentResolver().query(TransitDataContract.Stop.CONTENT_URI, null, "primaryCode = ?", new String[] {"BRS:1013"}, null);
        assertTrue(row.moveToFirst());
        PlacePoint stop = PlacePointMapper.readPlacePoint(row, null);
        row.close();
        PlacePointActions.openPlaceInfo(map, stop);
        host.settle(3000);
        PlacePointInfoActivity board = (PlacePointInfoActivity) host.foreground;
        shadowOf(board).clickMenuItem(R.id.mnuStopAlert);
        host.settle(2000);
        // There is one stored alert, and its radius of 300 matches the stop_alert_distance value
        // set above.
        assertEquals(1, StopAlerts.getInstance().getStoredAlerts().size());
        assertEquals(300f, StopAlerts.getInstance().getStoredAlerts().get(0).getRadius(), 0.1f);

        // reaching the stop fires the fence: the notification names the stop and plays the chosen tone
        locate(51.4497, -2.5831);
        host.settle(2000);
        // Exactly one notification must exist, titled with the stop's name; the sound is read from
        // its notification channel and must equal the URI for tone 2.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Temple Gate", shadowOf(notification).getContentTitle().toString());
        assertEquals(AlertTone.getInstance().getToneUri("2"), manager.getNotificationChannel(notification.getChannelId()).getSound());

        // tapping it opens the map, which removes the alert
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification's saved intent is delivered through the host, and the foreground is
        // still the same map instance, which has cleared the stored alert.
        host.start(open);
        assertTrue(host.foreground == map);
        assertEquals(0, StopAlerts.getInstance().getStoredAlerts().size());

        // the item sets and removes the alert by hand; Settings removes them all
        PlacePointActions.openPlaceInfo(map, stop);
        host.settle(3000);
        board = (PlacePointInfoActivity) host.foreground;
        // The same menu item toggles, so three clicks give counts of 1, 0 and 1.
        shadowOf(board).clickMenuItem(R.id.mnuStopAlert);
        host.settle(2000);
        assertEquals(1, StopAlerts.getInstance().getStoredAlerts().size());
        shadowOf(board).clickMenuItem(R.id.mnuStopAlert);
        host.settle(2000);
        assertEquals(0, StopAlerts.getInstance().getStoredAlerts().size());
        shadowOf(board).clickMenuItem(R.id.mnuStopAlert);
        host.settle(2000);
        assertEquals(1, StopAlerts.getInstance().getStoredAlerts().size());
        host.start(new Intent(map, SettingsActivity.class));
        // The settings fragment is found by its container id, and the remove-all preference's
        // click listener is called directly.
        PreferenceFragment settings = (PreferenceFragment) host.foreground.getFragmentManager().findFragmentById(R.id.settings_activity_content_frame);
        Preference removeAll = settings.findPreference("stop_alert_remove_all");
        removeAll.getOnPreferenceClickListener().onPreferenceClick(removeAll);
        host.settle(2000);
        assertEquals(0, StopAlerts.getInstance().getStoredAlerts().size());
    }

    @Test
    public void liveTracking() throws Exception {
        // Spoken tracking alerts are switched on, and the default locale is marked available for
        // text to speech, so the arrival message can be found in the spoken text list.
        MyApplication.instance.getPreferences().edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_key_access_speak_tracking_alerts), true).commit();
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.getDefault());
        // Reuses the planning flow from PlannerJobsTest; clicking position 1 of the journey list
        // leads to the map for that journey.
        AppHost host = PlannerJobsTest.planned();
        ((ListView) host.foreground.findViewById(R.id.journeyListView)).performItemClick(null, 1, 1);
        host.settle(5000);
        TransitMapActivity map = (TransitMapActivity) host.foreground;
        Journey journey = MyApplication.instance.getDataSource().getJourneyPlanner().getJourney();
        // Permission is denied before tracking starts, so the start button has to request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Track journey opens the popup; its start asks for the location permission first
        Toolbar bar = (Toolbar) map.findViewById(R.id.mapactivity_top_toolbar);
        // The toolbar's Track journey item is an action view; its main button opens the popup
        // window read below.
        MenuItemCompat.getActionView(bar.getMenu().findItem(R.id.mnuTrackJourney)).findViewById(R.id.trackjourneyactionprovider_mainButton).performClick();
        host.settle(1000);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.trackjourney_menu_dropdown_button_startpause).performClick();
        host.settle(1000);
        // The request must carry code 1, and no tracker may exist while permission is missing.
        assertEquals(1, shadowOf(map).getLastRequestedPermission().requestCode);
        assertEquals(null, MyApplication.instance.getDataSource().getJourneyTracker());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With permission granted, the result is handed to the activity directly with the same
        // code 1, after which a tracker exists and is tracking.
        map.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        host.settle(1000);
        JourneyTracker tracker = MyApplication.instance.getDataSource().getJourneyTracker();
        assertTrue(tracker.isTracking);

        // on the path, off it, then at the end
        List<LatLng> path = journey.legs.get(1).getPath().getCoordinates();
        // Takes the middle point of the second leg's path at index size/2, for example index 4 of
        // 9 points, as a position on the journey.
        LatLng on = path.get(path.size() / 2);
        locate(on.latitude, on.longitude);
        host.settle(1000);
        assertEquals(JourneyTracker.JourneyTrackerStatuses.JourneyTrackerStatusOnJourney, tracker.mTrackerStatus);
        TextView status = (TextView) popup.findViewById(R.id.trackjourney_menu_dropdown_textview_progress);
        TextView toEnd = (TextView) popup.findViewById(R.id.trackjourney_menu_dropdown_textview_distancetojourneyend);
        // The popup's progress text mirrors the tracker's status string, and the distance to the
        // end is filled in.
        assertEquals(tracker.getTrackerStatusAsString(), status.getText().toString());
        assertFalse(toEnd.getText().toString().isEmpty());
        assertTrue(tracker.nextStopCall != null);

        // Moves the host clock on by 30000 before the next position; the same is done before the
        // arrival position.
        host.advance(30000);
        // A position at 51.40, -2.70 is expected to be off the journey.
        locate(51.40, -2.70);
        host.settle(1000);
        assertEquals(JourneyTracker.JourneyTrackerStatuses.JourneyTrackerStatusOffJourney, tracker.mTrackerStatus);

        List<LatLng> last = journey.legs.get(journey.legs.size() - 1).getPath().getCoordinates();
        // The last point of the last leg's path is the journey's end; reaching it must set the
        // arrived status and speak the arrival template formatted with Fishponds.
        LatLng end = last.get(last.size() - 1);
        host.advance(30000);
        locate(end.latitude, end.longitude);
        host.settle(1000);
        assertEquals(JourneyTracker.JourneyTrackerStatuses.JourneyTrackerStatusArrived, tracker.mTrackerStatus);
        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        assertTrue(spoken.toString(), spoken.contains(map.getString(R.string.tracking_arrived_at_template, "Fishponds")));

        // Cancel ends the tracking
        shadowOf(map).clickMenuItem(R.id.mnuCancel);
        host.settle(1000);
        assertEquals(null, MyApplication.instance.getDataSource().getJourneyTracker());
    }
}
