/*
 * Exercises a place's detail screen and its live departures board, each test reaching it as a user
 * would. openStop stores a map camera position over a stop, launches the app, and taps the first
 * row of the near-stops list. boardRows reads every board row as a list of texts. The tests
 * compare those rows as sets, because group order follows the next departures and so depends on
 * the clock. The test server starts once per class, and each test begins with
 * AppHost.freshProcess.
 */
package com.lanraren.buschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.lanraren.buschecker.content.mapping.PlacePointMapper;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.markers.CameraPositionStore;
import com.lanraren.buschecker.ui.agency.PlacePointActions;
import com.lanraren.buschecker.ui.activity.PlacePointInfoActivity;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.ui.fragment.TransitStopFragment;
import com.lanraren.core.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs 13-16: a place's details and its live stop board, from a tap on the map screen's list. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {AppHost.RealTabHost.class, AppHost.RealTabSpec.class})
public class PlaceInfoJobsTest {

    // JUnit creates a new test instance for each test method, so each test gets its own host.
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void newProcess() throws Exception {
        AppHost.freshProcess();
    }

    /** Starts the app over the stop, then taps the stop's row in the near-stops list. */
    private PlacePointInfoActivity openStop(double latitude, double longitude) throws Exception {
        // The camera is saved before launch at zoom 16.5, so the stop at these coordinates is the
        // one expected first in the near-stops list.
        CameraPositionStore.saveLastMapPosition(RuntimeEnvironment.getApplication(),
                new CameraPosition(new LatLng(latitude, longitude), 16.5f, 0f, 0f));
        host.start(AppHost.launcherIntent());
        host.runStartedServices();
        ListView list = host.foreground.findViewById(R.id.listView);
        // Header views take the first positions of the list, so the first stop sits at the header
        // count; with one header that is position 1.
        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, list.getItemIdAtPosition(first));
        host.settle(5000);
        return (PlacePointInfoActivity) host.foreground;
    }

    private List<List<String>> boardRows() {
        ListView board = host.foreground.findViewById(R.id.listView);
        List<List<String>> rows = new ArrayList<>();
        // A board with no adapter yet yields no rows. Each row is built afresh with a null
        // convertView, so its texts can be read whether or not the row is on screen.
        for (int i = 0; board.getAdapter() != null && i < board.getAdapter().getCount(); i++) {
            rows.add(AppHost.texts(board.getAdapter().getView(i, null, board)));
        }
        return rows;
    }

    @Test
    public void tappedStopOpensItsBoardAndOffersPlanning() throws Exception {
        PlacePointInfoActivity activity = openStop(51.4545, -2.597);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TransitStopFragment);
        assertTrue(host.texts().contains("C1 - Centre Quay"));

        // The planning item opens a dialog whose three actions must all be shown for a stop.
        shadowOf(activity).clickMenuItem(R.id.mnuGetMeToFromHere);
        View options = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, options.findViewById(R.id.placepoint_info_button_route_maps).getVisibility());
        assertEquals(View.VISIBLE, options.findViewById(R.id.placepoint_info_button_plan_from_here).getVisibility());
        assertEquals(View.VISIBLE, options.findViewById(R.id.placepoint_info_button_plan_to_here).getVisibility());
    }

    @Test
    public void stopBoardShowsGroupsInTwelveHourClockAndRemembersFilter() throws Exception {
        // The system time format is set to 12-hour before the stop opens, so departure times are
        // expected with an am or pm part.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "12");
        openStop(51.4545, -2.597);
        // the groups come in the order of their next departures, which depends on the clock
        assertEquals(new HashSet<>(Arrays.asList("1", "72")),
                new HashSet<>(AppHost.texts(host.foreground.findViewById(R.id.groupButtonsLinearLayout))));
        Set<String> routes = new HashSet<>();
        boolean clockTimes = false;
        for (List<String> row : boardRows()) {
            // The first text of each row is taken as its route name.
            routes.add(row.get(0));
            // The |= keeps the flag set once any row shows an am or pm time.
            clockTimes |= row.contains("am") || row.contains("pm");
        }
        assertEquals(new HashSet<>(Arrays.asList("1", "72")), routes);
        assertTrue(clockTimes);

        ViewGroup buttons = host.foreground.findViewById(R.id.groupButtonsLinearLayout);
        // The second group button is pressed. Group order varies, so the test requires only that a
        // single route remains, not which one.
        buttons.getChildAt(1).performClick();
        host.settle(1000);
        Set<String> filtered = new HashSet<>();
        for (List<String> row : boardRows()) {
            filtered.add(row.get(0));
        }
        assertEquals(1, filtered.size());

        // Leaving the board and reopening the same stop checks that the chosen group filter is
        // remembered.
        host.back();
        ListView list = host.foreground.findViewById(R.id.listView);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        host.settle(5000);
        Set<String> reopened = new HashSet<>();
        for (List<String> row : boardRows()) {
            reopened.add(row.get(0));
        }
        assertEquals(filtered, reopened);

        ListView board = host.foreground.findViewById(R.id.listView);
        // Tapping a departure row ends the board with RESULT_OK.
        board.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(host.foreground).getResultCode());
        assertTrue(host.foreground.isFinishing());
    }

    @Test
    public void boardFailureShowsMessageAndRetries() throws Exception {
        openStop(51.4545, -2.597);
        TextView countdown = host.foreground.findViewById(R.id.refreshCountDownTextView);
        // A successful load shows the 30 second refresh countdown; the failing stop below must
        // show a retry countdown instead.
        assertEquals("Refreshing in 30 s", countdown.getText().toString());

        host.back();
        ListView list = host.foreground.findViewById(R.id.listView);
        // The stop's cursor row is mapped back into a PlacePoint, and its code is changed to one
        // the server does not know. The copy is then opened directly rather than through the list.
        PlacePoint gone = PlacePointMapper.readPlacePoint((Cursor) list.getItemAtPosition(list.getHeaderViewsCount()), null);
        gone.primaryCode = "BRS:1999";
        PlacePointActions.openPlaceInfo(host.foreground, gone);
        host.settle(5000);
        countdown = host.foreground.findViewById(R.id.refreshCountDownTextView);
        assertEquals("Retrying in 30 s", countdown.getText().toString());
        // The board shows the server's error text naming the unknown code.
        assertTrue(host.texts().toString(), host.texts().contains("Unknown stop BRS:1999"));
    }

    @Test
    public void messagesButtonOpensTheBoardsMessages() throws Exception {
        PlacePointInfoActivity activity = openStop(51.4495, -2.583);
        assertTrue(host.texts().toString(), host.texts().contains("TG - Temple Gate"));
        activity.findViewById(R.id.messagesActionButton).performClick();
        host.settle(3000);
        assertTrue(host.texts().toString(), host.texts().contains("Temple Gate stop TG has moved 50 m north during road works."));
    }

    @Test
    public void speakItemReadsTheFirstRows() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_key_access_show_accessibility_controls", true).putString("pref_key_access_speech_speed", "3").commit();
        PlacePointInfoActivity activity = openStop(51.4545, -2.597);
        shadowOf(activity).clickMenuItem(R.id.mnuSpeakArrivals);
        host.settle(1000);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test calls the engine's init listener with SUCCESS itself; the spoken list is read
        // only after that.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        host.settle(2000);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // Five utterances are expected, but only the first is checked for the "Route " prefix.
        assertEquals(5, spoken.size());
        assertTrue(spoken.get(0), spoken.get(0).startsWith("Route "));
    }
}
