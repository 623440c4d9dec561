/*
 * Checks in one pass that a launch from the launcher intent lands on the map activity and that the
 * local server's stops reach both the map and the list. The test saves a camera position over
 * Centre Quay on a fresh process, so the start opens close enough for stops. It then starts and
 * runs services. The map is captured through getMapAsync and its markers are named through the
 * route overlays. The first list row below the headers must be the nearest stop, and the zoom
 * advice must stay hidden.
 */
package com.lanraren.buschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanraren.buschecker.content.mapping.PlacePointMapper;
import com.lanraren.buschecker.markers.CameraPositionStore;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.List;

/** The app's start from the launcher: the map screen with the server's stops around the camera. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStartTest {

    @Test
    public void launcherReachesMapWithServerStops() throws Exception {
        AppHost.startServer();
        // The fresh process comes first and the camera is saved after it, ahead of the start that
        // reads that position.
        AppHost.freshProcess();
        // the camera a previous session left over Centre Quay (BRS:1001); a first start shows the whole city, zoomed out
        CameraPositionStore.saveLastMapPosition(RuntimeEnvironment.getApplication(),
                new CameraPosition(new LatLng(51.4545, -2.597), 16.5f, 0f, 0f));
        AppHost host = new AppHost();
        host.start(AppHost.launcherIntent());
        assertTrue(host.foreground instanceof TransitMapActivity);
        // Services run after the activity check, so the stop fetch they start has a result by the
        // time the map and list are read.
        host.runStartedServices();

        // The callback runs later, so the map is caught in this final list and read only after
        // settling; if it never ran, get(0) throws.
        final List<GoogleMap> map = new ArrayList<>();
        ((SupportMapFragment) ((TransitMapActivity) host.foreground).getSupportFragmentManager().findFragmentByTag("map"))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map.add(googleMap);
                    }
                });
        host.settle(2000);
        List<String> markerNames = new ArrayList<>();
        for (Marker marker : map.get(0).getMarkers()) {
            markerNames.add(MyApplication.instance.getMapManagement().getRouteOverlays()
                    .getPlacePoint(host.foreground, marker).getNicknameOrName());
        }
        assertTrue(markerNames.toString(), markerNames.contains("Centre Quay"));

        ListView list = host.foreground.findViewById(com.lanraren.core.R.id.listView);
        // Header views come before the cursor rows, so the header count is the position of the
        // first stop, the nearest one to the camera.
        Cursor nearest = (Cursor) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("Centre Quay", PlacePointMapper.readPlacePoint(nearest, null).getNicknameOrName());
        // At zoom 16.5 the advice to zoom in stays hidden, since stops are already shown.
        assertEquals(View.GONE, host.foreground.findViewById(com.lanraren.core.R.id.ZoomAdviceView).getVisibility());
    }
}
