/*
 * Runs the app once under Robolectric with native graphics and prints what its first screen holds,
 * asserting nothing. It starts the local transit server and saves a last camera position so the
 * map opens close in. It then launches from the launcher intent, runs the started services and
 * settles. After that it prints the foreground activity, its texts and the names of the map's
 * markers, and writes a screenshot. The finally block stops the server even when a step throws.
 */
package com.lanraren.buschecker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanraren.buschecker.markers.CameraPositionStore;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import transitapi.TransitApiServer;

/** The README's start: boots the app from the launcher intent and shows what the first screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        AppHost.startServer();
        try {
            // a returning user's start: the camera the previous session left over the city centre
            // (a first start fits the whole coverage area, too far out for stops)
            CameraPositionStore.saveLastMapPosition(RuntimeEnvironment.getApplication(),
                    new CameraPosition(new LatLng(51.4545, -2.597), 16.5f, 0f, 0f));
            final AppHost host = new AppHost();
            host.start(AppHost.launcherIntent());
            // Started services run before the wait, so the stop fetch they begin can fill the list
            // and markers that are printed below.
            host.runStartedServices();
            host.settle(3000);
            // foreground is whichever activity is in front once settling ends; the cast below
            // assumes it is the map activity.
            System.out.println("Foreground activity: " + host.foreground.getClass().getName());
            for (String text : host.texts()) {
                System.out.println("  " + text);
            }
            ((SupportMapFragment) ((TransitMapActivity) host.foreground).getSupportFragmentManager().findFragmentByTag("map"))
                    .getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            for (Marker marker : map.getMarkers()) {
                                // Each marker is turned back into its place point through the
                                // route overlays, given the foreground activity, and its nickname
                                // is printed if set, else its name.
                                System.out.println("  stop on the map: " + MyApplication.instance.getMapManagement()
                                        .getRouteOverlays().getPlacePoint(host.foreground, marker).getNicknameOrName());
                            }
                        }
                    });
            // The onMapReady printout happens during this wait, so the screenshot is written only
            // after it.
            host.settle(1000);
            host.screenshot("target/start-screen.png");
            System.out.println("Screenshot: target/start-screen.png");
        } finally {
            // Stopped here rather than after the screenshot, so a failed step never leaves the
            // server running.
            TransitApiServer.stop();
        }
    }
}
