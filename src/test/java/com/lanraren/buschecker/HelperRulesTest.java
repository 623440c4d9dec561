/*
 * Tests rules of the shared helpers that the app's jobs rely on: mediated ad choice, point-in-area
 * checks on GeoJSON, a waitable latch, colour parsing, whole-file replacement, and stop alerts
 * cached with an expiry. Tests that need the app get a fresh process and a new host. The ad test
 * starts from the launcher, turns ads on through remote config and opens place screens from the
 * map. Remote config defaults are reset after every test, so values set by one test do not reach
 * the next. The tab host shadows apply to the whole class.
 */
package com.lanraren.buschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.GsonBuilder;
import com.lanraren.advertising.MediatedAdFragment;
import com.lanraren.advertising.data.FATAdBundle;
import com.lanraren.advertising.data.FATAdDefinition;
import com.lanraren.advertising.data.FATAdMobAdDefinition;
import com.lanraren.advertising.ui.FATAdMobAdContainer;
import com.lanraren.advertising.ui.FATInternalAdContainer;
import com.lanraren.android.util.common.ColorParser;
import com.lanraren.android.util.concurrent.Latch;
import com.lanraren.android.util.json.AdDefinitionTypeAdapter;
import com.lanraren.buschecker.config.RemoteSettingsManager;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.ui.agency.PlacePointActions;
import com.lanraren.mapping.GeoJsonHelper;
import com.lanraren.mapping.GeofenceEntry;
import com.lanraren.mapping.StopAlertCache;
import com.lanraren.resources.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The rules of the helper classes in com.lanraren.android, .advertising and .mapping that jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {AppHost.RealTabHost.class, AppHost.RealTabSpec.class})
public class HelperRulesTest {

    private AppHost host;

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void newProcess() throws Exception {
        AppHost.freshProcess();
        host = new AppHost();
    }

    @After
    public void remoteDefaults() {
        // Setting the defaults again after each test undoes the values the ad tests put into
        // remote config.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.fbrc_defaults);
    }

    /** The place screen of a stop, opened from the map once remote config has turned ads on. */
    private Activity placeWithAds() throws Exception {
        host.start(AppHost.launcherIntent());
        // Ads are turned on between the launcher start and the map start, so the place screen
        // opened below is built with them on.
        AdsJobsTest.remoteConfig("adSettingsAdsEnabledByDefault", "true");
        Activity map = host.start(new Intent(RuntimeEnvironment.getApplication(), TransitMapActivity.class));
        TransitStop stop = new TransitStop("BRS:1001", "Centre Quay", new LatLng(51.4545, -2.597), null);
        // The stop is marked as having a stop board; openPlaceInfo is called from the map, and
        // after settling the foreground is the place screen.
        stop.hasStopBoard = true;
        PlacePointActions.openPlaceInfo(map, stop);
        host.settle(8000);
        return host.foreground;
    }

    private static View adShown(Activity activity) {
        // The advert view is the first child of the first child of the ad slot; the call throws if
        // either level is not there yet.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.adDisplayFragment)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void mediatedAdsTryTheHighestPricePointFirstAndHideTheSlotWhenAllFail() throws Exception {
        Activity place = placeWithAds();
        assertTrue("AdMob's price point 2 beats the house ad's 1", adShown(place) instanceof FATAdMobAdContainer);

        // Raising the house ad's priority to 3 puts it above AdMob's 2, so the next place screen
        // shows the internal container.
        AdsJobsTest.remoteConfig("adSettings_priority_TRANSITVIEW_REMOVEADS", "3");
        place = placeWithAdsAgain();
        assertTrue(adShown(place) instanceof FATInternalAdContainer);

        FATAdBundle onlyAdMob = new FATAdBundle();
        // A bundle with a single AdMob advert, so once it fails there is no other advert to try.
        onlyAdMob.addAdvert(new FATAdMobAdDefinition(2, "TRANSITVIEW_ADMOB", ""));
        MediatedAdFragment fragment = new MediatedAdFragment();
        Bundle args = new Bundle();
        // The bundle goes into the fragment's arguments as JSON, written with the type adapter
        // registered for the advert definition type.
        args.putString(MediatedAdFragment.AD_BUNDLE_KEY, new GsonBuilder().registerTypeAdapter(FATAdDefinition.class, new AdDefinitionTypeAdapter()).create().toJson(onlyAdMob));
        fragment.setArguments(args);
        ((FragmentActivity) place).getSupportFragmentManager().beginTransaction().replace(R.id.adDisplayFragment, fragment).commitNow();
        assertEquals(View.VISIBLE, place.findViewById(R.id.adDisplayFragment).getVisibility());
        // After 1000 ms of advanced time the single advert has had its chance to fail.
        host.advance(1000);
        assertEquals("no advert left: the place screen hides its slot", View.GONE, place.findViewById(R.id.adDisplayFragment).getVisibility());
    }

    private Activity placeWithAdsAgain() throws Exception {
        TransitStop stop = new TransitStop("BRS:1002", "Broad Street", new LatLng(51.4557, -2.5935), null);
        stop.hasStopBoard = true;
        // This place is opened from the current place screen rather than the map, using a second
        // stop with a stop board.
        PlacePointActions.openPlaceInfo(host.foreground, stop);
        host.settle(8000);
        return host.foreground;
    }

