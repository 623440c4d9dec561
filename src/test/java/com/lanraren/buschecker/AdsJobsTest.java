/*
 * Drives the app under Robolectric from a fresh process to check the advert paths. These cover
 * where the remove-ads offer appears, what the purchase screen does, how a recorded purchase
 * clears the ads, the house-ad rotation and what a tap on it opens, and the rules the interstitial
 * policy applies. Before each test, AppHost.freshProcess empties the app's singletons and a new
 * AppHost tracks the foreground activity, while the local transit server started once per class
 * answers the app's requests. Remote config is set by overwriting its defaults, and @After
 * restores the app's own defaults after each test.
 */
package com.lanraren.buschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanraren.advertising.house.FATHouseAdView;
import com.lanraren.android.productpurchase.ProductPurchaseFragment;
import com.lanraren.buschecker.ads.InterstitialPolicy;
import com.lanraren.buschecker.ads.InterstitialSettings;
import com.lanraren.buschecker.billing.BusCheckerProductPurchaseActivity;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.ui.agency.InterstitialAdController;
import com.lanraren.buschecker.ui.agency.PlacePointActions;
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

import java.lang.reflect.Field;
import java.util.Date;

/** The remove-ads purchase, banner and house ads, and interstitials, each from the app's start; the billing stand-in stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {AppHost.RealTabHost.class, AppHost.RealTabSpec.class})
public class AdsJobsTest {

    // Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000. It is used to backdate the
    // interstitial first-request date.
    private static final long DAY = 24L * 60 * 60 * 1000;
    private AppHost host;

    @BeforeClass
    public static void server() throws Exception {
        // This runs once for the class; startServer ignores a port already bound, so a server
        // started earlier is reused.
        AppHost.startServer();
    }

    @Before
    public void newProcess() throws Exception {
        // This must run before the application is created, which @LazyApplication(LazyLoad.ON)
        // delays until the application is first used.
        AppHost.freshProcess();
        host = new AppHost();
    }

    @After
    public void remoteDefaults() {
        // remoteConfig replaces the defaults, so the app's own set is put back to keep a test's
        // value from carrying into the next.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.fbrc_defaults);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A value as a remote config fetch would bring it. */
    static void remoteConfig(String key, String value) {
        // The value is passed as a string, such as "true".
        FirebaseRemoteConfig.getInstance().setDefaults(java.util.Collections.<String, Object>singletonMap(key, value));
    }

    /** The app started with the defaults (ads off); then remote config turns ads on and the map opens again. */
    private Activity mapWithAds() throws Exception {
        // The first start runs with ads off. Only the second start of TransitMapActivity comes
        // after the flag is set.
        host.start(AppHost.launcherIntent());
        remoteConfig("adSettingsAdsEnabledByDefault", "true");
        return host.start(new Intent(app(), TransitMapActivity.class));
    }

    private Activity openBoard(Activity map) throws Exception {
        // hasStopBoard is set because the tests then use the board's ad container, stop fragment,
        // list and countdown.
        TransitStop stop = new TransitStop("BRS:1001", "Centre Quay", new LatLng(51.4545, -2.597), null);
        stop.hasStopBoard = true;
        PlacePointActions.openPlaceInfo(map, stop);
        // settle opens each activity the app starts and makes it the foreground, so the board is
        // returned.
        host.settle(8000);
        return host.foreground;
    }

    private static boolean drawerOffersRemoveAds(Activity map) {
        return ((NavigationView) map.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.navdrawer_premium_upgrade).isVisible();
    }

    private static boolean overflowOffersRemoveAds(Activity map) {
        return ((android.support.v7.widget.Toolbar) map.findViewById(R.id.mapactivity_top_toolbar)).getMenu().findItem(R.id.mnuRemoveAds).isVisible();
    }

    private boolean settingsOfferRemoveAds(Activity map) throws Exception {
        ((NavigationView) map.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navdrawer_settings, 0);
        host.settle(5000);
        PreferenceFragment settings = (PreferenceFragment) host.foreground.getFragmentManager().findFragmentById(R.id.settings_activity_content_frame);
        // A remove_ads preference present in the settings screen counts as the offer; the screen
        // is finished so the map is in front for the next check.
        boolean offered = settings.findPreference("remove_ads") != null;
        host.foreground.finish();
        return offered;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void removeAdsIsOfferedWhileAdsShowAndBuyingStaysUnpaid() throws Exception {
        // This is a launch with the defaults, where ads are off, so none of the three places may
        // offer remove-ads.
        Activity map = host.start(AppHost.launcherIntent());
        assertFalse(drawerOffersRemoveAds(map));
        assertFalse(overflowOffersRemoveAds(map));
        assertFalse(settingsOfferRemoveAds(map));

        remoteConfig("adSettingsAdsEnabledByDefault", "true");
        map = host.start(new Intent(app(), TransitMapActivity.class));
        assertTrue(drawerOffersRemoveAds(map));
        assertTrue(overflowOffersRemoveAds(map));
        assertTrue(settingsOfferRemoveAds(map));
        assertTrue("the restore at start found no purchase", app().getSharedPreferences("IABCache", 0).getAll().isEmpty());

        // The overflow item leads to the purchase screen, which carries the remove-ads product id
        // in its intent.
        shadowOf(map).clickMenuItem(R.id.mnuRemoveAds);
        host.settle(5000);
        Activity purchase = host.foreground;
        assertTrue(purchase instanceof BusCheckerProductPurchaseActivity);
        assertEquals(MyApplication.instance.getRemoveAdsProductID(), purchase.getIntent().getStringExtra(ProductPurchaseFragment.productIdKey));
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.product_purchase_imageContainer).getVisibility());
        // the store stand-in lists no product: the screen closes as unavailable
        assertTrue(purchase.isFinishing());
        assertEquals(BusCheckerProductPurchaseActivity.resultDone, shadowOf(purchase).getResultCode());

        // Buy is clicked on the screen that is already finishing. Its result becomes
        // resultRestored, yet ads stay on and the map banner keeps its one child, so no purchase
        // took effect.
        purchase.findViewById(R.id.productpuchase_btnBuy).performClick();
        host.settle(3000);
        assertEquals(BusCheckerProductPurchaseActivity.resultRestored, shadowOf(purchase).getResultCode());
        assertTrue(MyApplication.instance.getShouldShowAdverts());
        assertEquals(1, ((ViewGroup) map.findViewById(R.id.adDisplayFragment_Maps)).getChildCount());
    }

    /** A purchase set by the test, recorded and announced as BillingManager does after a completed one. */
    @Test
    public void aRecordedPurchaseRemovesTheAdsAndTheOffers() throws Exception {
        Activity map = mapWithAds();
        String sku = MyApplication.instance.getRemoveAdsProductID();
        // commit writes synchronously, so the flag is stored before onPurchased is called.
        app().getSharedPreferences("IABCache", 0).edit().putBoolean("purchased_" + sku, true).commit();
        ((com.lanraren.android.billing.PurchaseListener) map).onPurchased(sku);
        host.settle(2000);

        // The map banner container has no children left, and a fresh map start no longer offers
        // remove-ads in the drawer.
        assertEquals(0, ((ViewGroup) map.findViewById(R.id.adDisplayFragment_Maps)).getChildCount());
        assertFalse(drawerOffersRemoveAds(host.start(new Intent(app(), TransitMapActivity.class))));
    }

    @Test
    public void whereAdMobFailsTheHouseAdRotatesAndATapOpensThePurchase() throws Exception {
        Activity map = host.start(AppHost.launcherIntent());
        // With ads off the banner container is empty; this is the baseline for the rotation below.
        assertEquals(0, ((ViewGroup) map.findViewById(R.id.adDisplayFragment_Maps)).getChildCount());

        remoteConfig("adSettingsAdsEnabledByDefault", "true");
        map = host.start(new Intent(app(), TransitMapActivity.class));
        // advance moves the main looper clock. After 1 s the first house-ad text shows, and after
        // a further 8 s the second has replaced it.
        host.advance(1000);
        assertTrue(host.texts().contains("Tired of adverts?"));
        host.advance(8000);
        assertTrue(host.texts().contains("Tap here"));
        assertFalse(host.texts().contains("Tired of adverts?"));

        // The house ad sits somewhere under the container, so it is found by search before
        // clicking.
        findHouseAd(map.findViewById(R.id.adDisplayFragment_Maps)).performClick();
        host.settle(3000);
        assertTrue(host.foreground instanceof BusCheckerProductPurchaseActivity);
        assertEquals(MyApplication.instance.getRemoveAdsProductID(), host.foreground.getIntent().getStringExtra(ProductPurchaseFragment.productIdKey));

        // The same holds on the stop board, whose ad container is adDisplayFragment rather than
        // the map's adDisplayFragment_Maps.
        Activity place = openBoard(map);
        host.advance(1000);
        assertTrue(host.texts().contains("Tired of adverts?"));
        findHouseAd(place.findViewById(R.id.adDisplayFragment)).performClick();
        host.settle(3000);
        assertTrue(host.foreground instanceof BusCheckerProductPurchaseActivity);
    }

    private static View findHouseAd(View view) {
        if (view instanceof FATHouseAdView) return view;
        // The search is depth first and returns the first FATHouseAdView found. The instanceof
        // test in the loop condition ends the loop at once for views that have no children, which
        // then yield null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findHouseAd(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theBoardRequestsAnInterstitialWhichFailsAndStaysUsable() throws Exception {
        Activity map = mapWithAds();
        // This backdates the first request by 15 days and sets 4 requests. Both pass the 14-day
        // wait and 3 ignored requests used in the last test, so those rules do not hold the
        // board's request back.
        policyPrefs().edit().putLong("TRANSITVIEW_INTERSTITIAL_CONFIG_IFirstEverRequestDate", System.currentTimeMillis() - 15 * DAY)
                .putInt("TRANSITVIEW_INTERSTITIAL_CONFIG_IRequests", 4).commit();

        Activity board = openBoard(map);
        Object stopFragment = ((FragmentActivity) board).getSupportFragmentManager().findFragmentById(R.id.container);
        // interstitialManager, interstitialAd, loading and displayed are private, so they are read
        // through field().
        InterstitialAdController interstitials = field(stopFragment, "interstitialManager");
        assertNotNull("an interstitial was requested", field(interstitials, "interstitialAd"));
        // A non-null interstitialAd with loading and displayed both false is read as a request
        // that was made and did not show.
        assertFalse((Boolean) field(interstitials, "loading"));
        assertFalse((Boolean) field(interstitials, "displayed"));

        // Rows in the list and the countdown after 5 s show that the board still works after the
        // interstitial failed.
        assertTrue(((android.widget.ListView) board.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        host.advance(5000);
        // toString joins the texts, so contains matches part of one text, whereas texts().contains
        // needs a whole text.
        assertTrue("the board's countdown runs on", host.texts().toString().contains("Refreshing in 2"));
    }

    private static SharedPreferences policyPrefs() {
        // The file name carries the same prefix the policy settings use, so the test and the app
        // share one prefs file.
        return app().getSharedPreferences("InterstitialConfig_TRANSITVIEW_INTERSTITIAL_CONFIG", 0);
    }

    @Test
    public void interstitialsNeedAdsAndTheBoardsPermissionThenWaitSkipCapAndDelay() throws Exception {
        host.start(AppHost.launcherIntent());
        // Ads are still off here, with the board's permission given. The second call below has ads
        // on but the permission withheld.
        new InterstitialAdController().maybeShowInterstitial(app(), true);
        remoteConfig("adSettingsAdsEnabledByDefault", "true");
        new InterstitialAdController().maybeShowInterstitial(app(), false);
        // An empty prefs file shows that neither call reached the policy, which would have written
        // its counters there.
        assertTrue("with ads off or the board's permission missing the policy is not asked", policyPrefs().getAll().isEmpty());

        // This policy is built by the test with the app's prefix, so it reads and writes the prefs
        // that policyPrefs returns.
        InterstitialSettings settings = new InterstitialSettings();
        settings.setPrefix("TRANSITVIEW_INTERSTITIAL_CONFIG");
        settings.setDaysBeforeShowing(14);
        settings.setMaxIgnoredRequests(3);
        InterstitialPolicy policy = new InterstitialPolicy(settings);
        // Two calls in a row: the first is reported as the first ever launch, and the second falls
        // inside the 14-day wait.
        assertEquals("Not showing interstitial - first ever launch.", policy.evaluate().reason);
        assertEquals("Not showing interstitial - less than X days since launch.", policy.evaluate().reason);

        // The first request is backdated 14 days and one minute, just past the wait. The call then
        // counts as request 1 of the 3 ignored, as IRequests shows.
        policyPrefs().edit().putLong("TRANSITVIEW_INTERSTITIAL_CONFIG_IFirstEverRequestDate", System.currentTimeMillis() - 14 * DAY - 60000).commit();
        assertEquals("Not showing interstitial - ignoring the first valid X requests.", policy.evaluate().reason);
        assertEquals(1, policyPrefs().getInt("TRANSITVIEW_INTERSTITIAL_CONFIG_IRequests", 0));
        // Setting IRequests to 4 puts the count past the 3 ignored requests, so the next call
        // shows.
        policyPrefs().edit().putInt("TRANSITVIEW_INTERSTITIAL_CONFIG_IRequests", 4).commit();
        InterstitialPolicy.ShowDecision shown = policy.evaluate();
        assertTrue(shown.show);
        long delay = shown.cappedUntil.getTime() - System.currentTimeMillis();
        // The showing is due about 6 s ahead. The range (5000, 6000] allows for the time between
        // evaluate and this line.
        assertTrue("shown after the 6 s delay, not " + delay, delay > 5000 && delay <= 6000);

        policy.startCap();
        assertEquals("Not showing interstitial - capping at maximum one per X minutes.", policy.evaluate().reason);
        // startCap stored a cap end about 12 minutes ahead; the check allows 11 to 12 minutes for
        // elapsed time.
        long cap = policyPrefs().getLong("TRANSITVIEW_INTERSTITIAL_CONFIG_ICappedUntilDate", 0) - System.currentTimeMillis();
        assertTrue("capped for 12 min, not " + cap, cap > 11 * 60000 && cap <= 12 * 60000);
        // Moving the cap end 1 ms into the past ends the cap, and with IRequests still past the
        // limit the next call shows.
        policyPrefs().edit().putLong("TRANSITVIEW_INTERSTITIAL_CONFIG_ICappedUntilDate", new Date().getTime() - 1).commit();
        assertTrue(policy.evaluate().show);
    }
}