    @Test
    public void pointInAreaCountsOuterRingsOfEveryPolygonButNotTheirHoles() throws Exception {
        host.start(AppHost.launcherIntent());
        FeatureCollection coverage = RemoteSettingsManager.getInstance().getSettings2().getCoverageAreas();
        // The configured coverage holds the city-centre point and not the far point at 51.5074,
        // -0.1278.
        assertTrue(GeoJsonHelper.containsPoint(coverage, new LatLng(51.4545, -2.597)));
        assertFalse(GeoJsonHelper.containsPoint(coverage, new LatLng(51.5074, -0.1278)));

        // One MultiPolygon holds a 0..10 square with a hole from 4 to 6 and a triangle with
        // corners at 20 and 30. GeoJSON positions are longitude first, so LatLng(22, 25) is x 25,
        // y 22, inside the triangle, while (15, 15) lies between the two shapes.
        FeatureCollection areas = (FeatureCollection) GeoJSON.parse("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":{},"
                + "\"geometry\":{\"type\":\"MultiPolygon\",\"coordinates\":["
                + "[[[0,0],[10,0],[10,10],[0,10],[0,0]],[[4,4],[6,4],[6,6],[4,6],[4,4]]],"
                + "[[[20,20],[30,20],[25,30],[20,20]]]]}}]}");
        assertTrue(GeoJsonHelper.containsPoint(areas, new LatLng(2, 2)));
        assertFalse("in the hole", GeoJsonHelper.containsPoint(areas, new LatLng(5, 5)));
        assertTrue("in the second polygon", GeoJsonHelper.containsPoint(areas, new LatLng(22, 25)));
        assertFalse(GeoJsonHelper.containsPoint(areas, new LatLng(15, 15)));
        // An empty collection contains no point.
        assertFalse(GeoJsonHelper.containsPoint(new FeatureCollection(), new LatLng(2, 2)));

        LatLngBounds bounds = GeoJsonHelper.getBounds(areas);
        // Bounds span the rings of both polygons: the lowest corner is 0, 0, and the highest is
        // 30, 30, from the triangle's top at latitude 30 and its corner at longitude 30.
        assertEquals(new LatLng(0, 0), bounds.southwest);
        assertEquals(new LatLng(30, 30), bounds.northeast);
        // With no features there are no bounds, so the result is null.
        assertNull(GeoJsonHelper.getBounds(new FeatureCollection()));
    }

    @Test
    public void latchWaitsUntilReleasedOrTheTimeoutAndStaysOpen() throws Exception {
        // new Latch(false) starts closed, so await(200) returns false, and only after the full 200
        // ms.
        Latch latch = new Latch(false);
        long start = System.currentTimeMillis();
        assertFalse(latch.await(200));
        assertTrue(System.currentTimeMillis() - start >= 200);

        // release runs on another thread while await blocks, and await returns true well within
        // 5000 ms.
        new Thread(latch::release).start();
        assertTrue(latch.await(5000));
        start = System.currentTimeMillis();
        assertTrue("once released, it stays open", latch.await(5000));
        assertTrue(System.currentTimeMillis() - start < 1000);
        // A latch made open returns true even with a zero timeout.
        assertTrue(new Latch(true).await(0));
    }

    @Test
    public void coloursReadWithOrWithoutHashAndAlphaElseNull() {
        // A leading hash, surrounding spaces and the 8-digit alpha form all parse; the result is a
        // boxed Integer, or null for empty or non-hex text.
        assertEquals(Integer.valueOf(Color.RED), ColorParser.parseColor("#FF0000"));
        assertEquals(Integer.valueOf(Color.GREEN), ColorParser.parseColor(" 00FF00 "));
        assertEquals(Integer.valueOf(0x80FF0000), ColorParser.parseColor("#80FF0000"));
        assertNull(ColorParser.parseColor(""));
        assertNull(ColorParser.parseColor("red-ish"));
    }

    @Test
    public void filesAreReplacedWholeAndAMissingOneReadsNull() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // A file that has never been written reads as null, not as an empty string.
        assertNull(ColorParser.readFile(context, "previous_searches.json"));
        assertTrue(ColorParser.writeFile(context, "previous_searches.json", "[\"a long first text\"]"));
        // The second, shorter write replaces the file whole: no tail of the longer first text is
        // left behind.
        assertTrue(ColorParser.writeFile(context, "previous_searches.json", "[\"b\"]"));
        assertEquals("[\"b\"]", ColorParser.readFile(context, "previous_searches.json"));
    }

    @Test
    public void stopAlertsKeepTheirExpiryThroughTheCacheAndExpiredOnesGo() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        StopAlertCache cache = new StopAlertCache(context, "rules");
        // The sixth argument is the lifetime in ms, as the checks below show: 500 expires after
        // half a second, -1 never expires and 0 is gone at once.
        cache.addAlert(new GeofenceEntry("BRS:1001", "Centre Quay", 51.4545, -2.597, 100f, 500L, 1));
        cache.addAlert(new GeofenceEntry("BRS:1002", "Broad Street", 51.4557, -2.5935, 100f, -1, 1));
        cache.addAlert(new GeofenceEntry("BRS:1003", "Old Market", 51.456, -2.58, 100f, 0, 1));

        // A second cache with the same name reads what the first one stored, so alerts outlive the
        // instance that added them.
        StopAlertCache read = new StopAlertCache(context, "rules");
        assertTrue(read.hasAlert("BRS:1001"));
        assertFalse(read.hasAlert("BRS:1003"));
        // Sleeping 600 ms passes the 500 ms lifetime; a new cache then reads the alerts again from
        // storage.
        Thread.sleep(600);
        read = new StopAlertCache(context, "rules");
        assertFalse("its expiry time was kept, not its duration", read.hasAlert("BRS:1001"));
        assertTrue("never expires", read.hasAlert("BRS:1002"));
    }
}
