/*
 * Runs the main transit map screen: a Google map with a companion list that works in either a
 * nearby-stops mode or a planned-journey mode. Two MapController implementations hold the
 * mode-specific work. onSourceChanged picks one from the shared data source, calls onHide on the
 * old one and onShow on the new one, and camera events, marker taps, info windows and location
 * fixes are all forwarded to whichever is active. Lifecycle callbacks pair every registration with
 * its removal. onResume registers listeners and starts fused location updates once the Google API
 * client is connected, and onPause undoes both and saves the camera. Search, the navigation
 * drawer, the action-bar journey providers, ads, system alerts and the results of launched
 * activities are coordinated here too, and several steps are deferred with Handler posts until the
 * options menu or the layout exists.
 */
package com.lanraren.buschecker.ui.activity;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cocoahero.android.geojson.FeatureCollection;
import com.lanraren.advertising.FATMediatedAdsDisplayViewListener;
import com.lanraren.advertising.MediatedAdFragment;
import com.lanraren.advertising.data.FATAdBundle;
import com.lanraren.advertising.data.FATAdDefinition;
import com.lanraren.advertising.data.FATAdRequestUserInfo;
import com.lanraren.advertising.data.FATInternalAdDefinition;
import com.lanraren.advertising.house.FATHouseAdDefinition;
import com.lanraren.android.billing.BillingManager;
import com.lanraren.android.billing.PurchaseListener;
import com.lanraren.android.productpurchase.ProductPurchaseFragment;
import com.lanraren.android.util.display.UnitConverter;
import com.lanraren.android.util.json.AdDefinitionTypeAdapter;
import com.lanraren.android.common.util.TextFormatter;
import com.lanraren.android.common.util.TypeUtils;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.android.util.system.LocationSettings;
import com.lanraren.buschecker.BCAppWidgetProvider;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.ads.AdDefinitions;
import com.lanraren.buschecker.billing.BusCheckerProductPurchaseActivity;
import com.lanraren.buschecker.config.RemoteSettingsManager;
import com.lanraren.buschecker.content.TransitDataContract;
import com.lanraren.buschecker.content.mapping.PlacePointMapper;
import com.lanraren.buschecker.datamodel.v2.DirectionsResponse;
import com.lanraren.buschecker.datamodel.v2.Journey;
import com.lanraren.buschecker.datamodel.v2.JourneyLeg;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.ProjectedLatLng;
import com.lanraren.buschecker.datamodel.v2.SystemAlert;
import com.lanraren.buschecker.datamodel.v2.TransitJourneyLeg;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.TransitStopScheduledCall;
import com.lanraren.buschecker.datamodel.v2.journeytracking.JourneyTracker;
import com.lanraren.buschecker.datamodel.v2.journeytracking.JourneyTrackerListener;
import com.lanraren.buschecker.journey.DataSource;
import com.lanraren.buschecker.journey.JourneyPlanner;
import com.lanraren.buschecker.journey.RouteFinder;
import com.lanraren.buschecker.journey.RouteListener;
import com.lanraren.buschecker.journey.SourceChangeListener;
import com.lanraren.buschecker.journey.TransitSession;
import com.lanraren.buschecker.storage2.BalloonTips;
import com.lanraren.buschecker.storage2.LocationObserver;
import com.lanraren.buschecker.storage2.StopAlertListener;
import com.lanraren.buschecker.storage2.StopAlerts;
import com.lanraren.buschecker.storage2.UserLocationTracker;
import com.lanraren.buschecker.map.CameraListener;
import com.lanraren.buschecker.map.CircleOverlays;
import com.lanraren.buschecker.map.LocationDotOverlay;
import com.lanraren.buschecker.map.MarkerCache;
import com.lanraren.buschecker.map.MarkerManager;
import com.lanraren.buschecker.map.PlacePointMarkerCache;
import com.lanraren.buschecker.map.PolylineOverlays;
import com.lanraren.buschecker.map.SnappedLocationMarker;
import com.lanraren.buschecker.map.ThrottledCameraListener;
import com.lanraren.buschecker.providers.NewFeaturesFetcher;
import com.lanraren.buschecker.providers.NewFeaturesWebListener;
import com.lanraren.buschecker.providers.fat.FATSystemAlertsWebFetcher;
import com.lanraren.buschecker.providers.fat.FATSystemAlertsWebFetcherListener;
import com.lanraren.buschecker.service.ResourceStatusFetcherService;
import com.lanraren.buschecker.service.TransitStopsWebFetcherService;
import com.lanraren.buschecker.ui.actionprovider.PlanJourneyActionProvider;
import com.lanraren.buschecker.ui.actionprovider.TrackJourneyActionProvider;
import com.lanraren.buschecker.ui.adapter.PlacePointCursorAdapter;
import com.lanraren.buschecker.ui.adapter.VehicleTypeAdapter;
import com.lanraren.buschecker.ui.adapter.expandable.JourneyAdapter;
import com.lanraren.buschecker.ui.agency.PlacePointActions;
import com.lanraren.buschecker.ui.fragment.SearchHistoryFragment;
import com.lanraren.buschecker.ui.fragment.SearchResultsFragment;
import com.lanraren.buschecker.ui.fragment.TransitJourneySliderFragment;
import com.lanraren.buschecker.ui.fragment.TransitJourneySliderFragmentListener;
import com.lanraren.buschecker.ui.fragment.VisibleVehicleTypesDialogFragment;
import com.lanraren.buschecker.markers.AppRater;
import com.lanraren.buschecker.markers.CameraPositionStore;
import com.lanraren.buschecker.markers.GeoUriParser;
import com.lanraren.buschecker.markers.SpanTagHandler;
import com.lanraren.buschecker.markers.MapOptionsFactory;
import com.lanraren.buschecker.markers.SystemAlertFilter;
import com.lanraren.buschecker.markers.TimeHelper;
import com.lanraren.buschecker.markers.UpgradeManager;
import com.lanraren.core.R;
import com.lanraren.mapping.GeoJsonHelper;
import com.lanraren.mapping.GeofenceEntry;
import com.lanraren.ui.BlurUtil;
import com.lanraren.ui.GoogleApiActivity;
import com.lanraren.ui.UnifiedSearchDialog;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.software.shell.fab.ActionButton;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One activity instance owns both controllers. The static stop fields below are shared by every
 * instance and are reset in onCreate. Listener interfaces are implemented here directly, so each
 * one must be removed in unregisterListeners or onDestroy to release the activity.
 */
public class TransitMapActivity extends GoogleApiActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        FATMediatedAdsDisplayViewListener, PurchaseListener,
        SourceChangeListener, LocationObserver,
        StopAlertListener, CameraListener,
        FATSystemAlertsWebFetcherListener, VehicleTypeAdapter.VehicleTypeListener,
        TransitJourneySliderFragmentListener, LocationListener, OnMapReadyCallback {

    /**
     * Static, so it outlives the activity instance. onCreate sets it back to null so a stale
     * selection does not carry across a recreation.
     */
    public static TransitStop selectedStop;

    /**
     * Launches the purchase screen with request code 6. onActivityResult routes that code to
     * onBillingResult. When imageID is null the image extra is simply left out, and the purchase
     * screen falls back to its own default.
     */
    public static void startProductPurchase(Activity activity, String productPurchaseID, Integer imageID) {
        Intent intent = new Intent(activity, BusCheckerProductPurchaseActivity.class);
        intent.putExtra(ProductPurchaseFragment.productIdKey, productPurchaseID);
        if(imageID != null) {
            intent.putExtra(BusCheckerProductPurchaseActivity.imageResIdExtra, imageID);
        }
        activity.startActivityForResult(intent, 6);
    }

    /**
     * Starts as Unset in onCreate. Because it is Unset, the first showMapView or showListView call
     * passes their "already in this mode" guard.
     */
    ViewMode viewType; // the current selection in 'tabbed' mode
    /**
     * Read from preferences by readDisplayMode. In MapAndList mode, showMapView and showListView
     * do nothing, so the weights set by applyDisplayMode stay in place.
     */
    LayoutMode displayMode;
    /**
     * Created in initMapFragment. It must exist before the controllers' onCreateController runs,
     * because their onHide calls attach and detach on it.
     */
    ThrottledCameraListener mapOverlays;
    /**
     * tracksUserLocation means the camera is following the user right now. userCentred records
     * that the camera has reached the user at least once, so that a later pan away turns following
     * off in updateLocationCentredFlag.
     */
    boolean paused, tracksUserLocation, userCentred;
    boolean listenersRegistered = false;
    /**
     * Set when following is switched on before any fix exists. It is cleared by the first update
     * that arrives in onLocationChanged(UserLocationTracker).
     */
    boolean waitingForFix = false;
    /**
     * Becomes true when a focusOnLatLng animation finishes. After that, getRouteZoom and
     * getRouteZoomTilt return -1, so later follow moves keep the zoom and tilt the user has
     * chosen. It is reset to false by the 3D toggles and by restoreRouteCamera.
     */
    Boolean cameraFinished = false;

    /**
     * The camera position captured when the near-stops controller hands over to the journey
     * controller. restorePreRouteCamera animates back to it and then clears it.
     */
    CameraPosition preRouteCameraPosition = null;
    /**
     * Guards the request/remove pair of fused location updates, so a second start does not
     * register this listener twice.
     */
    boolean startedLocationUpdates = false;
    PlanJourneyActionProvider planJourneyProvider = null;
    TrackJourneyActionProvider trackJourneyProvider = null;
    VehicleTypeAdapter vehicleTypeAdapter = null;

    /**
     * Indices into controllers. onSourceChanged and the typed accessors below depend on slot 0
     * holding the near-stops controller and slot 1 the journey controller.
     */
    private static int NEAR_STOPS_INDEX = 0, JOURNEY_INDEX = 1;

    /**
     * A zero-sized box at 0,0. isZoomedEnough treats bounds equal to it as "no visible region yet"
     * and skips loading.
     */
    private static final LatLngBounds DEFAULT_BOUNDS = new LatLngBounds(
            new LatLng(0, 0), new LatLng(0, 0));
    /**
     * Zoom advice and area advice are tracked separately. refreshAdviceViews shows at most one of
     * them, and zoom advice wins.
     */
    boolean areaAdviceShown = false, zoomAdviceShown = false;
    private boolean destroyed;

	private static final String logTag = TransitMapActivity.class
			.getSimpleName();

    /**
     * Passed as the origin stop when a route is looked up by id or token. handleDepartureIntent
     * and showRouteLegPicker reset it to null.
     */
    public static TransitStop pendingStop = null;
    /**
     * Set from a departure result, together with clearing pendingStop, just before findRouteByLine
     * runs.
     */
    public static String pendingStopId = null;

    /**
     * Both runnables are created before the options menu exists. They touch searchMenuItem and
     * searchView, so onCreateOptionsMenu posts them only after setupSearchView. The route runnable
     * wins, and posting it drops any pending search.
     */
    private Runnable pendingRouteRunnable, pendingSearchRunnable;
    private String searchQuery;
    private SearchResultsFragment fragmentSearchResults;
    private SearchHistoryFragment fragSearchHistory;
    private Bitmap searchBackgroundBitmap;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    /**
     * Set by returnToMapState when it leaves list mode. showMapView then restores the pre-route
     * camera, but only after the map container has been laid out.
     */
    private boolean restoreMapOnShow;
    /**
     * Always one of the two entries in controllers, or null after onDestroy. onResume calls
     * onSourceChanged first so that this is set before anything dereferences it.
     */
    private MapController activeController;
    private JourneyLeg selectedLeg;
    private TransitStopScheduledCall selectedCall;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView searchResultsList;
    private NavigationView navigationView;
    private SearchView searchView;
    private MenuItem searchMenuItem, trackJourneyMenuItem, planJourneyMenuItem;
    /**
     * A request to start following once the Google API client connects. It comes from restored
     * state or the startup preference. This is separate from tracksUserLocation, which means
     * following is active now. It is volatile because it is read in the API connection callback.
     */
    private volatile boolean trackingLocation;
    private int minSearchChars;

    /**
     * Tells the shared permission result (request code 1) which action to resume: 1 means turning
     * on location following, 2 means starting journey tracking, and 0 means nothing is pending.
     */
    private int pendingPermissionRequest = 0;

    /**
     * Set by the drawer's search item. setupSearchView reads it, clears it, and then opens the
     * search view with history showing.
     */
    private boolean openSearchOnMenu = false;

    /**
     * Drives how the search view reacts. NO_SEARCH makes onQueryTextChange ignore text. HISTORY
     * and RESULTS decide what is shown again when the view expands and what onResume rebuilds
     * after a pause.
     */
    private SearchState searchState = SearchState.NO_SEARCH;

    /**
     * Each call fetches the session from MyApplication instead of caching it, so it always
     * reflects the application's current session.
     */
    protected TransitSession dataSource() {
        return MyApplication.instance.getDataSource();
    }

    public JourneyTracker journeyTracker() {
        return dataSource().getJourneyTracker();
    }

    private JourneyController journeyController() {
        return (JourneyController) controllers[JOURNEY_INDEX];
    }

    private NearStopsController nearStopsController() {
        return (NearStopsController) controllers[NEAR_STOPS_INDEX];
    }

    /**
     * Reads the journey planner from the current session on every call. Callers such as
     * onPrepareOptionsMenu take the directions response straight from it.
     */
    private JourneyPlanner routeStore() {
        return MyApplication.instance.getDataSource().getJourneyPlanner();
    }

    private SnappedLocationMarker placeMarkers() {
        return MyApplication.instance.getMapManagement().getZoneOverlays();
    }

    private PlacePointMarkerCache stopMarkers() {
        return MyApplication.instance.getMapManagement().getStopOverlays();
    }

    private boolean isTrackingLocation() {
        return trackingLocation;
    }

    /**
     * This only records the request. onApiConnected acts on it and clears it, calling
     * enableLocation without a permission prompt.
     */
    private void setTrackingLocation(boolean trackingLocation) {
        this.trackingLocation = trackingLocation;
    }

    /**
     * When the preference has never been written, the default is the product string resource
     * parsed as a boolean. Any text other than "true" (case ignored) gives false.
     */
    private boolean trackLocationOnStartup() {return MyApplication.instance.getPreferences().getBoolean("track_user_location_on_startup", Boolean.valueOf(getString(R.string.prodOptions_showLocationOnStartDefault)));}

    /**
     * Called after location permission is granted, so that following starts automatically on the
     * next launch.
     */
    private void saveTrackLocationOnStartup(boolean trackUserLocationOnStartup){
        SharedPreferences.Editor prefEditor = MyApplication.instance.getPreferences().edit();
        prefEditor.putBoolean("track_user_location_on_startup", trackUserLocationOnStartup);
        prefEditor.apply();
    }

	// reusable components
	FrameLayout mapContainer, listContainer;
	View separatorLine;
	ViewGroup mapAndControlsContainer, mapViewContainer;
	LinearLayout adviceContainer;
	ProgressBar spinBar;
	LinearLayout zoomAdviceView;
    LinearLayout areaAdviceView;
	TextView areaLabel;

    ViewGroup listEmptyHint;
    LinearLayout bottomView;
    TextView listEmptyHintLabel;
    /**
     * The monitor shared by enableLocation and onLocationChanged(UserLocationTracker). It keeps
     * tracksUserLocation, waitingForFix and userCentred consistent between the two.
     */
    final Object lock = new Object();
    MediatedAdFragment adFragment = null;
    RadioGroup mapListRadioGroup = null;
    RadioButton mapRadioButton = null, listRadioButton = null;
    View locateMeContainer = null;
    ActionButton locateMeButton = null;
    Drawable locateMeDrawable = null;
    TransitJourneySliderFragment routeSliderFragment = null;
    /**
     * Two slots filled in onCreate before bindViews. The array is set to null in onDestroy, after
     * each controller's onDestroyController has run.
     */
    private MapController[] controllers = new MapController[2];

    private Menu optionsMenu = null;

    /**
     * Must run after setContentView and before any controller's onCreateController. listEmptyHint,
     * zoomAdviceView and the radio buttons bound here are used by the controllers' setup and by
     * the first showMapView/showListView.
     */
    private void bindViews() {
        mapContainer = (FrameLayout) this
                .findViewById(R.id.mapContainer);
        listContainer = (FrameLayout) this
                .findViewById(R.id.listContainer);
        separatorLine = this.findViewById(R.id.separatorLine);
        mapViewContainer = (ViewGroup) this
                .findViewById(R.id.mapViewContainer);
        mapAndControlsContainer = (ViewGroup) this
                .findViewById(R.id.mapAndControlsViewContainer);
        adviceContainer = (LinearLayout) this
                .findViewById(R.id.AdviceViewContainer);
        spinBar = (ProgressBar) this
                .findViewById(R.id.mapActivitySpinBar);
        zoomAdviceView = (LinearLayout) this
                .findViewById(R.id.ZoomAdviceView);
        areaAdviceView = (LinearLayout) this
                .findViewById(R.id.AreaAdviceView);
        areaLabel = (TextView) this.findViewById(R.id.lblArea);
        listEmptyHint = (ViewGroup) this.findViewById(R.id.listViewEmptyHint);
        bottomView = (LinearLayout) this.findViewById(R.id.mapactivity_bottomview);
        listEmptyHintLabel = (TextView) this.findViewById(R.id.lblListViewEmptyHint);

        listRadioButton = (RadioButton) findViewById(R.id.mapactivity_list_radiobutton);
        mapRadioButton = (RadioButton) findViewById(R.id.mapactivity_map_radiobutton);
        mapListRadioGroup = (RadioGroup) this.findViewById(R.id.mapactivity_maplist_radiogroup);
        locateMeContainer = findViewById(R.id.mapactivity_locateme_and_spinner_container);
        locateMeButton = (ActionButton) findViewById(R.id.map_action_button_locate_me);

        initAdFragment();

        areaLabel.setText(String.format(getString(R.string.area_not_covered_template),
                getString(R.string.long_app_name)));

        locateMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLocateMeClicked();
            }
        });

        // The copy is mutated so that the tint applied on the next line changes only this instance
        // and not the shared icon used when following is off.
        locateMeDrawable = getResources().getDrawable(R.drawable.ic_my_location_grey600_24dp).getConstantState().newDrawable().mutate();
        locateMeDrawable.setColorFilter(getResources().getColor(R.color.theme_primary_color), PorterDuff.Mode.SRC_IN);
        spinBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.theme_primary_color), PorterDuff.Mode.SRC_IN);

        // Wires the map/list toggle. Any checked id other than the list button counts as map, and
        // both handlers return early when that mode is already showing.
        mapListRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i == R.id.mapactivity_list_radiobutton){
                    showListView();
                } else {
                    showMapView();
                }
            }
        });
    }

    /**
     * The navigation view may be missing from the layout, hence the null check. updateTourItem and
     * updateRemoveAdsItem still dereference it afterwards.
     */
    private void setupDrawer(){
        drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) this.findViewById(R.id.navigation_view);

        if(navigationView != null){
            navigationView.setNavigationItemSelectedListener(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                navigationView.setElevation(0);
            }
        }

        // The tour and remove-ads items are refreshed here, and the tour item again on every
        // drawer state change, because their conditions can change while the activity lives.
        updateTourItem();
        updateRemoveAdsItem();

        // An anonymous subclass, so drawer events can also refresh the options menu and the tour
        // item.
        drawerToggle = new ActionBarDrawerToggle(
                this,                   /* host Activity */
                drawerLayout,          /* DrawerLayout object */
                R.string.drawer_open, /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ){
            // Besides the superclass behaviour, this rebuilds the options menu and unchecks every
            // navigation item. onNavigationItemSelected returns false, so no item is meant to stay
            // highlighted.
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
                for(int ii = 0, size = navigationView.getMenu().size(); ii < size; ii++){
                    navigationView.getMenu().getItem(ii).setChecked(false);
                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            // Each state change re-checks the tour rule, so the item disappears once an email is
            // stored or the reminder is turned off.
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                updateTourItem();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * The item is hidden, not removed, so it can reappear if shouldShowTour becomes true again.
     */
    private void updateTourItem() {
        MenuItem mi = navigationView.getMenu().findItem(R.id.navdrawer_tour);
        if (mi != null) {
            mi.setVisible(shouldShowTour());
        }
    }

    /**
     * Mirrors MyApplication's advert flag, so the upgrade item disappears after ads are removed.
     */
    private void updateRemoveAdsItem(){
        MenuItem mi = navigationView.getMenu().findItem(R.id.navdrawer_premium_upgrade);
        if (mi != null) {
            mi.setVisible(MyApplication.instance.getShouldShowAdverts());
        }
    }

    /**
     * True only while no user email is stored and the user has not asked to stop seeing the
     * onboarding reminder.
     */
    private boolean shouldShowTour(){

        SharedPreferences sharedPrefs = MyApplication.instance.getPreferences();
        String email = sharedPrefs.getString("user_email", null);
        boolean neverShowReminder = sharedPrefs.getBoolean("never_show_onboarding_reminder", false);
        if(email == null && !neverShowReminder){
            return true;
        }
        return false;
    }

    /**
     * The search item only sets a flag that setupSearchView reads later. Every other item acts at
     * once. Returning false leaves no navigation item shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.navdrawer_search) {
            openSearchOnMenu = true;
        } else if (itemId == R.id.navdrawer_favourites) {
            openFavorites();
        } else if (itemId == R.id.navdrawer_display_options) {
            showVehicleFilter();
        } else if (itemId == R.id.navdrawer_settings) {
            openSettings();
        } else if (itemId == R.id.navdrawer_operators) {
            openAgencies();
        } else if (itemId == R.id.navdrawer_tour) {
            openOnboarding();
        } else if (itemId == R.id.navdrawer_premium_upgrade) {
            FirebaseAnalytics.getInstance(this).logEvent("remove_ads_drawer_tap", null);
            TransitMapActivity.startProductPurchase(this, MyApplication.instance.getRemoveAdsProductID(), R.drawable.ad_fingertap2);
        }
        drawerLayout.closeDrawers();
        return false;
    }

    private void lockDrawer() {
        if(drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    private void unlockDrawer() {
        if(drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    private boolean isDrawerOpen(){
        if(drawerLayout.getDrawerLockMode(Gravity.END) == DrawerLayout.LOCK_MODE_UNLOCKED){
            return true;
        }
        return false;
    }


    /**
     * Filtering only matters in near-stops mode. clearStops drops all markers and reloads with the
     * new vehicle-type filter.
     */
    @Override
    public void onVehicleTypeSelected() {
        if(dataSource().isNearLocationSource()) nearStopsController().clearStops();
    }

    @Override
    public void onVehicleTypeDeselected() {
        googleMap.setTrafficEnabled(MyApplication.instance.getVisibleVehicleTypesFilter().isUnsetVisible());
    }

    /**
     * The stored value "1", which is also the default, selects tabbed map-or-list. Any other value
     * gives MapAndList. For example, "0" gives MapAndList.
     */
    private LayoutMode readDisplayMode() {
		String viewModePreference = MyApplication.instance.getPreferences()
				.getString("main_screen_display_mode", "1");
		LayoutMode mode = LayoutMode.MapAndList;
		if (viewModePreference.equals("1"))
			mode = LayoutMode.TabbedMapOrList;
		return mode;
	}

	/**
	 * The order of steps matters here. Views are bound before the controllers are built and set
	 * up. initMapFragment creates mapOverlays before the controllers' onHide uses it. Launch
	 * intents are handled last, once everything they touch exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DebugFlags.enabled)
			Log.i(logTag, "MapActivity OnCreate");
		// Read before setContentView so that applyDisplayMode, restoreState and the launch
		// handling all see the same layout mode.
		displayMode = readDisplayMode();
		super.onCreate(savedInstanceState);


        setContentView(R.layout.transitmap_activity);

        // Blocks until MyApplication finishes initializing, because the data source, map
        // management and preferences used below come from it.
        MyApplication.instance.blockUntilInitialized();

        minSearchChars = MyApplication.instance.getMinSearchChars();

        // The pin's height becomes the padding that restoreRouteCamera uses when fitting a
        // journey's bounding box. Without it, edge markers could sit partly off screen.
        Drawable markerDrawable = this.getResources().getDrawable(R.drawable.marker_pin_blank);
        if (markerDrawable != null) {
            CameraPositionStore.mapPadding = markerDrawable.getIntrinsicHeight();
        }

        Toolbar actionBar = (Toolbar) findViewById(R.id.mapactivity_top_toolbar);
        setSupportActionBar(actionBar);
        // The toolbar's navigation button either abandons the current route and returns to the
        // near-stops map, or gives Gravity.START to the drawer layout, depending on isDrawerOpen.
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isDrawerOpen()){
                    returnToMapState();
                } else if(drawerLayout != null) {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        setupDrawer();

        // When the second, boolean form reports failure, the activity is finished.
        if(!MyApplication.instance.blockUntilInitialized(true)){
            finish();
        }

		viewType = ViewMode.Unset;
		// Loads and initializes android.os.AsyncTask on the thread running onCreate, which is the
		// main thread. A missing class is ignored.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException ex) {
		}

        // The journey controller receives the session's RouteFinder at construction. It adds and
        // removes itself as that finder's listener in onResume2 and onPause2.
        controllers[NEAR_STOPS_INDEX] = new NearStopsController();
        controllers[JOURNEY_INDEX] = new JourneyController(dataSource().getRouteFinder());

        // bindViews comes before the onCreateController loop, because the controllers look up
        // listEmptyHint and other views bound there.
        bindViews();
        applyDisplayMode();
        initMapFragment();

        // Clears both static stop fields so that a previous instance's selection is not used as a
        // route origin.
        pendingStop = null;
        selectedStop = null;

        // Each controller inflates its list header and then calls its own onHide, so both start
        // hidden. onResume later shows whichever one the source selects.
        for (MapController controller : controllers) {
            controller.onCreateController(savedInstanceState);
        }

		// Set up the action bar.
		ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setElevation((float)getResources().getDimensionPixelSize(R.dimen.actionbar_default_elevation));
            ab.setLogo(R.drawable.app_logo);
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayUseLogoEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // This registration is undone in onDestroy. onResume also calls onSourceChanged directly,
        // so the correct controller is active even if no change event arrives.
        dataSource().addListener(this);

		// checkSystemAlerts only polls when MyApplication's flag is set, and the flag is cleared
		// as it is read. Calling it here and again in onResume does not fetch twice for one flag.
		checkSystemAlerts();

        BalloonTips.getInstance().showBalloonOnce(this,
                BalloonTips.BalloonTip.Welcome);

		MapsInitializer.initialize(this);

        // A fresh start follows the launch action, such as startup preferences or a stop-alert
        // notification. A recreation instead restores the view mode, the location-follow request
        // and the search state from the bundle.
        if (savedInstanceState == null) {
            handleLaunchAction();
        } else {
            restoreState(savedInstanceState);
        }

        // Location services are requested from the Google API client. onApiConnected then starts
        // updates or begins following.
        connectApis(new Api[]{
                LocationServices.API
        });

        // Widget and map-link intents take priority. When either one is handled, the registration
        // and review reminders are skipped for this launch.
        if (handleWidgetIntent(this.getIntent()) || handleMapLinkIntent(this.getIntent())) {
            return;
        } else{
            // The registration reminder returns early, so the review prompt is never scheduled in
            // the same onCreate.
            if (MyApplication.instance.isShouldShowReminder()) {
                showRegistrationReminder();
                return;
            }

            // The review prompt waits for AppRater's delay, then re-checks every condition when it
            // fires. By then the activity may be paused or finishing, a search may be open, or the
            // drawer may have changed.
            if(MyApplication.instance.isOkToShowReviewReminderFlow()){
                long promptDelay = AppRater.getPromptDelayMillis(this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(MyApplication.instance.isOkToShowReviewReminderFlow()
                                && !paused
                                && !isFinishing()
                                && searchState == SearchState.NO_SEARCH
                                && isDrawerOpen()
                                && !drawerLayout.isDrawerOpen(Gravity.START)){
                            AppRater.maybePrompt(TransitMapActivity.this);
                        }
                    }
                }, promptDelay);
            }
        }
	}

    /**
     * Handles a launch from the home-screen widget. It returns true when the action starts with
     * the widget prefix, even if no place point was attached.
     */
    private boolean handleWidgetIntent(Intent intent) {
        if(intent == null){
            return false;
        }
        String action = intent.getAction();
        // A null or empty action is not a widget launch and leaves the intent untouched.
        if(!TextUtils.isEmpty(action)){
            if(action.startsWith(BCAppWidgetProvider.ACTION_LAUNCH_STOP_PREFIX)){
                // Clear the action so the same intent isn't handled again
                intent.setAction("");
                Bundle extras = intent.getExtras();
                if(extras != null){
                    PlacePoint pp = (PlacePoint)extras.getParcelable("placepoint");
                    if(pp != null){
                        this.showPlaceDetails(pp);
                    }
                }

                // On a fresh widget launch in tabbed mode nothing has chosen a view yet, so the
                // map is shown explicitly.
                if(displayMode == LayoutMode.TabbedMapOrList && viewType == ViewMode.Unset){
                    if (DebugFlags.enabled) {
                        Log.d(logTag, "Setting current view to MAP (fresh start via Widget)");
                    }
                    showMapView();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the intent's data as a geo URI. A query is run as a search later, once the menu
     * exists. Bare coordinates open the place options dialog immediately.
     */
    private boolean handleMapLinkIntent(Intent intent) {
        GeoUriParser.GeoPoint parsed = null;
        if(intent != null) {
            parsed = GeoUriParser.getInstance().parse(intent.getData());

        }
        // A null intent or unparseable data falls through and returns false, so normal launch
        // handling continues.
        if(parsed != null){
            if(parsed.query != null){
                final String query = parsed.query;
                pendingRouteRunnable =  new Runnable() {
                    @Override
                    public void run() {
                        TransitMapActivity.this.setSearchQuery(query);
                        TransitMapActivity.this.searchResults(query);
                    }
                };
            } else if(parsed.latitude != null && parsed.longitude != null){
                UnifiedSearchDialog.getInstance().showPlaceOptions(this, parsed);
            }
            // Returns true for any parsed URI, even one with neither a query nor both coordinates.
            return true;
        }

        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Only two actions are recognised here: "LaunchFromInitActivity" applies the user's startup
     * screen, and "LaunchFromStopAlertNotification" removes the alerts named in the intent.
     */
    private void handleLaunchAction() {
		if (getIntent() != null) {
			String action = getIntent().getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("LaunchFromInitActivity")) {
					if (DebugFlags.enabled)
						Log.i(logTag,
								"App just launched - presenting user defined startup experience");
					presentStartupExperience();
				} else if (action.equals("LaunchFromStopAlertNotification")) {
					handleStopAlertIntent(getIntent());
				}
			}
		}
	}

    /**
     * In tabbed mode the saved view type is restored, and a missing value defaults to the map. In
     * MapAndList mode the view type is not touched.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (displayMode == LayoutMode.TabbedMapOrList) {
                String viewTypeString = savedInstanceState
                        .getString("currentViewType");
                if (!TextUtils.isEmpty(viewTypeString)) {
                    ViewMode mode = ViewMode.valueOf(viewTypeString);
                    if (mode == ViewMode.List) {
                        showListView();
                    } else {
                        showMapView();
                    }
                } else {
                    showMapView();
                }
            }
            // The saved value was tracksUserLocation from onSaveInstanceState. Here it becomes a
            // pending request that onApiConnected fulfils once the client connects.
            if (savedInstanceState.getBoolean("trackingLocation", false)) {
                setTrackingLocation(true);
            }

            // The query and state are only stored here. onResume builds pendingSearchRunnable from
            // them, and that runnable is posted after the menu is created.
            searchQuery = savedInstanceState.getString("searchQuery", null);
            searchState = (SearchState) savedInstanceState.getSerializable("searchState");
        }
    }

    /**
     * Called when the activity already exists and is launched again. Widget and map-link intents
     * are tried first, then the known actions in order.
     */
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

        String action = intent.getAction();

        // The same handlers as in onCreate. A match here skips every action below.
        if(handleWidgetIntent(intent) || handleMapLinkIntent(intent)){
            return;
        }

		// An autocomplete selection arrives as PlacePoint JSON. The polymorphic Gson is used so
		// that subclasses such as stops can be read from the same text.
		if (getString(R.string.intent_action_autocompletion_selected).equals(action)) {
            String placePointJSON = intent.getStringExtra("intent_extra_data_key");
            if (!TextUtils.isEmpty(placePointJSON)) {
                try {
                    PlacePoint place = PlacePoint.getPolymorphicGson().fromJson(placePointJSON, PlacePoint.class);

                    LatLng latLng = new LatLng(place.lat, place.lng);
                    // Following is turned off first. Otherwise the next location update would pull
                    // the camera away from the chosen place.
                    if(tracksUserLocation){
                        disableLocationTracking();
                    }

                    resetSearch();
                    showMapView();

                    // Zoom 16.5 is the same level used when centring on the user and when
                    // following a tracked journey.
                    moveCameraTo(latLng, 16.5f);

                    if(place.name != null && !place.name.isEmpty()){
                        Toast.makeText(this, place.name, Toast.LENGTH_LONG).show();
                    }

                } catch(Exception ex){
                    if(DebugFlags.enabled) Log.e(
                            logTag,
                            "Error passing PlacePoint as JSON from ContentProvider to Map Activity");
                }
            }
        }else if ("LaunchFromStopAlertNotification".equals(action)) {
            handleStopAlertIntent(intent);
        }else if(intent.getBooleanExtra("UpdateJourney", false)) {
            journeyController().onRefresh();
        }else if(getString(R.string.intent_action_route_selected).equals(action)){
            resetSearch();
            showMapView();
            applyRouteFromIntent(intent);
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    lockDrawer();
                }
            }, 100);
        }
	}

	/**
	 * Removes the stop alerts whose ids were attached to the notification. A null intent does
	 * nothing.
	 */
	private void handleStopAlertIntent(Intent intent) {
		if (intent != null) {
			if (DebugFlags.enabled)
				Log.i(logTag, "Handling launch from Stop Alert notification.");
			String[] ids = intent
					.getStringArrayExtra("Extra_StopAlertIDs");
			StopAlerts.getInstance().removeFromStore(ids);
		}
	}

    /**
     * MapAndList gives the map 70% and the list 30% of the weight, and hides the toggle. Tabbed
     * mode shows the toggle and leaves the weights to showMapView and showListView.
     */
    private void applyDisplayMode() {
        switch (displayMode) {
            case MapAndList:
                mapListRadioGroup.setVisibility(View.GONE);
                setPanelWeights(0.7f, 0.3f);
                separatorLine.setVisibility(View.VISIBLE);
                break;
            case TabbedMapOrList:
                mapListRadioGroup.setVisibility(View.VISIBLE);
                separatorLine.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

	/**
	 * The "startup_screen" preference chooses the opening view: "0" map and "1" list, both in
	 * tabbed mode only, and "2" opens favourites in either layout.
	 */
	private void presentStartupExperience() {
		if (DebugFlags.enabled)
			Log.d(logTag, "ENTERED presentUserDefinedStartupExperience");
		String startupDisplayType = PreferenceManager.getDefaultSharedPreferences(this).getString("startup_screen", "0");
		if (displayMode == LayoutMode.TabbedMapOrList) {
			if (DebugFlags.enabled)
				Log.d(logTag, "currentDisplayType == TabbedMapOrList");
			if (startupDisplayType.equals("0")) {
				if (DebugFlags.enabled)
					Log.d(logTag, "switchToMap");
				showMapView();
			} else if (startupDisplayType.equals("1")) {
				if (DebugFlags.enabled)
					Log.d(logTag, "switchToList");
				showListView();
			}
		}
		if (startupDisplayType.equals("2")) {
			openFavorites();
		}
        // When no upgrade is pending, the stored startup preference decides whether following
        // starts once the API client connects. Otherwise upgrade notes are fetched first.
        if(!UpgradeManager.isUpgradeRequired()){
            setTrackingLocation(trackLocationOnStartup());
        } else {
            // On success the upgrade notes are marked as shown and displayed. A 404 also marks
            // them shown, since there is nothing to display. Any other failure leaves the flag
            // unset, so the fetch is tried again on a later launch.
            new NewFeaturesFetcher(this).fetchNewFeatures(new NewFeaturesWebListener() {
                @Override
                public void onSuccess(Header[] headers, String html) {
                    UpgradeManager.setHasShownUpgradeInfo(true);
                    Intent intent = new Intent(TransitMapActivity.this, UpgradeInformationActivity.class);
                    intent.putExtra("upgrade_info_html", html);
                    startActivity(intent);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    if(404 == statusCode){
                        UpgradeManager.setHasShownUpgradeInfo(true);
                        if(DebugFlags.enabled){
                            Log.i(logTag, "No upgrade information to show.");
                        }
                    } else {
                        if(DebugFlags.enabled) {
                            Log.e(logTag, "Failed to retrieve upgrade information with error: " + statusCode, error);
                        }
                    }
                }
            });
        }
	}

	/**
	 * Reverses onResume. Listeners are removed, the camera is saved so the next onMapReady can
	 * restore it, and location updates stop so no fixes arrive while the activity is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		hideLoadingSpinner();
		unregisterListeners();
        // Saved only when the map is ready. Before onMapReady there is no camera to store.
        if(googleMap != null) CameraPositionStore.saveLastMapPosition(this, googleMap.getCameraPosition());
		stopLocationUpdates();
	}

	/**
	 * The order matters. onSourceChanged sets activeController before onCursorLoaded and
	 * onResourceStatus are called on it. registerListeners runs before location updates start, so
	 * the first fixes reach the observers.
	 */
	@Override
	protected void onResume() {
		super.onResume();

        MyApplication.instance.checkMigration(this);

        // Also runs onShow on the active controller. For near stops that starts its loaders, and
        // for a journey it redraws the route.
        onSourceChanged(dataSource().getSource());

        paused = false;


		if (DebugFlags.enabled)
			Log.i(logTag, "MapActivity OnResume");

		// Idempotent, guarded by listenersRegistered, so a resume without a matching pause does
		// not double-register.
		registerListeners();

		refreshAdsVisibility();
		startLocationUpdates();
        refreshStopMarkers();
        invalidateOptionsMenu();
        updateLocateMeButton();
        // A null cursor with a null code asks the controller to redraw from its own state. The
        // near-stops controller re-puts markers and re-shows every info window.
        activeController.onCursorLoaded(null);
        activeController.onResourceStatus(null);

		checkSystemAlerts();

        // The query is cleared before being re-applied. setSearchQuery fires onQueryTextChange,
        // which ignores text equal to searchQuery. For example, a saved "bank" becomes "" and is
        // then set back to "bank", so the change handler reacts.
        if (searchState != SearchState.NO_SEARCH) {
            // setSearchQuery triggers a query change, so the query is cleared first and re-applied by the runnable
            final String queryString = searchQuery;
            searchQuery = "";
            pendingSearchRunnable = new Runnable() {
                @Override
                public void run() {
                    TransitMapActivity.this.setSearchQuery(queryString);
                    if (searchState == SearchState.HISTORY) {
                        TransitMapActivity.this.showSearchHistory();
                    } else if (searchState == SearchState.RESULTS) {
                        TransitMapActivity.this.searchResults(queryString);
                    }
                }
            };
        } else {
            pendingSearchRunnable = null;
        }

        // Counted on every resume, not only at process start.
        MyApplication.instance.updateAppStarts();
    }

	/**
	 * Setting the providers to null detaches the journey providers from their menu items.
	 */
	protected void clearMenuItemListeners() {
		// remove providers first, otherwise a message can be delivered after the activity has died
        if (trackJourneyMenuItem != null) {
            MenuItemCompat.setActionProvider(trackJourneyMenuItem, (ActionProvider)null);
            trackJourneyMenuItem = null;
        }
        if (planJourneyMenuItem != null) {
            MenuItemCompat.setActionProvider(planJourneyMenuItem, (ActionProvider)null);
            planJourneyMenuItem = null;
        }
	}

	/**
	 * The order matters here. Listeners and providers are released before the controllers and
	 * views they reference are cleared, and super.onDestroy runs last. `destroyed` is set
	 * afterwards so that late broadcasts and fetch callbacks return early.
	 */
	@Override
	protected void onDestroy() {
		if (DebugFlags.enabled)
			Log.i(logTag, "MapActivity OnDestroy");
        // Removed first, so a source change during teardown cannot call onShow on a controller
        // that is being destroyed.
        dataSource().removeListener(this);
		unregisterListeners();
		removeAdFragment();
		clearListeners();

		if (trackJourneyProvider != null) {
			trackJourneyProvider.setListener(null);
			trackJourneyProvider.setJourneyTracker(null);
			trackJourneyProvider.onDestroy();
			trackJourneyProvider = null;
		}
		if (planJourneyProvider != null) {
			planJourneyProvider.setListener(null);
			planJourneyProvider = null;
		}

        // activeController is cleared before the controllers are torn down, so callbacks that
        // check it for null stop forwarding.
        activeController = null;
        for (MapController controller : controllers){
            controller.onDestroyController();
        }
        // Any controllers[...] access after this point throws, so nothing may call
        // journeyController() or nearStopsController() once onDestroy has reached here.
        controllers = null;

        mapListRadioGroup.setOnCheckedChangeListener(null);
        mapListRadioGroup = null;
        locateMeButton.setOnClickListener(null);
        locateMeButton = null;
        adFragment = null;

        if(googleMap != null){
            googleMap.setMyLocationEnabled(false);
            googleMap = null;
        }
        mapFragment = null;

        if(searchResultsList != null){
            searchResultsList.setAdapter(null);
            searchResultsList = null;
        }

        if(vehicleTypeAdapter != null){
            vehicleTypeAdapter.removeListener(this);
            vehicleTypeAdapter = null;
        }

        if(drawerLayout != null){
            drawerLayout.setDrawerListener(null);
            drawerLayout = null;
        }
        if(navigationView != null){
            navigationView.setNavigationItemSelectedListener(null);
            navigationView = null;
        }
        drawerToggle = null;

        // Releases the throttled camera listener created in initMapFragment. The field is then set
        // to null, so it must not be used after destruction.
        mapOverlays.release();
        mapOverlays = null;

        if(searchMenuItem != null){
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, (MenuItemCompat.OnActionExpandListener)null);
            searchMenuItem = null;
        }
        if(searchView != null) {
            searchView.setOnQueryTextFocusChangeListener(null);
            searchView.setOnQueryTextListener(null);
            searchView.setSearchableInfo(null);
            searchView = null;
        }
        // Called again after the onPrepareOptionsMenu wiring has been cleared, so the menu items
        // are also detached from the providers.
        clearMenuItemListeners();

        listContainer = null;
        spinBar = null;

        locateMeContainer = null;
        listRadioButton = null;
        mapRadioButton = null;
        zoomAdviceView = null;
        areaAdviceView = null;

        mapContainer = null;

		super.onDestroy();
        destroyed = true;

    }

	/**
	 * Everything written here is read back by restoreState and by
	 * NearStopsController.onCreateController. viewType is written only in tabbed mode, matching
	 * how restoreState reads it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("stateSaved", true);

        // CameraPositionStore handles the map, which may still be null if onMapReady has not run.
        CameraPositionStore.saveMapState(outState, googleMap);
		if (displayMode == LayoutMode.TabbedMapOrList) {
			outState.putString("currentViewType", viewType.name());
		}
		// Stores whether following is active now. restoreState turns it into a pending request,
		// because after recreation the API client must reconnect first.
		outState.putBoolean("trackingLocation", tracksUserLocation);

		for (MapController controller : controllers) {
			controller.onSaveController(outState);
		}

        // The raw query and state are kept so that onResume can rebuild the open search after
        // recreation.
        outState.putString("searchQuery", searchQuery);
        outState.putSerializable("searchState", searchState);
	}

	// Resume / pause LISTENERs
	private void registerListeners() {
		// The flag pairs this method with unregisterListeners. Each add happens once per resume,
		// and each remove only after an add.
		if (!listenersRegistered) {
			mapOverlays.addListener(this);

			for (MapController controller : controllers) {
				controller.onResume2();
			}
			UserLocationTracker.getInstance().addListener(this);
            StopAlerts.getInstance().addListener(this);
			BillingManager.getInstance(this, MyApplication.instance.getBillingKey()).addListener(this);
            JourneyTracker journeyTracker = journeyTracker();
            // The journey controller is attached to the tracker only while it is actively
            // tracking. unregisterListeners removes it whenever a tracker exists.
            if (journeyTracker != null && journeyTracker.isTracking) {
                journeyTracker.addListener(journeyController());
            }
			listenersRegistered = true;
		}
	}

	/**
	 * Mirrors registerListeners in the same order and clears the flag, so the next onResume
	 * registers again.
	 */
	private void unregisterListeners() {
		if (listenersRegistered) {
			mapOverlays.removeListener(this);

			for (MapController controller : controllers) {
				controller.onPause2();
			}
			UserLocationTracker.getInstance().removeListener(this);
            StopAlerts.getInstance().removeListener(this);
			BillingManager.getInstance(this, MyApplication.instance.getBillingKey()).removeListener(this);
            JourneyTracker journeyTracker = journeyTracker();
            // Removed whenever a tracker exists, whatever its tracking state, so a listener added
            // during tracking is never left behind.
            if (journeyTracker != null) {
                journeyTracker.removeListener(journeyController());
            }
			listenersRegistered = false;
		}
	}

	/**
	 * Detaches the listeners and visibility listeners from both action providers. onDestroy then
	 * clears the provider references themselves.
	 */
	private void clearListeners() {
		if (trackJourneyProvider != null) {
			trackJourneyProvider.setListener(null);
			trackJourneyProvider.setVisibilityListener(null);
		}
		if (planJourneyProvider != null) {
			planJourneyProvider.setListener(null);
			planJourneyProvider.setVisibilityListener(null);
		}
	}

	/**
	 * In route mode, Back abandons the route and returns to the near-stops map instead of leaving
	 * the activity. In near-stops mode, Back behaves normally.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		// Checks the source, not the active controller, so this follows the data source even while
		// controllers are switching.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& !dataSource().isNearLocationSource()) {
			returnToMapState();
			processed = true;
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}

	// Google API client

	@Override
	protected void onApiConnected(Bundle connectionHint) {
		// A connection that completes while paused is ignored. onResume calls startLocationUpdates
		// again, which succeeds once the client reports it is connected.
		super.onApiConnected(connectionHint);
		if (paused)
			return;

		// Stop alerts receive the API client only when location permission is held.
		if (LocationSettings.hasLocationPermission(this)) {
			StopAlerts.getInstance().setApiClient(apiClient);
		}

		// A pending follow request is cleared and then fulfilled without prompting. Its only
		// sources are the startup preference and restored state, not a user tap.
		if (isTrackingLocation()) {
			setTrackingLocation(false);
			if (DebugFlags.enabled)
				Log.d(logTag,
						"onGoogleAPIClientConnected - NeedToStartTrackingOnceGoogleClientReady");
			enableLocation(false);
		} else {
			if (DebugFlags.enabled)
				Log.d(logTag,
						"onGoogleAPIClientConnected - startPeriodicUpdates");
			startLocationUpdates();
		}
	}

	/**
	 * Updates stop while the client is suspended. startedLocationUpdates is cleared, so a later
	 * connection can request them again.
	 */
	@Override
	protected void onApiSuspended(int cause) {
		super.onApiSuspended(cause);
		stopLocationUpdates();
	}

	// LOCATION

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Request code 1 is shared by "turn on following" and "start journey tracking".
		// pendingPermissionRequest says which action to resume.
		switch (requestCode) {
		case 1: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				saveTrackLocationOnStartup(true);

				// Resumed without prompting, since permission was just granted. The journey case
				// calls startOrPauseTracking(false), which then creates or toggles the tracker.
				if (1 == pendingPermissionRequest) {
					enableLocation(false);
				} else if (2 == pendingPermissionRequest) {
					journeyController().startOrPauseTracking(false);
				}
				pendingPermissionRequest = 0;
			} else {
				// Permission was denied or request was cancelled
				disableLocationTracking();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Turns on camera following. Without permission it either asks for it, resuming later through
	 * onRequestPermissionsResult, or silently does nothing when prompting is off.
	 */
	private void enableLocation(boolean promptUserForPermission) {

		// Calling this while following is already on does nothing.
		if (!tracksUserLocation) {
			if (!LocationSettings.hasLocationPermission(this)) {
				if (promptUserForPermission) {
					pendingPermissionRequest = 1; // 1 means we're turning location on
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
							1);
				}
				return;
			}

			// Holds the lock shared with onLocationChanged(UserLocationTracker), so a fix arriving
			// now sees the flags below set together.
			synchronized (lock) {
				tracksUserLocation = true;
				updateLocateMeButton();
				if (MyApplication.instance.getPreferences().getBoolean("warn_no_gps", true))
					warnIfGpsDisabled();
                // True only when the camera is already within the centring tolerance of the last
                // fix. When a fix exists but the camera is elsewhere, the camera is moved, and
                // this branch still sets waitingForFix and shows the toast.
                if (centreOnUserLocationIfNeeded()) {
                    waitingForFix = false;
                    userCentred = true;
                } else {
                    waitingForFix = true;
                    userCentred = false;
                    Toast.makeText(this, getString(R.string.get_fix), Toast.LENGTH_LONG).show();
                }
			}
            // Called outside the lock. This starts updates if they were not already running, for
            // example when permission has just been granted.
            startLocationUpdates();
		}
	}

	/**
	 * Only flips the flag and the icon. Fused location updates continue, because the list and
	 * journey tracking still use them.
	 */
	private void disableLocationTracking() {
		if (tracksUserLocation) {
			tracksUserLocation = false;
			updateLocateMeButton();
		}
	}

	// Google Location API

	private void startLocationUpdates() {
		// Needs a connected client and permission. When either is missing, onApiConnected or
		// onResume tries again later.
		if (!startedLocationUpdates && apiClient != null && apiClient.isConnected()
				&& LocationSettings.hasLocationPermission(this)) {
            LocationRequest lr = LocationRequest.create();
			lr.setInterval(10000 /* 10 seconds */);
			lr.setFastestInterval(5000 /* 5 seconds */);
			lr.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			lr.setSmallestDisplacement(5 /* every five meters */);
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, lr, this);
			startedLocationUpdates = true;
		}
        // The location dot overlay is attached on every call, whether or not the update request
        // above ran.
        mapLayers().showOnMap(googleMap);
	}

	/**
	 * Removal happens only if permission is still held. The flag is cleared in either case, so a
	 * later start re-requests.
	 */
	private void stopLocationUpdates() {
		if (startedLocationUpdates) {
			if (LocationSettings.hasLocationPermission(this)) {
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			}
			startedLocationUpdates = false;
		}
		// Detaches the location dot overlay. startLocationUpdates attaches it again.
		mapLayers().hideFromMap();
	}

	/**
	 * Fused fixes go only to UserLocationTracker. That tracker notifies this activity's
	 * LocationObserver callback, which forwards them to the active controller.
	 */
	@Override
	public void onLocationChanged(Location location) {
        UserLocationTracker.getInstance().setUserLocation(location);
	}

	// MAP FRAGMENT

	private void initMapFragment() {
		// A new throttled camera listener is created even when the map fragment already exists,
		// because the activity instance is new.
		mapOverlays = new ThrottledCameraListener();
		mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentByTag("map");
		// After recreation the fragment manager still holds the map fragment under the "map" tag,
		// so it is reused. Map management is reset only when a brand-new fragment is made.
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance(MapOptionsFactory.createMapOptions());
			mapFragment.setRetainInstance(true);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(R.id.mapViewContainer, mapFragment,
					"map");
			fragmentTransaction.commit();

            MyApplication.instance.getMapManagement().clearOverlays();
		}
		// The map arrives asynchronously in onMapReady. Until then googleMap is null, and
		// map-dependent methods check for that.
		mapFragment.getMapAsync((OnMapReadyCallback) this);
	}


	/**
	 * The circle overlays draw the stop-alert accuracy circles in refreshStopMarkers.
	 */
	private CircleOverlays routeOverlays() {
		return MyApplication.instance.getMapManagement().getCircleOverlays();
	}

	/**
	 * The location dot overlay is attached when updates start or the map becomes ready, and
	 * detached when updates stop. getInfoContents also uses it to skip markers it owns.
	 */
	private LocationDotOverlay mapLayers() {
		return MyApplication.instance.getMapManagement().getLocationDot();
	}

    /**
     * In tabbed list mode the map is hidden, so the callback gets null instead of a snapshot.
     * captureScreenshot then blurs only the drawn views. Before the map is ready the callback is
     * never called.
     */
    public void takeSnapshot(GoogleMap.SnapshotReadyCallback callback)
    {
        if (displayMode == LayoutMode.TabbedMapOrList
                && viewType == ViewMode.List) {
            callback.onSnapshotReady(null);
        } else {
            if (googleMap != null) {
                googleMap.snapshot(callback);
            }
        }
    }

    /**
     * Configures the map once, installs the marker and info-window callbacks, attaches the
     * overlays, asks the active controller to draw, and then applies the last saved camera from
     * CameraPositionStore.
     */
    @Override
    public void onMapReady(final GoogleMap map) {

        googleMap = map;

        // The style comes from a raw JSON resource loaded through MapStyleOptions.
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        map.getUiSettings().setZoomControlsEnabled(false);

        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        map.setTrafficEnabled(MyApplication.instance.getVisibleVehicleTypesFilter().isUnsetVisible());
        BlurUtil.initRenderScript(MyApplication.instance);

        // getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents
        // for the body. A null body means no window is shown.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null; //default implementation
            }

            // Builds the title, the subtitle (route names for a stop, otherwise the locality), a
            // compass needle when the place has a bearing, and a resource status line.
            @Override
            public View getInfoContents(Marker marker) {
                View infoWindow = null;
                boolean isSynthetic = TransitMapActivity.this.placeMarkers()
                        .isMarker(marker);
                boolean isLocation = TransitMapActivity.this.mapLayers().ownsMarker(marker);

                // Markers belonging to the snapped-position marker or the location dot are not
                // places, so they get no window.
                if(!isSynthetic && !isLocation) {

                    PlacePoint info = activeController.getPlaceAt(marker);
                    if (info != null) {

                        infoWindow = getLayoutInflater().inflate(
                                R.layout.map_infowindow_layout, null);
                        View compass = infoWindow.findViewById(R.id.map_infowindow_compass_layout);

                        TextView titleTV = ((TextView) infoWindow
                                .findViewById(R.id.map_infowindow_textview_title));
                        titleTV.setText(info.getNicknameOrName());

                        String subtitle = null;
                        TextView routesNamesTV = (TextView) infoWindow
                                .findViewById(R.id.map_infowindow_textview_subtitle);
                        // The cast gives null for places that are not TransitStop, and those show
                        // their locality name instead.
                        TransitStop stop = TypeUtils.castOrNull(info, TransitStop.class);
                        if(stop == null){
                            subtitle = info.localityName;
                        } else {
                            subtitle = stop.getRouteNamesString();
                        }

                        if (TextUtils.isEmpty(subtitle)) {
                            routesNamesTV.setVisibility(View.GONE);
                        } else {
                            routesNamesTV.setVisibility(View.VISIBLE);
                            routesNamesTV.setText(subtitle);
                        }

                        // Without a bearing, the compass is hidden.
                        if(info.getBearing() == null){
                            compass.setVisibility(View.GONE);
                        } else {
                            compass.setVisibility(View.VISIBLE);
                            int bearing = info.getBearing();
                            ImageView needle = (ImageView) infoWindow.findViewById(R.id.map_infowindow_imageview_compass_needle);
                            RotateDrawable drawable = (RotateDrawable) needle.getDrawable();

                            // needle direction relative to the map's rotation
                            int relativeBearing = (int) (bearing - map.getCameraPosition().bearing);
                            // Brings a negative difference into 0..360. For example, bearing 30
                            // with the camera at 350 gives -320, which becomes 40.
                            if (relativeBearing < 0) relativeBearing = 360 + relativeBearing;
                            relativeBearing = (relativeBearing > 360 ? relativeBearing - 360
                                    : relativeBearing);
                            // RotateDrawable levels run from 0 to 10000 across its rotation range.
                            // 40 degrees gives 10000 * 40 / 360 = 1111, and 90 degrees gives 2500.
                            int level = (int) (10000 * (relativeBearing / 360D));
                            drawable.setLevel(level);
                        }


                        TextView resourceStatusTV = (TextView) infoWindow
                                .findViewById(R.id.map_infowindow_resource_status);
                        // Places without resource status hide the line entirely.
                        if (!info.hasResourceStatus) {
                            resourceStatusTV.setVisibility(View.GONE);
                        } else {
                            resourceStatusTV.setVisibility(View.VISIBLE);
                            // A stale status shows "refreshing" and starts
                            // ResourceStatusFetcherService for this place's primary code. That
                            // service's broadcast reaches resourceStatusReceiver, which asks the
                            // active controller to show this code's window again.
                            if (info.hasValidResourceStatus()) {
                                resourceStatusTV.setText(info.resourceStatus);
                            } else {
                                resourceStatusTV
                                        .setText(getString(R.string.refreshing));
                                if (DebugFlags.enabled)
                                    Log.d(logTag, info.primaryCode
                                            + " resource status invalid - requesting...");
                                Intent resourceStatusService = new Intent(
                                        TransitMapActivity.this,
                                        ResourceStatusFetcherService.class);
                                resourceStatusService.putExtra("primary_code",
                                        info.primaryCode);
                                startService(resourceStatusService);
                            }
                        }
                    }
                }
                return infoWindow;
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                handleMarkerTapped(marker);
                // Returning false leaves the map's default tap handling in place after the
                // controller has been told.
                return false;
            }
        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker markerInfoSelected) {
                handleInfoTapped(markerInfoSelected);
            }
        });

        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                if (DebugFlags.enabled)
                    Log.d(logTag,
                            "onMapLongClick");
            }
        });

        // The overlays are attached here as well as in startLocationUpdates, because updates may
        // have started before the map existed.
        mapLayers().showOnMap(googleMap);
        if(mapOverlays != null) mapOverlays.attachMap(googleMap);

        // The first draw may have been skipped while googleMap was null. This replays it now that
        // markers can be added.
        if(activeController != null) activeController.onCursorLoaded(null);

        // The camera saved in onPause is restored through CameraPositionStore's update.
        map.moveCamera(CameraPositionStore.getLastMapCameraUpdate(this));
	}

    /**
     * After recreation the fragment manager already holds the ad fragment under "ad_frag_tag", so
     * it is reused. A new ad fragment is created only when adverts are to be shown.
     */
    private void initAdFragment(){
        if(adFragment == null) {
            adFragment = (MediatedAdFragment) getSupportFragmentManager().findFragmentByTag("ad_frag_tag");
            if(adFragment == null){
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if(MyApplication.instance.getShouldShowAdverts()) {
                    adFragment = createAdFragment();
                    fragmentTransaction.replace(
                            R.id.adDisplayFragment_Maps, adFragment, "ad_frag_tag");
                }
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Only removes the ad. An ad fragment that is already gone is not re-added here.
     */
    private void refreshAdsVisibility() {
        if(!MyApplication.instance.getShouldShowAdverts()){
            removeAdFragment();
        }
    }

	/**
	 * After removal the field is null, so calling this again does nothing.
	 */
	private void removeAdFragment(){
		if(adFragment != null){
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(adFragment);
			transaction.commitAllowingStateLoss();
			adFragment = null;
		}
	}

    /**
     * Also stores the new fragment in adFragment. The caller assigns the same value again.
     */
    private MediatedAdFragment createAdFragment(){
        adFragment = new MediatedAdFragment();
        adFragment.setArguments(buildAdArguments());
        return adFragment;
    }

    /**
     * The ad bundle and user info are passed as JSON strings in the arguments. MediatedAdFragment
     * reads them with the matching keys.
     */
    private Bundle buildAdArguments() {
        FATAdBundle adBundle = AdDefinitions.buildMapViewAds();
        FATAdRequestUserInfo user = AdDefinitions.buildUserInfo();
        // The adapter is registered for FATAdDefinition, so values of that type inside the bundle
        // are written through AdDefinitionTypeAdapter.
        Gson gson = new GsonBuilder().registerTypeAdapter(FATAdDefinition.class, new AdDefinitionTypeAdapter()).create();
        Bundle bundle = new Bundle();
        bundle.putString(MediatedAdFragment.AD_BUNDLE_KEY, gson.toJson(adBundle));
        bundle.putString(MediatedAdFragment.USER_INFO_KEY, gson.toJson(user));

        return bundle;
    }

    /**
     * A purchase reported while paused is ignored here. refreshAdsVisibility in onResume removes
     * the ad if MyApplication no longer wants adverts.
     */
    @Override
    public void onPurchased(String productIdentifier) {
        if(paused){
            return;
        }

        if(productIdentifier.equals(MyApplication.instance.getRemoveAdsProductID())){
            removeAdFragment();
        }
    }

    private boolean isMapMode() {
        return ViewMode.Map == viewType;
    }

    private boolean isListMode() {
        return ViewMode.List == viewType;
    }

    /**
     * Each container gets fresh LinearLayout params with its old width and height plus the new
     * weight. For example, (1.0, 0.0) gives the map the whole space in tabbed map mode.
     */
    void setPanelWeights(float mapWeight, float listWeight) {
        ViewGroup.LayoutParams lp = mapContainer.getLayoutParams();
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(lp.width, lp.height);
        llp.weight = mapWeight;
        mapContainer.setLayoutParams(llp);

        lp = listContainer.getLayoutParams();
        llp = new LinearLayout.LayoutParams(lp.width, lp.height);
        llp.weight = listWeight;
        listContainer.setLayoutParams(llp);
    }

    /**
     * Does nothing in MapAndList mode or when the list is already showing. Pending camera events
     * are cancelled because the map is about to be hidden.
     */
    void showListView() {
        if (LayoutMode.MapAndList != displayMode && !isListMode()) {
            viewType = ViewMode.List;
            mapOverlays.cancelPending();
            setPanelWeights(0.0f, 1.0f);
            listRadioButton.setChecked(true);
        }
    }

    /**
     * Does nothing in MapAndList mode or when the map is already showing. Setting viewType to
     * Unset first forces it to apply again.
     */
    private void showMapView() {
        if (LayoutMode.MapAndList != displayMode && !isMapMode()) {
            viewType = ViewMode.Map;
            setPanelWeights(1.0f, 0.0f);
            mapRadioButton.setChecked(true);
            // Camera restore waits for the next global layout, because a map that had zero weight
            // has no usable size until it is laid out.
            if(restoreMapOnShow){
                restoreMapOnShow = false;
                final View a = mapContainer;
                if(a != null){
                    // wait for the map to be laid out before moving the camera
                    a.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // API 16 renamed the listener-removal method. Removing the listener
                            // first makes the restore run once.
                            if (Build.VERSION.SDK_INT > 15) {
                                a.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                a.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            restorePreRouteCamera();
                        }
                    });
                }
            }
        }
    }

    /**
     * Called after each invalidateOptionsMenu. Near-stops mode shows search, favourites and
     * direction change. Route mode hides them, and shows cancel and journey planning depending on
     * whether a journey is being tracked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (destroyed) {
            return false;
        }
        // Returning false above after destruction keeps this from touching views and controllers
        // that onDestroy has released.
        if(dataSource().isNearLocationSource()){
            menu.findItem(R.id.mnuCancel).setVisible(false);
            menu.findItem(R.id.mnuChangeRouteDirection).setVisible(true);
            searchMenuItem.setVisible(true);
            menu.findItem(R.id.mnuFavorites).setVisible(searchView.isIconified());
            menu.findItem(R.id.mnuTrackJourney).setVisible(false);
            getTrackJourneyProvider().hideDropDown();
        } else {
            menu.findItem(R.id.mnuChangeRouteDirection).setVisible(false);
            searchMenuItem.setVisible(false);
            menu.findItem(R.id.mnuFavorites).setVisible(false);
            // While tracking, cancel is offered and planning is hidden. Otherwise planning is
            // offered and cancel is hidden.
            if(journeyController().hasTrackingJourney()){
                menu.findItem(R.id.mnuCancel).setVisible(true);
                menu.findItem(R.id.mnuTrackJourney).setVisible(true);
                menu.findItem(R.id.mnuPlanJourneyAV).setVisible(false);
            } else {
                menu.findItem(R.id.mnuCancel).setVisible(false);
                menu.findItem(R.id.mnuTrackJourney).setVisible(true);
                menu.findItem(R.id.mnuPlanJourneyAV).setVisible(true);
            }
        }

        // Providers are created lazily and re-attached only when the menu item holds a different
        // provider, for example after the menu has been inflated again.
        if (getPlanJourneyProvider() != MenuItemCompat.getActionProvider(planJourneyMenuItem)) {
            getPlanJourneyProvider().setVisibilityListener(null);
            MenuItemCompat.setActionProvider(planJourneyMenuItem, getPlanJourneyProvider());
        }

        // Stays null when the session has no directions or no journeys list, which the provider
        // receives as "no badge". For example, a response with 3 journeys sets the badge to 3.
        Integer journeysFound = null;
        if (dataSource().isJourneySource()) {
            DirectionsResponse response = routeStore().getResponse();
            if (response != null && response.journeys != null) {
                journeysFound = response.journeys.size();
            }
        }
        getPlanJourneyProvider().setBadgeCount(journeysFound);

        if (getTrackJourneyProvider() != MenuItemCompat.getActionProvider(trackJourneyMenuItem)) {
            getTrackJourneyProvider().setVisibilityListener(null);
            MenuItemCompat.setActionProvider(trackJourneyMenuItem, getTrackJourneyProvider());
        }

        // The expand/collapse listener is installed again on every prepare. It hides planning,
        // favourites and remove-ads while search is open, and restores them when search closes.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                optionsMenu.findItem(R.id.mnuPlanJourneyAV).setVisible(false);
                optionsMenu.findItem(R.id.mnuFavorites).setVisible(false);
                optionsMenu.findItem(R.id.mnuRemoveAds).setVisible(false);

                // Expanding from NO_SEARCH or HISTORY shows history. Expanding from RESULTS runs
                // the saved query again.
                if(searchState == SearchState.NO_SEARCH || searchState == SearchState.HISTORY) {
                    showSearchHistory();
                } else if(searchState == SearchState.RESULTS) {
                    searchResults(searchQuery);
                }

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                optionsMenu.findItem(R.id.mnuPlanJourneyAV).setVisible(true);
                optionsMenu.findItem(R.id.mnuFavorites).setVisible(true);
				optionsMenu.findItem(R.id.mnuRemoveAds).setVisible(MyApplication.instance.getShouldShowAdverts());
                // Cleared at once so that late onQueryTextChange calls see no previous text. The
                // fragment and view cleanup is posted 10 ms later.
                searchQuery = null;

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        applyDisplayMode();
                        TransitMapActivity.this.clearSearchResults();
                        removeSearchHistory();
                        TransitMapActivity.this.hideSearchResults();
                        TransitMapActivity.this.clearSearchBackground();
                        searchState = SearchState.NO_SEARCH;
                        unlockDrawer();
                    }
                }, 10);

                return true;
            }
        });

        menu.findItem(R.id.mnuChangeRouteDirection).setVisible(dataSource().canChangeDirection());

        boolean shouldShowAds = MyApplication.instance.getShouldShowAdverts();
		menu.findItem(R.id.mnuRemoveAds).setVisible(shouldShowAds);

        return true;
    }

    /**
     * Keeps the menu in optionsMenu for the search listeners, creates the search view, and only
     * then posts any pending route or search runnable, because both need searchMenuItem.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transitmapactivitymenu, menu);
        optionsMenu =  menu;

        setupSearchView(menu);

        planJourneyMenuItem = menu.findItem(R.id.mnuPlanJourneyAV);
        trackJourneyMenuItem = menu.findItem(R.id.mnuTrackJourney);

        if (pendingRouteRunnable != null) {
            // start this after a small delay else the panel doesn't show up
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(pendingRouteRunnable, 10);
            pendingRouteRunnable = null;
            pendingSearchRunnable = null;
        } else if (pendingSearchRunnable != null){
            // start this after a small delay, else the menu isn't found and the panel doesn't appear properly
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(pendingSearchRunnable, 10);
            pendingSearchRunnable = null;
        }

        return true;
    }

    /**
     * Created once and bound to this activity. Its listener handles taps on journeys and on the
     * new and return journey buttons.
     */
    private PlanJourneyActionProvider getPlanJourneyProvider() {
        if (planJourneyProvider == null) {
            planJourneyProvider = new PlanJourneyActionProvider(this);
            planJourneyProvider
                    .setListener(new PlanJourneyActionProvider.PlanJourneyActionProviderListener() {
                        @Override
                        public void onClickNoData(
                                PlanJourneyActionProvider provider) {
                            Log.d(logTag,
                                    "onClickNoData from PlanJourneyActionProvider");
                            openDirectionsRequest(TransitMapActivity.this);
                        }

                        @Override
                        public void onClickJourney(
                                PlanJourneyActionProvider planJourneyActionProvider,
                                Journey journey) {
                            // The tapped journey is selected in the planner. For example, tapping
                            // the second of 3 journeys shows "2" of "3", because the index is
                            // zero-based.
                            routeStore().setJourney(journey);
                            // Any failure while building the toast is ignored, so the redraw below
                            // always runs.
                            try {
                                int responseSize = routeStore().getResponse().getNumberOfJourneys();
                                int journeyIndex = routeStore().getResponse().journeys.indexOf(journey);

                                String str = getString(R.string.displaying_journey_template, String.valueOf(journeyIndex + 1), String.valueOf(responseSize));
                                Toast toast = Toast.makeText(TransitMapActivity.this, str, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.TOP, 0, (int) UnitConverter.dpToPx(TransitMapActivity.this, 200));
                                toast.show();
                            } catch(Exception ex){}
                            // onRefresh sets the journey controller's summaryAvailable flag, and
                            // onCursorLoaded(null) then draws the newly selected journey.
                            activeController.onRefresh();
                            activeController.onCursorLoaded(null);
                        }

                        // Both buttons open DirectionsRequestActivity with CLEAR_TOP. The extra
                        // tells it whether to start a new journey or a return journey.
                        @Override
                        public void onClickNewJourneyButton(
                                PlanJourneyActionProvider provider) {
                            Intent startNewIntent = new Intent(
                                    TransitMapActivity.this,
                                    DirectionsRequestActivity.class);
                            startNewIntent
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startNewIntent.putExtra(
                                    "NEW_JOURNEY", true);
                            startActivity(startNewIntent);
                        }

                        @Override
                        public void onClickReturnJourneyButton(
                                PlanJourneyActionProvider provider) {
                            Intent startReturnIntent = new Intent(
                                    TransitMapActivity.this,
                                    DirectionsRequestActivity.class);
                            startReturnIntent
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startReturnIntent.putExtra(
                                    "RETURN_JOURNEY",
                                    true);
                            startActivity(startReturnIntent);
                        }
                    });
        }
        return planJourneyProvider;
    }

    /**
     * Created once. The tracker is bound at creation and changed later by startOrPauseTracking and
     * stopTracking.
     */
    private TrackJourneyActionProvider getTrackJourneyProvider() {
        if (trackJourneyProvider == null) {
            trackJourneyProvider = new TrackJourneyActionProvider(this);
            trackJourneyProvider
                    .setListener(new TrackJourneyActionProvider.TrackJourneyActionProviderListener() {
                        @Override
                        public void onClickStartPauseButton(
                                TrackJourneyActionProvider trackJourneyActionProvider) {
                            journeyController().startOrPauseTracking(true);
                        }

                        @Override
                        public void onClickOptionsButton(
                                TrackJourneyActionProvider trackJourneyActionProvider) {
                            journeyController().openTrackingSettings();
                        }

                    });
            // May be null before tracking has ever started.
            trackJourneyProvider.setJourneyTracker(journeyTracker());
        }
        return trackJourneyProvider;
    }

    /**
     * Must run before pendingRouteRunnable or pendingSearchRunnable is posted, since both use
     * searchMenuItem and searchView.
     */
    private void setupSearchView(Menu menu) {
        searchMenuItem = menu.findItem(R.id.mnuSearch);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Lets the expanded search field fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Submitting does nothing extra, because results are already refreshed on every change.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Ignored while no search is open, and when the text equals searchQuery. That
                // second rule is what lets onResume's clear-then-set trick fire exactly once.
                if(searchState == SearchState.NO_SEARCH || newText.equals(searchQuery)) {
                    return true;
                }

                searchQuery = newText;

                // Non-empty text swaps history for results. Empty text keeps the results fragment
                // informed and brings history back.
                if (searchQuery != null && searchQuery.length() > 0) {
                    removeSearchHistory();
                    searchResults(searchQuery);
                    if(fragmentSearchResults != null){
                        fragmentSearchResults.search(searchQuery, getCurrentLocation());
                    }
                } else {
                    // The results fragment is also given the empty query, so it can clear what it
                    // shows.
                    if(fragmentSearchResults != null){
                        fragmentSearchResults.search(searchQuery, getCurrentLocation());
                    }
                    showSearchHistory();
                }
                return true;
            }
        });

        // The flag set by the drawer's search item opens search as soon as the menu exists, then
        // clears itself.
        if(openSearchOnMenu){
            openSearchOnMenu = false;
            searchMenuItem.expandActionView();
            searchView.setIconified(false);
            optionsMenu.findItem(R.id.mnuPlanJourneyAV).setVisible(false);
            optionsMenu.findItem(R.id.mnuFavorites).setVisible(false);
            showSearchHistory();
        }
    }

    /**
     * The shown calls collapse the view, clear fragments and the background bitmap, hide the
     * container and forget the query. Callers such as onNewIntent rely on this before moving the
     * map.
     */
    public void resetSearch() {
        searchState = SearchState.NO_SEARCH;
        searchMenuItem.collapseActionView();
        clearSearchResults();
        removeSearchHistory();
        hideSearchResults();
        clearSearchBackground();
        searchQuery = null;
    }

    /**
     * Expands search before setting text, so the view is on screen. The query is not submitted
     * (false).
     */
    private void setSearchQuery(String query){
        searchMenuItem.expandActionView();
        searchView.setQuery(query, false);
        searchView.setFocusable(true);
    }

	/**
	 * The drawer toggle sees the item first. Pending camera events are then cancelled whenever the
	 * map is visible, before any item acts.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle
        if(drawerToggle.onOptionsItemSelected(item)){
            // The home/drawer icon was handled by the toggle, so the remaining checks are skipped.
            return true;
        }

        boolean processed = true;

		// The throttled camera listener's pending events are cancelled only when the map is on
		// screen: always in MapAndList mode, and in map mode when tabbed.
		if (LayoutMode.MapAndList == displayMode || isMapMode())
			mapOverlays.cancelPending();

		int itemId = item.getItemId();
		if (itemId == R.id.mnuFavorites) {
			openFavorites();
		} else if (itemId == R.id.mnuChangeRouteDirection) {
			showRouteLegPicker();
		} else if (itemId == R.id.mnuRemoveAds) {
            FirebaseAnalytics.getInstance(this).logEvent("remove_ads_overflow_tap", null);
            TransitMapActivity.startProductPurchase(this, MyApplication.instance.getRemoveAdsProductID(), R.drawable.ad_fingertap2);
		} else if (itemId == R.id.mnuPlanJourneyAV) {
            openDirectionsRequest(this);
		} else if (itemId == R.id.mnuCancel) {
            returnToMapState();
		} else {
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

    /**
     * A planner that already holds a directions response opens in browse mode. Otherwise a new
     * journey request starts. The context parameter is not used; the intent is built from this
     * activity.
     */
    private void openDirectionsRequest(Context context){
        Intent startDirectionsRequestIntent = new Intent(this,
                DirectionsRequestActivity.class);
        if (routeStore().getResponse() != null) {
            startDirectionsRequestIntent.putExtra(
                    "RESPONSE_BROWSER", true);
        }else {
            startDirectionsRequestIntent.putExtra(
                    "NEW_JOURNEY", true);
        }
        FirebaseAnalytics.getInstance(this).logEvent("journey_planner_open", null);
        startActivity(startDirectionsRequestIntent);
    }

    /**
     * Called by the throttled camera listener once movement settles. The work is passed on through
     * postMapPanned.
     */
    @Override
	public void onCameraSettled(ThrottledCameraListener source, CameraPosition position,
			LatLngBounds bounds) {
		if (DebugFlags.enabled)
			logCameraState("onCamPositionChangeEnded", position, bounds);
		postMapPanned(position, bounds);
	}

    /**
     * Posts to the UI thread, whatever thread the settle event arrived on.
     */
    void postMapPanned(final CameraPosition a, final LatLngBounds b) {
        if(DebugFlags.enabled) Log.i(logTag, "Map moved");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onMapPanned(a, b);
			}
		});
	}

    /**
     * Updates the tracker's map location, checks whether following should stop because the user
     * panned away, tells the active controller, and then shows or hides area advice for the new
     * map centre.
     */
    void onMapPanned(CameraPosition position, LatLngBounds bounds) {
        if(DebugFlags.enabled) Log.i(logTag, "Map panned/zoomed");
        if (googleMap == null) {
            if (DebugFlags.enabled)
                Log.w(logTag,
                        "Map is NULL; bailing out of handleMapPannedOrZoomed");
            return;
        }

        // A null position means "use the current camera". The controller still receives the
        // original, possibly null, position.
        CameraPosition a;
        if(position == null){
            a = googleMap.getCameraPosition();
        } else {
            a = position;
        }

        // The map location must be updated before the area check below, which reads it back from
        // UserLocationTracker.
        UserLocationTracker.getInstance().setMapLocation(a.target);
        updateLocationCentredFlag();
        activeController.onCameraChanged(position, bounds);

        updateAreaAdviceFor(UserLocationTracker.getInstance().mapLocation);
    }

    /**
     * Leaves the advice untouched when the location or the allowed areas are null. Otherwise it
     * shows the advice only when the point lies outside every allowed area.
     */
    private void updateAreaAdviceFor(Location a) {
        if(a !=  null) {
            FeatureCollection allowedAreas = RemoteSettingsManager.getInstance().getSettings2().getCoverageAreas();
            if (allowedAreas != null) {
                if (GeoJsonHelper.containsPoint(allowedAreas, new LatLng(a.getLatitude(), a.getLongitude()))) {
                    postHideAreaAdvice();
                } else {
                    postShowAreaAdvice();
                }
            }
        }
    }

    /**
     * Compares the camera target with the last user fix. Each coordinate must be within 0.00005
     * degrees. It returns false before the map is ready or before any fix.
     */
    Boolean isCentredOnUser() {
        if(googleMap == null) return false;
        CameraPosition position = googleMap.getCameraPosition();
        LatLng a = UserLocationTracker.getInstance().getUserLatLng();
        if(a == null){
            return false;
        }

        // For example, a target at 51.50000 with a fix at 51.50004 gives a delta of 0.00004, which
        // counts as centred if the longitude delta is also under 0.00005.
        double latDelta = Math.abs(position.target.latitude - a.latitude);
        double lonDelta = Math.abs(position.target.longitude - a.longitude);

        if (latDelta < 0.00005 && lonDelta < 0.00005) {
            return true;
        }
        return false;
    }


    /**
     * Called on every onResume, and whenever the session's source changes. Near-location data
     * selects the near-stops controller, and every other source selects the journey controller.
     */
    @Override
    public void onSourceChanged(DataSource source) {
        MapController newController;
        switch (source){
            case NearLocationSource:
                newController = nearStopsController();
                break;
            default:
                newController = journeyController();
                break;
        }

        // Switching away from near stops saves the current camera, both in the field and in
        // CameraPositionStore under "PreRoute", so returnToMapState and onOriginReached can go
        // back to it.
        if(newController != activeController){
            if(activeController != null) {
                if(activeController instanceof NearStopsController){
                    preRouteCameraPosition = currentCameraPosition();
                    CameraPositionStore.savePosition(this, "PreRoute", preRouteCameraPosition);
                }
                activeController.onHide();
            }
            activeController = newController;
        }
        // Runs even when the controller did not change. On each resume this restarts near-stop
        // loaders or redraws the journey.
        activeController.onShow();
    }

    public void showRouteLoading() {
        showLoading();
    }

    public void hideRouteLoading() {
        hideLoading();
    }

    /**
     * An empty or null description falls back to the generic error string. The loading spinner is
     * always hidden.
     */
    public void showFetchError(String description) {
        Toast.makeText(
                this,
                TextUtils.isEmpty(description)
                        ? getString(R.string.error_getting_data)
                        : description, Toast.LENGTH_LONG)
                .show();
        hideLoading();
    }

    /**
     * Both tap handlers are no-ops once activeController is cleared in onDestroy.
     */
    private void handleInfoTapped(Marker marker) {
        if (activeController != null) {
            activeController.onInfoTapped(marker);
        }
    }

    private void handleMarkerTapped(Marker marker) {
        if (activeController != null) {
            activeController.onMarkerTapped(marker);
        }
    }

    private void showPlaceDetails(PlacePoint placePoint){
        PlacePointActions.openPlaceInfo(this, placePoint);
    }

    /**
     * Only RESULT_OK starts a route lookup. Any other result does nothing.
     */
    private void onPlaceResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            applyRouteFromIntent(data);
        }
    }

    /**
     * Does nothing when there is no connection. When the connectivity check returns true (the
     * warning path), nothing is requested.
     */
    private void applyRouteFromIntent(Intent data) {
        if (!MyApplication.instance.showWarningIfNoInternet(this)) {
            // A route id takes precedence over a token. An intent with neither is ignored, and no
            // tap is logged.
            String routeId = data.getStringExtra("RouteID");
            if (!TextUtils.isEmpty(routeId)) {
                journeyController().findRouteById(routeId, pendingStop);
                logRouteTap();
            } else {
                String token = data.getStringExtra("RouteToken");
                if (!TextUtils.isEmpty(token)) {
                    journeyController().findRouteByToken(token, pendingStop);
                    logRouteTap();
                }
            }
        }
    }

    private void logRouteTap() {
        FirebaseAnalytics.getInstance(this).logEvent("route_map_tap", null);
    }

    /**
     * Every successful route lookup opens the direction chooser, unless the activity is finishing.
     */
    public void onDirectionsLoaded(DirectionsResponse response) {
        if (!isFinishing())
            showRouteDialog();
    }

    private void showRouteDialog() {
        showDialog(0);
    }

    /**
     * Dialog id 0 is the route-direction chooser. Any error in building it caught as
     * NullPointerException results in a null dialog.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = null;
			try {

				String chooseRouteDataString = getResources().getString(
						R.string.choose_route_direction);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The list is built from the journey controller's route legs. The position tapped
				// becomes the journey index in selectRouteDirection.
				ArrayAdapter<String> routesAdapter = new ArrayAdapter<String>(
						this,
						R.layout.custom_dialog_list_item,
						android.R.id.text1, journeyController().getRouteLegs());
				builder.setAdapter(routesAdapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di,
									int which) {
								selectRouteDirection(which);
							}
						});
				builder.setTitle(chooseRouteDataString);
				builder.setCancelable(true);
				// Cancelling the chooser abandons the route completely and returns to the
				// near-stops map.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface di) {
                        returnToMapState();
					}
				});
				dialog = builder.create();
			} catch (NullPointerException ex) {
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Managed dialogs are built once per id and prepared again before each show, so the adapter is
	 * replaced here to show the current legs.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 0:
			((AlertDialog) dialog)
					.getListView()
					.setAdapter(
							new ArrayAdapter<String>(
									this,
									R.layout.custom_dialog_list_item,
									journeyController().getRouteLegs()));
			break;
		default:
			break;
		}
	}

	/**
	 * The journey controller selects the journey by index and redraws it.
	 */
	private void selectRouteDirection(int index) {
		journeyController().selectJourneyByIndex(index);
	}

	/**
	 * Leaves route mode. It returns to the map and the pre-route camera, seeds the near-stops
	 * controller with the current camera, stops tracking, clears route drawings and data, and
	 * switches the source back to near location.
	 */
	private void returnToMapState() {
        // In list mode the camera restore has to wait for the map to be laid out, so it is
        // delegated to showMapView through restoreMapOnShow.
        if(isListMode()){
            restoreMapOnShow = true;
            showMapView();
        } else {
            restorePreRouteCamera();
        }

        // The near-stops controller gets the current zoom and target before the source switch, so
        // its first load after onShow uses them.
        CameraPosition position = googleMap.getCameraPosition();
        if (position != null) {
            nearStopsController().setZoomLevel(position.zoom);
            UserLocationTracker.getInstance().setMapLocation(position.target);
        }

        // The projection can throw before the map is laid out. In that case the bounds are set to
        // null, and isZoomedEnough will not load stops until the camera moves.
        try {
            nearStopsController().setVisibleBounds(googleMap.getProjection().getVisibleRegion().latLngBounds);
        } catch (Exception e) {
            if (DebugFlags.enabled)
                Log.w(logTag,
                        "failed to set visible region - map laid out yet?");
            nearStopsController().setVisibleBounds((LatLngBounds) null);
        }

        // Tracking stops before the source changes, so no tracker callback arrives for a journey
        // that has been cleared.
        journeyController().stopTracking();
        journeyController().clearRouteOverlays();
        dataSource().clearSourceData();
        dataSource().setSource(DataSource.NearLocationSource);
	}

    /**
     * Does nothing when no pre-route camera is stored. After animating, the field is cleared and
     * the now-null value is passed to the "PreRoute" store key.
     */
    private void restorePreRouteCamera() {
        if(preRouteCameraPosition != null){
            animateToPosition(preRouteCameraPosition, (GoogleMap.CancelableCallback) null);
            preRouteCameraPosition = null;
            CameraPositionStore.savePosition(this, "PreRoute", preRouteCameraPosition);
        }
    }

    /**
     * Fewer than 2 legs shows an error. Exactly 2 simply flips to the other journey. More than 2
     * opens the chooser dialog. For example, 3 legs opens the dialog.
     */
    private void showRouteLegPicker() {
        int legCount = journeyController().getRouteLegs().length;
        if (legCount < 2) {
            Toast.makeText(this, getText(R.string.error_route_one_leg), Toast.LENGTH_LONG).show();
        } else {
            pendingStop = null;
            if (legCount == 2)
                journeyController().selectNextJourney();
            else
                showRouteDialog();
        }
    }

    private CameraPosition currentCameraPosition(){
        if(googleMap == null) return null;
        return googleMap.getCameraPosition();
    }

    /**
     * Skipped quietly when the map or the position is null. The callback may be null.
     */
    private void animateToPosition(CameraPosition cameraPosition, GoogleMap.CancelableCallback callback){
        if(googleMap != null && cameraPosition != null){
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), callback);
        }
    }

    private boolean isRoute3dEnabled() {
        return MyApplication.instance.getPreferences()
                .getBoolean("use_3d_for_route_display", false);
    }

    /**
     * Makes the bottom panel visible and reuses the slider fragment under "ExplorerFragmentTag"
     * when one exists. A new slider starts in the current 3D mode.
     */
    private void showRouteSlider() {
        bottomView.setVisibility(View.VISIBLE);
        routeSliderFragment = (TransitJourneySliderFragment) getSupportFragmentManager().findFragmentByTag(
                "ExplorerFragmentTag");

        if (routeSliderFragment == null) {
            routeSliderFragment = TransitJourneySliderFragment
                    .newInstance(isRoute3dEnabled());
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.mapactivity_bottomview,
                    routeSliderFragment, "ExplorerFragmentTag");
            fragmentTransaction.commit();
        }

        // The first-route balloon is shown only while the map is visible.
        if (viewType == ViewMode.Map) {
            BalloonTips.getInstance().showBalloonOnce(this,
                    BalloonTips.BalloonTip.FirstBusRoute);
        }
    }

    /**
     * Any exception during removal is swallowed. The reference is cleared in either case, so the
     * next showRouteSlider looks it up or creates it again.
     */
    private void hideRouteSlider() {
        if (routeSliderFragment != null) {
            try {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.remove(routeSliderFragment);
                fragmentTransaction.commit();
            } catch (Exception ex) {
                if (DebugFlags.enabled)
                    Log.w(logTag, "Error removing route slider fragment");
            }
            routeSliderFragment = null;
        }
    }

    private void hideBottomView() {
        bottomView.setVisibility(View.GONE);
    }

    /**
     * Slider callback. When follow-tracking is on, the camera goes back to the whole journey, the
     * list scrolls to the top, and the pre-route camera is reloaded from the store.
     */
    @Override
    public void onOriginReached(boolean hasFollowTrackingOn) {
        if (hasFollowTrackingOn) {
            journeyController().restoreRouteCamera();
            journeyController().scrollToTop();
            // Reloaded because onPositionChanged clears the field while following.
            preRouteCameraPosition = CameraPositionStore.loadPosition(this, "PreRoute");
        }
        selectedLeg = null;
        selectedCall = null;
    }

    /**
     * When follow-tracking is on, the camera moves to the destination. The selected leg and call
     * are forgotten in either case.
     */
    @Override
    public void onDestinationReached(boolean hasFollowTrackingOn) {
        if (hasFollowTrackingOn) {
            journeyController().focusDestination();
        }
        selectedLeg = null;
        selectedCall = null;
    }

    /**
     * Slider callback. It moves the camera to the projected point when following, then expands and
     * scrolls the journey list only when the leg or the stop call has changed.
     */
    @Override
    public void onPositionChanged(final boolean hasFollowTrackingOn,
                                  final JourneyLeg selectedLeg, float totalLegPercentage,
                                  final LatLng projectedLatLng, final TransitStopScheduledCall selectedStop) {
        // Clears the pre-route camera while following, so it is no longer restored from the field.
        // onOriginReached reloads it from the store.
        if (projectedLatLng != null && hasFollowTrackingOn) {
            journeyController().focusOnLatLng(projectedLatLng);
            preRouteCameraPosition = null;
        }
        // If the leg is unchanged and the call is unchanged, the method returns without touching
        // the list. A change in the call alone still updates it.
        boolean needsUpdate = false;
        if (selectedLeg != this.selectedLeg) {
            needsUpdate = true;
            this.selectedLeg = selectedLeg;
        }
        if (selectedStop != this.selectedCall) {
            this.selectedCall = selectedStop;
        } else if (!needsUpdate) {
            return;
        }
        // Uses the stored fields, which now hold the new values.
        journeyController().expandLegAndScroll(this.selectedLeg, this.selectedCall);
    }

    @Override
    public void on3DToggleRequested() {
        toggleRoute3d();
    }

    /**
     * Flips the stored preference, applies it to the camera and the slider, and confirms with a
     * toast naming the new state.
     */
    private void toggleRoute3d() {
        boolean enabled = !isRoute3dEnabled();
        save3dPreference(enabled);
        applyRoute3d();
        Toast.makeText(this,
                enabled ? R.string.mnu3D
                        : R.string.clear_3D, Toast.LENGTH_LONG)
                .show();
    }

    private void save3dPreference(boolean enable) {
        SharedPreferences.Editor prefEditor = MyApplication.instance.getPreferences().edit();
        prefEditor.putBoolean("use_3d_for_route_display", enable);
        prefEditor.apply();
    }

    /**
     * Reads the preference, so it can be called at any time to make the map match it.
     */
    private void applyRoute3d() {
        if (isRoute3dEnabled()) {
            enableRoute3d();
        } else {
            disableRoute3d();
        }
    }

    /**
     * Resetting cameraFinished makes getRouteZoomTilt return the real tilt (60) instead of -1 for
     * this move.
     */
    private void enableRoute3d() {
        // Without this reset, a finished follow animation would make the tilt -1, and the 3D
        // change would never reach the camera.
        cameraFinished = false;
        setTilt(journeyController().getRouteZoomTilt());
        if(routeSliderFragment != null) {
            routeSliderFragment.set3DMode(true);
        }
    }

    private void disableRoute3d() {
        cameraFinished = false;
        setTilt(0);
        if(routeSliderFragment != null) {
            routeSliderFragment.set3DMode(false);
        }
    }

    /**
     * Request code 2 sends the result to handleFavoriteResult.
     */
    void openFavorites() {
        startActivityForResult(new Intent(this, FavoritesActivity.class), 2);
    }

    /**
     * Favourites return one of three custom result codes: 10 runs a departure lookup, 12
     * relaunches a place or route, and 11 applies a route. Any other code does nothing.
     */
    private void handleFavoriteResult(int resultCode, Intent data) {
        // Result code 12 is passed on as RESULT_OK, because handleRelaunchResult only acts on OK.
        if (resultCode == 10) {
            handleDepartureIntent(data);
        } else if (resultCode == 12) {
            handleRelaunchResult(Activity.RESULT_OK, data);
        }
        if (resultCode == 11) {
            applyRouteFromIntent(data);
        }
    }

    /**
     * The departure data is used only on RESULT_OK.
     */
    private void handleScheduleResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            handleDepartureIntent(data);
        }
    }

    /**
     * The "relaunch_rti_view" action reopens place details for the attached place point. Any other
     * action is treated as a route result.
     */
    private void handleRelaunchResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if ("relaunch_rti_view".equals(data.getAction())) {
                PlacePoint placePoint = TypeUtils.castOrNull(data.getParcelableExtra("placepoint"), PlacePoint.class);
                showPlaceDetails(placePoint);
            } else {
                applyRouteFromIntent(data);
            }
        }
    }

    /**
     * Needs both the route name and the stop id. When either is empty, a "no results" toast is
     * shown instead.
     */
    private void handleDepartureIntent(Intent data) {
        if (data == null || data.getExtras() == null)
            return;
        String routeName = data.getStringExtra("RouteName");
        String stopID = data.getStringExtra("StopID");
        Date scheduledTime = TimeHelper.getDateExtra(data, "ScheduledDepartureTime");
        Date expectedTime = TimeHelper.getDateExtra(data, "ExpectedDepartureTime");
        if (!TextUtils.isEmpty(routeName) && !TextUtils.isEmpty(stopID)) {

            // Nothing is requested when there is no connection.
            if(!MyApplication.instance.showWarningIfNoInternet(this)) {
                // Only the stop id is known here, so the stop object is cleared and the lookup is
                // made by line.
                TransitMapActivity.pendingStopId = stopID;
                TransitMapActivity.pendingStop = null;
                journeyController().findRouteByLine(routeName, stopID, scheduledTime, expectedTime);
            }
        } else {
            Toast.makeText(
                    this,
                    this.getString(R.string.error_search_no_results),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request code 4 sends the result to onPreferencesResult. openTrackingSettings uses the same
     * code.
     */
    void openSettings() {
        startActivityForResult(new Intent(this, SettingsActivity.class), 4);
    }

	/**
	 * Acts only on RESULT_OK with data. A cleared-stops flag is only logged. A display-mode change
	 * reapplies the layout.
	 */
	void onPreferencesResult(int resultCode, Intent data) {
		if (DebugFlags.enabled)
			Log.i(logTag, "Preferences activity finished.");
		if (Activity.RESULT_OK != resultCode || data == null)
			return;
		if (data.getBooleanExtra("cleared_stops", false)) {
			if (DebugFlags.enabled)
                Log.i(logTag, "Clearing Near Stops map markers.");
		} else if (data.getBooleanExtra("display_mode", false)) {
			if (DebugFlags.enabled)
				Log.i(logTag, "Display mode changed");
			// The mode is read again from preferences, and nothing happens when it is unchanged.
			LayoutMode mode = readDisplayMode();
			if (mode != displayMode) {
				displayMode = mode;
				applyDisplayMode();
				if (LayoutMode.TabbedMapOrList == displayMode) {
					// Resetting to Unset makes showMapView pass its guard and set the map weights
					// again. Otherwise a map that was already selected would keep the old
					// MapAndList weights.
					viewType = ViewMode.Unset;
					showMapView();
				}
			}
		}
	}

    /**
     * The dialog changes the vehicle-type filter. onVehicleTypeSelected and
     * onVehicleTypeDeselected are this activity's callbacks for that filter.
     */
    private void showVehicleFilter() {
        VisibleVehicleTypesDialogFragment dlg = new VisibleVehicleTypesDialogFragment();
        dlg.show(getSupportFragmentManager(), "vehicle_filter_tag");
    }

    /**
     * The same as searchResults, except that a query differing from the view's text is first
     * written into the view and then scheduled.
     */
    public void searchAndFocus(String query) {
        showSearchResultsFor(query, true);
    }

    public void searchResults(String query) {
        showSearchResultsFor(query, false);
    }

    /**
     * Locks the drawer, attaches the results fragment to the results container, marks RESULTS, and
     * then either schedules or runs the search.
     */
    public void showSearchResultsFor(String query, boolean focusFirstResult) {
        // The drawer stays locked until the search closes, through unlockDrawer in the collapse
        // cleanup.
        lockDrawer();
        if (fragmentSearchResults == null) {
            fragmentSearchResults = new SearchResultsFragment();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        // The two branches depend on the fragment's isAdded() result. The first one passes the container
        // id and the "search_tag" tag.
        if (!fragmentSearchResults.isAdded()) {
            fragmentTransaction.replace(
                    R.id.search_results_container, fragmentSearchResults, "search_tag");
        } else {
            fragmentTransaction.show(fragmentSearchResults);
        }
        fragmentTransaction.commitAllowingStateLoss();

        // Set before the search starts, so that onQueryTextChange will handle the follow-up edits.
        searchState = SearchState.RESULTS;
        findViewById(R.id.search_results_container).setVisibility(
                View.VISIBLE);
        // A null or empty query shows the fragment without searching.
        if (query != null && !query.isEmpty()) {
            // Only focusFirstResult with a differing view text goes through scheduleSearch. Every
            // other case searches immediately with the current location.
            if (!searchView.getQuery().equals(query) && focusFirstResult) {
                searchView.setQuery(query, false);
                searchView.invalidate(); //force layout
                fragmentSearchResults.scheduleSearch(query, getCurrentLocation(), false);
            } else {
                fragmentSearchResults.search(query, getCurrentLocation());
            }
        }
    }

    /**
     * Logs the open, locks the drawer, shows the history fragment in the shared results container,
     * and marks HISTORY.
     */
    private void showSearchHistory() {
        FirebaseAnalytics.getInstance(this).logEvent("search_open", null);
        lockDrawer();

        if (fragSearchHistory == null) {
            fragSearchHistory = new SearchHistoryFragment();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        if (!fragSearchHistory.isAdded()) {
            fragmentTransaction.replace(
                    R.id.search_results_container, fragSearchHistory, "search_history_tag");
        } else {
            fragmentTransaction.show(fragSearchHistory);
        }
        fragmentTransaction.commitAllowingStateLoss();

        findViewById(R.id.search_results_container).setVisibility(
                View.VISIBLE);

        // HISTORY makes the next expand show history again, and lets onResume restore it after a
        // pause.
        searchState = SearchState.HISTORY;
    }

    /**
     * The reference is dropped, so the next showSearchResultsFor creates a new results fragment.
     */
    private void clearSearchResults(){
        getSupportFragmentManager().popBackStack();
        // A new fragment is created on the next search.
        fragmentSearchResults = null;

    }

    /**
     * Returns true when a history fragment was found under its tag. The reference is always
     * cleared.
     */
    private boolean removeSearchHistory(){
        boolean historyVisible = false;
        Fragment old = getSupportFragmentManager()
                .findFragmentByTag("search_history_tag");
        if (old != null) {
            historyVisible = true;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.remove(old);
            fragmentTransaction.commit();
        }
        fragSearchHistory = null;
        return historyVisible;
    }

    /**
     * Hides the shared container and switches the window back to pan mode. captureScreenshot
     * switches it to resize mode.
     */
    private void hideSearchResults() {
        findViewById(R.id.search_results_container).setVisibility(
                View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    /**
     * Returns the cached background bitmap when one is held, otherwise builds a blurred capture.
     * The callback may come later, after the map snapshot arrives.
     */
    public void takeScreenshot(ScreenshotCallback callback){
        if(searchBackgroundBitmap != null) {
            callback.onBitmapReady(new BitmapDrawable(getResources(), searchBackgroundBitmap));
        } else {
            captureScreenshot(callback);
        }
    }

    /**
     * Hides the background image and recycles the bitmap it held, so its memory is freed at once.
     */
    private void clearSearchBackground() {
        ((ImageView) findViewById(R.id.search_background)).setVisibility(View.GONE);
        if(searchBackgroundBitmap != null){
            searchBackgroundBitmap.recycle();
            searchBackgroundBitmap = null;
        }
    }

    /**
     * Draws the view container into a bitmap, lays the map snapshot over it, blurs the result and
     * hands it to the callback. Nothing happens, and the callback is not called, while the
     * container has no size.
     */
    private void captureScreenshot(final ScreenshotCallback callback) {
        final View a = this.findViewById(R.id.ad_map_and_list_container);
        if (a != null && a.getWidth() != 0 && a.getHeight() != 0) {
            View adView = a.findViewById(R.id.adDisplayFragment_Maps);
            // the map snapshot is drawn below the advert
            final int adPadding = adView != null && adView.getVisibility() != View.GONE ? adView.getHeight() : 0;
            // ARGB_8888 at the container's full size. For example, 1080×1920 gives about 8 MB
            // before blurring.
            final Bitmap b = Bitmap.createBitmap(a.getWidth(), a.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(b);
            // The ordinary views are drawn first. The map surface arrives separately as a
            // snapshot, drawn on top in the callback.
            a.draw(c);

            // A null snapshot (list mode) leaves only the drawn views to be blurred.
            takeSnapshot(new GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap mapSnapshot) {
                    if (mapSnapshot != null) {
                        // A snapshot as wide as the container is drawn at x = 0. A narrower one is
                        // right-aligned: for a 1080-wide container and a 720-wide snapshot, it is
                        // drawn at x = 360.
                        if (mapSnapshot.getWidth() == a.getWidth()) {
                            c.drawBitmap(mapSnapshot, 0, adPadding, null);
                        } else {
                            c.drawBitmap(mapSnapshot, a.getWidth() - mapSnapshot.getWidth(), adPadding, null);
                        }
                        mapSnapshot.recycle();
                    }

                    // The source bitmap is recycled once the blurred copy exists. The callback
                    // owns only the blurred result.
                    Bitmap result = BlurUtil.blurBitmap(TransitMapActivity.this, b);
                    b.recycle();
                    callback.onBitmapReady(new BitmapDrawable(getResources(), result));

                    // Resize mode is set after the background is ready. hideSearchResults switches
                    // back to pan.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            });
        }
    }

    /**
     * The agency screen class comes from MyApplication, not from a fixed class.
     */
    private void openAgencies() {
		startActivity(new Intent(this, MyApplication.instance.getAgencyActivityClass()));
	}

    /**
     * The extra marks the onboarding as launched from the menu, and the event is logged before
     * starting it.
     */
    private void openOnboarding() {
        Intent i = new Intent(this, OnboardingActivity.class);
        i.putExtra("launched_from_menu", true);
        FirebaseAnalytics.getInstance(this).logEvent("tutorial_begin", null);
        startActivity(i);
    }

	/**
	 * Routes each request code to its handler: 2 favourites, 4 settings, 6 purchase, and the
	 * remaining codes to the place, schedule and relaunch handlers. Unknown codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			handleFavoriteResult(resultCode, data);
			break;
		case 4:
			onPreferencesResult(resultCode, data);
			break;
        case 6:
            onBillingResult(resultCode, data);
            break;
		case 123:
			onPlaceResult(resultCode, data);
			break;
        case 5000:
            handleScheduleResult(resultCode, data);
            break;
        case 5001:
            handleRelaunchResult(resultCode, data);
            break;

        default:
            break;
		}
	}

	// SPIN BAR

	private void showLoading() {
		// Posts to the UI thread, so route and stops callbacks can call it from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                showLoadingSpinner();
			}
		});
	}

	private void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                hideLoadingSpinner();
			}
		});
	}

	/**
	 * The empty-list hint switches to "please wait" while loading, and hideLoadingSpinner switches
	 * it back.
	 */
	private void showLoadingSpinner() {
		spinBar.setVisibility(View.VISIBLE);
        listEmptyHintLabel.setText(getString(R.string.please_wait));
	}

	/**
	 * Only resets the hint text when the spinner was actually visible.
	 */
	private void hideLoadingSpinner() {
		if (spinBar.getVisibility() == View.VISIBLE) {
			spinBar.setVisibility(View.GONE);
            listEmptyHintLabel.setText(getString(R.string.main_list_hint));
		}
	}

	/**
	 * Zoom advice has priority over area advice in refreshAdviceViews.
	 */
	private void showZoomAdvice() {
		zoomAdviceShown = true;
		refreshAdviceViews();
	}

	private void hideZoomAdvice() {
		zoomAdviceShown = false;
		refreshAdviceViews();
	}

    /**
     * Posts to the UI thread, because onMapPanned can call it from the throttled camera path.
     */
    void postShowAreaAdvice(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAreaAdvice();
            }
        });
    }

    void postHideAreaAdvice(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideAreaAdvice();
            }
        });
    }

	void showAreaAdvice() {
		areaAdviceShown = true;
		refreshAdviceViews();
	}

	void hideAreaAdvice() {
		areaAdviceShown = false;
		refreshAdviceViews();
	}

	/**
	 * Zoom advice always hides area advice. Area advice shows only while zoom advice is off.
	 */
	void refreshAdviceViews() {
		if (zoomAdviceShown) {
			areaAdviceView.setVisibility(View.GONE);
			zoomAdviceView.setVisibility(View.VISIBLE);
		} else {
			zoomAdviceView.setVisibility(View.GONE);
			if (areaAdviceShown)
				areaAdviceView.setVisibility(View.VISIBLE);
			else
				areaAdviceView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only logs, and the banner is not hidden here.
	 */
	@Override
	public void onHideAd() {
		if (DebugFlags.enabled)
			Log.w(logTag, "Adverts did fail - hiding banner");
	}


	/**
	 * House ads either start the purchase flow for their target product with their own image, or
	 * open their target link in a viewer. Other target types are ignored.
	 */
	@Override
	public void onShowInternalAd(FATInternalAdDefinition internalAdDefinition) {
		FATHouseAdDefinition houseAd = internalAdDefinition.houseAdDefinition;
		switch (houseAd.targetType) {
		case InAppBilling:
            FirebaseAnalytics.getInstance(this).logEvent("remove_ads_banner_tap", null);
			TransitMapActivity.startProductPurchase(this,
					houseAd.target, houseAd.billingImageResourceID);
			break;
		case WebLink:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(houseAd.target)));
			break;
		default:
			break;
		}
	}

    /**
     * Empty. Purchases instead reach onPurchased through BillingManager.
     */
    private void onBillingResult(int resultCode, Intent data) {
    }

    /**
     * Adding and removing alerts both redraw the accuracy circles on the UI thread. Failures are
     * ignored.
     */
    @Override
    public void onAlertsRemoved() {
        scheduleRefreshStops();
    }

    @Override
    public void onAddFailed(String errorMessage) {
    }

    @Override
    public void onAlertsAdded() {
        scheduleRefreshStops();
    }

    @Override
    public void onRemoveFailed(String errorMessage) {
    }

	/**
	 * Toggles following. Turning it on may prompt for location permission.
	 */
	public void onLocateMeClicked() {
		if (tracksUserLocation) {
			disableLocationTracking();
		} else {
			enableLocation(true);
		}
	}

    /**
     * Verbose log of a labelled camera position and visible bounds, with "null" written for
     * missing values.
     */
    protected void logCameraState(String label,
                                  CameraPosition camPos, LatLngBounds visRect) {
        StringBuilder str = new StringBuilder(TextFormatter.format(label));
        str.append(" CameraPosition: ");
        str.append(camPos == null ? "null" : camPos.toString());
        str.append("  VisibleBounds: ");
        str.append(visRect == null ? "null" : visRect.toString());
        Log.v(logTag, str.toString());
    }

    /**
     * Refreshes the icon and lets the active controller react. The near-stops controller updates
     * its header and the distance column.
     */
    private void updateLocateMeButton() {
        updateLocateMeIcon();
        if(activeController != null) activeController.onLayoutChanged();
    }

    /**
     * When following, the mutated copy tinted in bindViews is used. Otherwise the plain grey
     * resource.
     */
    private void updateLocateMeIcon() {
        if (!tracksUserLocation) {
            locateMeButton.setImageResource(R.drawable.ic_my_location_grey600_24dp);
        } else {
            locateMeButton.setImageDrawable(locateMeDrawable);
        }
    }

    /**
     * Marks the first arrival at the user's position, and after that turns following off as soon
     * as the camera is no longer centred, meaning the user panned away. Before the first arrival
     * nothing is disabled.
     */
    private void updateLocationCentredFlag() {
        if (tracksUserLocation) {
            if (isCentredOnUser()) {
                if (!userCentred) {
                    userCentred = true;
                }
            } else if (userCentred) {
                // Turns following off after the user has panned away from a position that was
                // already centred.
                disableLocationTracking();
            }
        }
    }


    /**
     * LocationObserver callback from UserLocationTracker. The fix goes to the active controller,
     * the wait-for-fix flag is cleared, and when following, the camera is re-centred on the UI
     * thread.
     */
    @Override
    public void onLocationChanged(UserLocationTracker locationInfo) {
        // Same lock as enableLocation, so the following flags are not read halfway through an
        // update.
        synchronized (lock) {
            Location a = locationInfo.userLocation;
            activeController.onLocationChanged(a);
            // Only while following. isCentredAtZoom also moves the camera to the new fix when it
            // is not yet centred.
            if (tracksUserLocation) {
                if (waitingForFix) {
                    waitingForFix = false;
                }
                // Camera calls must run on the UI thread, whatever thread this observer was called
                // on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isCentredAtZoom(16.5f)) {
                            userCentred = true;
                        }
                    }
                });
            }
        }
    }

    /**
     * True only when the camera is already centred. Otherwise the camera is moved (when a fix
     * exists) and false is returned.
     */
    private Boolean centreOnUserLocationIfNeeded() {
        return isCentredAtZoom(16.5f);
    }

    // returns true if already centred; otherwise moves the camera to the user's location
    private Boolean isCentredAtZoom(float zoom) {
        // Without a user fix, nothing moves and the result is false.
        LatLng a = UserLocationTracker.getInstance().getUserLatLng();
        if (a == null)
            return false;
        if (isCentredOnUser()) {
            if (DebugFlags.enabled)
                Log.i(logTag, "Map already centred on user location");
            return true;
        } else {
            // Keeps the current bearing and tilt and sets the given zoom.
            moveCameraTo(a, zoom);
        }
        return false;
    }

    /**
     * Prefers the user's fix while following, then the map location, and finally the centre of the
     * first allowed area's bounds. The result is never null, as long as the remote settings hold
     * at least one allowed area.
     */
    public Location getCurrentLocation() {
        Location location = null;
        // A user fix is used only while following. Otherwise searches and lists are based on the
        // map.
        if (tracksUserLocation) {
            location = UserLocationTracker.getInstance().getLocation(UserLocationTracker.LocationSource.UserLocation);
        }
        if(location == null) {
            location = UserLocationTracker.getInstance().getLocation(UserLocationTracker.LocationSource.MapLocation);
        }
        // The fallback builds a one-feature collection from the first allowed area and uses the
        // centre of its bounds.
        if (location == null) {
            // fall back to the centre of the first covered area
            FeatureCollection allowedAreas = RemoteSettingsManager.getInstance().getSettings2().getCoverageAreas();
            FeatureCollection firstArea = new FeatureCollection();
            firstArea.addFeature(allowedAreas.getFeatures().get(0));
            LatLng otherLatLng = GeoJsonHelper.getBounds(firstArea).getCenter();
            location = new Location("dummy");
            location.setLatitude(otherLatLng.latitude);
            location.setLongitude(otherLatLng.longitude);
        }
        return location;
    }

    /**
     * Shows the dialog when the GPS provider is off. enableLocation calls this only when the
     * "warn_no_gps" preference allows it.
     */
    private void warnIfGpsDisabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            showGpsDialog();
        }
    }

    /**
     * Yes opens the system location settings. No cancels. The dialog cannot be dismissed
     * otherwise.
     */
    private void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gps_enable)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Passes -1 for bearing and tilt, which moveCameraWithCallback replaces with the current
     * values.
     */
    private void moveCameraTo(LatLng location, float targetZoom) {
        moveCamera(location, -1, -1, targetZoom);
    }

    /**
     * Animates rather than jumps. Does nothing before the map is ready.
     */
    private void applyCameraPosition(CameraPosition cameraPosition, GoogleMap.CancelableCallback callback) {
        if (googleMap != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newCameraPosition(cameraPosition);
            googleMap.animateCamera(cameraUpdate, callback);
        }
    }

    // moves the camera into a new location, optionally
    // changing bearing, tilt and/or zoom (negative values keep the current ones)
    private void moveCamera(LatLng location, float targetBearing,
                            float targetTilt, float targetZoom) {
        // The same move without a callback.
        moveCameraWithCallback(location, targetBearing, targetTilt, targetZoom, null);
    }

    /**
     * Any negative argument keeps the current camera value. For example, (-1, 60, 17) keeps the
     * bearing, tilts to 60 and zooms to 17.
     */
    private void moveCameraWithCallback(LatLng location, float targetBearing,
                            float targetTilt, float targetZoom, GoogleMap.CancelableCallback callback) {
        if (googleMap != null) {
            // -1 from getRouteZoom after a finished follow animation lands here and keeps the
            // user's zoom.
            if (targetZoom < 0)
                targetZoom = googleMap.getCameraPosition().zoom;
            if (targetBearing < 0)
                targetBearing = googleMap.getCameraPosition().bearing;
            if (targetTilt < 0)
                targetTilt = googleMap.getCameraPosition().tilt;
            applyCameraPosition(new CameraPosition(location, targetZoom,
                    targetTilt, targetBearing), callback);
        }
    }

    /**
     * Builds a position equal to the current one except for the tilt. Exceptions from a map that
     * is not yet laid out are logged and ignored.
     */
    private void setTilt(float tilt) {
        if (googleMap != null) {
            try {
                CameraPosition current = googleMap.getCameraPosition();
                CameraPosition a = new CameraPosition(current.target,
                        current.zoom, tilt, current.bearing);
                CameraUpdate cameraUpdate = CameraUpdateFactory
                        .newCameraPosition(a);
                googleMap.animateCamera(cameraUpdate);
            } catch (Exception e) {
                if (DebugFlags.enabled)
                    Log.w(logTag,
                            "Map could not be moved - not laid out yet? "
                                    + e.getMessage());
            }
        }
    }

    /**
     * The flag is tested and cleared in one call, so each request triggers one fetch. Results
     * arrive in didFetchSystemAlerts.
     */
    private void checkSystemAlerts() {
        if (MyApplication.instance.testAndClearShouldPollSystemAlerts()) {
            FATSystemAlertsWebFetcher fetcher = MyApplication.instance.getDataProvider().getNewSystemAlertsFetcher();
            fetcher.setListener(this);
            fetcher.getSystemAlerts();
        }
    }

    /**
     * Late results after destruction are dropped. Otherwise only unseen alerts become dialogs.
     */
    @Override
    public void didFetchSystemAlerts(FATSystemAlertsWebFetcher fetcher, List<SystemAlert> systemAlerts) {
        if (destroyed)
            return;
        if (DebugFlags.enabled)
            Log.i(logTag, "didFetchSystemAlerts");
        List<SystemAlert> newAlerts = SystemAlertFilter.filterUnseenAlerts(systemAlerts);
        if(newAlerts != null) {
            // Iterates backwards, so the first alert in the list is the last dialog shown.
            for (int ii = newAlerts.size() - 1; ii >= 0; ii--) {
                showAlertDialog(newAlerts.get(ii).alertText);
            }
        } else if (DebugFlags.enabled) {
            Log.i(logTag, "No new alerts to show");
        }
    }

    /**
     * The dialog uses the app name and edition as its title, has an OK button, and can only be
     * closed with that button.
     */
    private void showAlertDialog(String message) {

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .setTitle(MyApplication.instance.getAppNameAndEdition());
        b.create().show();
    }


    /**
     * Runs the redraw on the UI thread, whatever thread the alert callback arrived on.
     */
    private void scheduleRefreshStops() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshStopMarkers();
            }
        });
    }


    /**
     * Clears every circle first, then draws one accuracy circle per stored alert. Before the map
     * is ready it only clears.
     */
    private void refreshStopMarkers(){
        routeOverlays().clearCircles();
        if (googleMap != null) {
            for (GeofenceEntry entry : StopAlerts.getInstance().getStoredAlerts()) {
                routeOverlays().addAccuracyCircle(entry, googleMap);
            }
        }
    }

    /**
     * Checking the box stores the opposite value in setOkToRemind. Both buttons record that the
     * reminder was shown, and only the positive one opens onboarding.
     */
    private void showRegistrationReminder() {
        View view = View.inflate(this, R.layout.dialog_registration_reminder, null);
        ((TextView) view.findViewById(R.id.reminder_body))
                .setText(getResources().getString(R.string.reg_reminder_dialog_body,
                        getResources().getString(R.string.app_name)));
        ((CheckBox) view.findViewById(R.id.checkbox))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        MyApplication.instance.setOkToRemind(!isChecked);
                    }
                });
        new AlertDialog.Builder(this).setView(view)
                .setPositiveButton(R.string.reg_reminder_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openOnboarding();
                        MyApplication.instance.onReminderShown();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.onboarding_skip_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MyApplication.instance.onReminderShown();
                    }
                })
                .create().show();
    }


    /**
     * The contract both modes implement. The activity creates both, forwards map and lifecycle
     * events only to activeController, and switches them with onHide and onShow. onResume2 and
     * onPause2 pair listener registration with the activity's own resume and pause.
     */
    public interface MapController {
        PlacePoint getPlaceAt(Marker m);

        void onCursorLoaded(Cursor data);

        void onLocationChanged(Location a);

        void onCreateController(Bundle savedInstanceState);

        void onCameraChanged(CameraPosition position, LatLngBounds visibleBounds);

        void onSaveController(Bundle savedInstanceState);

        void onMarkerTapped(Marker info);

        void onResourceStatus(String fullCode);

        void onInfoTapped(Marker markerInfoSelected);

        void onResume2();

        void onPause2();

        void onDestroyController();

        void onShow();

        void onHide();

        void onRefresh();

        void onLayoutChanged();
    }

    /**
     * Shows a planned journey. It draws the legs and markers, fills the expandable leg list and
     * the slider, follows the route's lookup through RouteFinder, and drives live journey
     * tracking, with optional spoken alerts.
     */
    public class JourneyController implements RouteListener, JourneyTrackerListener, MapController {

        private ViewGroup journeyListContainer;
        private JourneyAdapter journeyAdapter;
        private ExpandableListView journeyListView;
        private TextView summaryView;
        private TextView durationView;
        /**
         * A redraw gate. onRefresh sets it, and onCursorLoaded draws only while it is set and then
         * clears it. That is why callers pair onRefresh() with onCursorLoaded(null).
         */
        private boolean summaryAvailable;
        /**
         * Turned off by getTts when neither the default locale nor US English is available, or
         * when initialization fails.
         */
        boolean speechEnabled = true;
        TextToSpeech tts = null;
        /**
         * Given at construction and used for every lookup and journey selection.
         */
        private final RouteFinder routeFinder;

        public JourneyController(RouteFinder routeFinder) {
            this.routeFinder = routeFinder;
        }

        /**
         * False when no tracker exists, or when the tracker exists but is paused.
         */
        public boolean hasTrackingJourney() {
            return journeyTracker() != null && journeyTracker().isTracking;
        }

        /**
         * The finder listener lives only between resume and pause, so route results are not
         * delivered to a paused activity.
         */
        @Override
        public void onResume2() {
            routeFinder.addListener(this);
        }

        @Override
        public void onPause2() {
            routeFinder.removeListener(this);
        }

        /**
         * Builds the list with a non-selectable summary header, binds the adapter to the current
         * journey, and then starts hidden but marked for a redraw.
         */
        @Override
        public void onCreateController(Bundle savedInstanceState) {
            journeyListContainer = (ViewGroup)findViewById(R.id.journeyListContainer);
            journeyListView = (ExpandableListView)findViewById(R.id.journeyListView);

            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View summaryRow = layoutInflater.inflate(R.layout.transitmap_journey_list_header, journeyListView, false);
            summaryView = (TextView)summaryRow.findViewById(R.id.journeySummaryTextView);
            durationView = (TextView)summaryRow.findViewById(R.id.journeyDurationTextView);

            // The header is not selectable, so it cannot be tapped as a row.
            journeyListView.addHeaderView(summaryRow, null, false);

            // May start with a null journey. onCursorLoaded later passes in the loaded one.
            journeyAdapter = new JourneyAdapter(TransitMapActivity.this, getJourney());

            journeyListView.setClickable(true);
            // Only rows that are scheduled calls open details. Other children fall through, and
            // false lets the default handling continue.
            journeyListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    Object o = parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                    if (o instanceof TransitStopScheduledCall) {
                        TransitStop stop = ((TransitStopScheduledCall) o).stop;
                        showPlaceDetails(stop);
                    }
                    return false;
                }
            });

            journeyListView.setAdapter(journeyAdapter);

            // Hidden until onSourceChanged picks this controller. onRefresh marks the first
            // onShow/onCursorLoaded to draw.
            onHide();
            onRefresh();
        }

        @Override
        public void onSaveController(Bundle outState) {
        }

        /**
         * Detaches the click listener and the adapter, so the list does not keep this controller.
         */
        @Override
        public void onDestroyController(){
            journeyListView.setOnChildClickListener(null);
            journeyListView.setAdapter((ExpandableListAdapter) null);
            if (tts != null) {
                tts.shutdown();
                tts = null;
            }
        }

        /**
         * Journey markers live in the shared MarkerManager, looked up again on each call.
         */
        private MarkerManager getPlacePointData() {
            return MyApplication.instance.getMapManagement().getMarkerManager();
        }

        @Override
        public PlacePoint getPlaceAt(Marker m) {
            return getPlacePointData().findPlacePoint(m);
        }

        private PolylineOverlays getGeometryData() {
            return MyApplication.instance.getMapManagement().getPolylineOverlays();
        }

		/**
		 * Expands the leg's group, makes its stop rows visible when a call is targeted, and
		 * scrolls that row near the top with a fixed offset. Unknown legs or positions are
		 * ignored.
		 */
		public void expandLegAndScroll(JourneyLeg leg, TransitStopScheduledCall call) {
			if (leg != null) {
				// Returns null when the leg or call is not in the adapter's journey.
				JourneyAdapter.ChildPosition position = journeyAdapter.findPosition(leg, call);
				if (position != null) {
					journeyListView.expandGroup(position.groupIndex);
					// A call inside a transit leg needs that leg's stop rows shown. The adapter is
					// notified only when the flag actually changes.
					if (call != null && leg instanceof TransitJourneyLeg) {
						TransitJourneyLeg legWithStops = (TransitJourneyLeg) leg;
						if (!legWithStops.showStops) {
							legWithStops.showStops = true;
							journeyAdapter.notifyDataSetChanged();
						}
					}
                    // Converts the group and child position into the list's flat index, which the
                    // scroll call needs.
                    long ppos = ExpandableListView.getPackedPositionForChild(position.groupIndex, position.childIndex);
                    int flatPos = journeyListView.getFlatListPosition(ppos);
                    // The scroll offset comes from a dimension resource, so the target row sits
                    // below the header.
                    int offset = (int)getResources().getDimension(R.dimen.transitmap_journey_list_scroll_offset);
                    journeyListView.smoothScrollToPositionFromTop(flatPos, offset);
				}
			}
		}

        /**
         * Scrolls to the summary header at index 0.
         */
        public void scrollToTop(){
            journeyListView.smoothScrollToPositionFromTop(0, 0);
        }

        /**
         * Shows "getting route" with no duration until a journey exists. After that, the journey's
         * HTML summary and its formatted duration.
         */
        public void updateSummary(){
            // The default text is used when no journey is loaded yet.
            String summaryText = getString(R.string.getting_route);
            String durationText = null;

            Journey journey = getJourney();
            if (journey != null) {
                summaryText = journey.summaryHTML != null ? journey.summaryHTML : "";
                durationText = TimeHelper.formatDuration(TransitMapActivity.this, journey.duration);
            }
            if(TextUtils.isEmpty(durationText)) {
                durationView.setVisibility(View.GONE);
            } else {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(durationText);
            }
            // Rendered as HTML through HtmlTagHandler.
            summaryView.setText(Html.fromHtml(summaryText, null, new SpanTagHandler()));
        }

        /**
         * A marker tap moves the slider to that place when both the place and the slider exist.
         */
        @Override
        public void onMarkerTapped(Marker m) {
            PlacePoint placePoint = getPlacePointData().findPlacePoint(m);
            if((placePoint != null) && (routeSliderFragment != null)) {
                routeSliderFragment.seekToPlacePoint(placePoint);
            }
        }

        /**
         * An info-window tap opens the place details.
         */
        @Override
        public void onInfoTapped(Marker markerInfoSelected) {
            PlacePoint placePoint = getPlacePointData().findPlacePoint(markerInfoSelected);
            showPlaceDetails(placePoint);
        }

        @Override
        public void onResourceStatus(String fullCode) {
        }

        /**
         * Only refreshes the journey markers. Journey data does not depend on the visible region.
         */
        @Override
        public void onCameraChanged(CameraPosition position, LatLngBounds visibleBounds) {
            getPlacePointData().showMarkers();
        }

        /**
         * Read from the session on every call, so it reflects the latest selection or lookup.
         */
        public Journey getJourney() {
            return dataSource().getActiveJourney();
        }

        /**
         * The direction labels are what the chooser dialog and showRouteLegPicker work with. Their
         * count decides how the leg picker behaves.
         */
        public String[] getRouteLegs() {
            return routeFinder.getDirections();
        }

        /**
         * Selects and then redraws at once, because onRefresh sets the gate that
         * onCursorLoaded(null) consumes.
         */
        public void selectJourneyByIndex(int index) {
            routeFinder.selectJourneyByIndex(index);
            onRefresh();
            onCursorLoaded(null);
        }

        /**
         * Used when there are exactly two legs, so the two directions alternate.
         */
        public void selectNextJourney() {
            routeFinder.selectNextJourney();
            onRefresh();
            onCursorLoaded(null);
        }

        /**
         * All three lookups follow the same steps: switch the source to routes, clear the old
         * data, draw the empty state, and then start the lookup. Results arrive through
         * onSearchStarted, onSearchFinished, onRouteFound and onRouteError.
         */
        public void findRouteById(String routeID, TransitStop originStop) {
            // Switches the session to route data before clearing it, so the old route is not drawn
            // again.
            dataSource().setSource(DataSource.RouteSource);
            dataSource().clearSourceData();

            // With no journey yet, this shows the slider and clears the list before the lookup
            // starts.
            onRefresh();
            onCursorLoaded(null);

            // The origin may be null, for example when pendingStop has been cleared.
            routeFinder.findRouteById(routeID, originStop);
        }

        public void findRouteByToken(String token, TransitStop originStop) {
            dataSource().setSource(DataSource.RouteSource);
            dataSource().clearSourceData();

            onRefresh();
            onCursorLoaded(null);

            routeFinder.findRouteByToken(token, originStop);
        }

        /**
         * The same steps, looking up the route by line name, stop and departure times.
         */
        public void findRouteByLine(String routeName, String stopId, Date scheduledDepartureTime, Date expectedDepartureTime) {
            dataSource().setSource(DataSource.RouteSource);
            dataSource().clearSourceData();

            onRefresh();
            onCursorLoaded(null);

            routeFinder.findRouteByLine(routeName, stopId, scheduledDepartureTime, expectedDepartureTime);
        }


        /**
         * Hides both advice views, shows the journey list and summary, refreshes the menu, locks
         * the drawer, reapplies the 3D setting and attaches the camera listener.
         */
        @Override
        public void onShow(){
            hideZoomAdvice();
            hideAreaAdvice();

            journeyListContainer.setVisibility(View.VISIBLE);
            updateSummary();

            // The menu shows route actions while this controller is active.
            invalidateOptionsMenu();
            lockDrawer();
            applyRoute3d();
            // The camera listener feeds onCameraChanged, which refreshes the journey markers.
            mapOverlays.attachMap(googleMap);
        }


        /**
         * Detaches the camera listener, hides the list, clears all route drawings and the bottom
         * panel, and marks a redraw for the next show.
         */
        @Override
        public void onHide(){
            mapOverlays.detachMap(googleMap);
            if(journeyListContainer != null){
                journeyListContainer.setVisibility(View.GONE);
            }
            clearRouteOverlays();
            hideBottomView();
            // Without this, returning to this controller would skip drawing, because the gate
            // would be closed.
            onRefresh();
        }

        /**
         * Only opens the redraw gate. The drawing itself happens in onCursorLoaded.
         */
        @Override
        public void onRefresh(){
            summaryAvailable = true;
        }


        @Override
        public void onLayoutChanged() {
        }

        /**
         * Hides info windows before clearing markers, then clears the place markers, the
         * snapped-position marker and the leg polylines.
         */
        protected void clearRouteOverlays() {
            getPlacePointData().hideMarkers();
            getPlacePointData().clearMarkers();
            placeMarkers().remove();
            getGeometryData().clearPolylines();
        }

        /**
         * Fits the camera to the journey's bounding box with the marker-height padding, and
         * reapplies 3D once the animation finishes. Exceptions from a map that is not yet laid out
         * are logged.
         */
        protected void restoreRouteCamera() {
            Journey jny = getJourney();
            if(jny != null) {
                getPlacePointData().hideMarkers();

                // Reset so the 3D reapplication after this move uses the real tilt rather than -1.
                cameraFinished = false;

                // When the animation finishes, 3D is reapplied if it is on, and the journey
                // markers are refreshed. A cancelled animation does nothing.
                GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                        if(isRoute3dEnabled()) {
                            applyRoute3d();
                        }
                        JourneyController.this.onCameraChanged((CameraPosition)null, (LatLngBounds)null);
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                try {
                    // The padding is the pin height measured in onCreate.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(jny.getBoundingBox(), CameraPositionStore.mapPadding), callback);
                } catch (Exception e) {
                    if (DebugFlags.enabled)
                        Log.w(logTag, "Map could not be moved - not laid out yet? " + e.getMessage());
                }
            }
        }

        /**
         * Needs both a journey and its destination place.
         */
        protected void focusDestination() {
            Journey jny = getJourney();
            if(jny != null && jny.destinationPlacePoint != null){
                focusOnLatLng(jny.destinationPlacePoint.getLatLng());
            }
        }


        /**
         * 60 degrees with 3D on, 0 without. -1 once a follow animation has finished, so later
         * moves keep the current tilt.
         */
        public float getRouteZoomTilt() {
            float routeTilt = isRoute3dEnabled() ? 60 : 0;
            return cameraFinished ? -1 : routeTilt;
        }

        /**
         * Zoom 17 for follow moves until the first one finishes. -1 afterwards keeps the user's
         * zoom.
         */
        public float getRouteZoom() {
            float routeZoom = 17.0f;
            return cameraFinished ? -1 : routeZoom;
        }

        /**
         * Moves to the point with the route zoom and tilt, keeping the bearing. It marks
         * cameraFinished when the animation ends.
         */
        protected void focusOnLatLng(LatLng latLng) {
            // Only a completed animation sets the flag. A cancelled one leaves the zoom and tilt
            // to be applied again next time.
            GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {

                @Override
                public void onFinish() {
                    cameraFinished = true;
                }

                @Override
                public void onCancel() {
                }
            };

            // The first follow move zooms to 17 and tilts when 3D is on. Later ones pass -1 and
            // keep what the user chose.
            moveCameraWithCallback(latLng, -1, getRouteZoomTilt(), getRouteZoom(), callback);
        }

        /**
         * Fixes reach the tracker only while it is tracking. Paused trackers ignore movement.
         */
        @Override
        public void onLocationChanged(Location location) {
            if(journeyTracker() != null && journeyTracker().isTracking){
                journeyTracker().updateWithLocation(location);
            }
        }

        /**
         * Route lookups show the spinner while running and hide it when finished.
         */
        @Override
        public void onSearchStarted() {
            showRouteLoading();
        }

        @Override
        public void onSearchFinished() {
            hideRouteLoading();
            onRefresh();
        }

        /**
         * A failed lookup redraws the empty state unless the activity is finishing.
         */
        @Override
        public void onSearchFailed() {
            if (!isFinishing()) {
                onRefresh();
                onCursorLoaded(null);
            }
        }

        /**
         * Draws the journey only while the redraw gate is open and the map exists. The cursor
         * argument is not used. Drawing turns off camera following, because the route owns the
         * camera.
         */
        @Override
        public void onCursorLoaded(Cursor data) {

            // Closed gate or no map: nothing happens, and the gate stays as it was.
            if(summaryAvailable && googleMap != null){
                // Following the user would fight the route camera, so it is turned off on every
                // draw.
                disableLocationTracking();

                clearRouteOverlays();
                updateSummary();

                Journey jny = getJourney();
                if(jny != null){
                    // One polyline per leg, using the leg's path coordinates and line colour.
                    for (JourneyLeg leg : jny.legs)
                        getGeometryData().addPolyline(leg.polyline,
                                leg.getPath().getCoordinates(), leg.getLineColor(TransitMapActivity.this), googleMap);

                    // Markers are added for the whole journey in one call.
                    getPlacePointData().showJourney(TransitMapActivity.this, googleMap, jny);

                    journeyAdapter.setJourney(jny);
                    // showRouteSlider guarantees routeSliderFragment is non-null for the calls
                    // below.
                    showRouteSlider();

                    if(routeSliderFragment.isLayoutReady()){
                        routeSliderFragment.refreshProgress();
                    }

                    // Every group is expanded. For example, 3 groups expand indices 0, 1 and 2.
                    int groupCount = journeyAdapter.getGroupCount();
                    for(int ii = 1; ii <= groupCount; ii++){
                        journeyListView.expandGroup(ii-1);
                    }

                } else {
                    // Without a journey the badge is cleared and the adapter is emptied, but the
                    // slider is still shown.
                    getPlanJourneyProvider().setBadgeCount(null);
                    showRouteSlider();
                    routeSliderFragment.isLayoutReady();
                    journeyAdapter.setJourney(null);
                }

                // The menu is refreshed so cancel, tracking and planning match the new journey
                // state.
                invalidateOptionsMenu();
                // Closes the gate until the next onRefresh.
                summaryAvailable = false;
            }
        }

        /**
         * A found route leads to the direction chooser dialog.
         */
        @Override
        public void onRouteFound(DirectionsResponse response) {
            onDirectionsLoaded(response);
        }

        /**
         * After showing the error, the source returns to near stops and whichever controller that
         * activates is redrawn.
         */
        @Override
        public void onRouteError(String error) {
            showFetchError(error);

            // The source change activates the near-stops controller before activeController is
            // used below.
            dataSource().setSource(DataSource.NearLocationSource);
            activeController.onRefresh();
            activeController.onCursorLoaded(null);
        }

        /**
         * Creates the engine lazily and sets the language once it is ready. It may return an
         * engine that is still initializing, or null after a failed initialization.
         */
        TextToSpeech getTts() {
            if (tts == null) {
                // The init result arrives asynchronously. Until then speechEnabled keeps its
                // previous value.
                tts = new TextToSpeech(TransitMapActivity.this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            speechEnabled = true;
                            int result = tts.setLanguage(Locale.getDefault());

                            // The device locale is tried first, then US English. If both are
                            // unsupported, speech is turned off but the engine is kept.
                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                if (DebugFlags.enabled)
                                    Log.e(logTag, "TTS: this Language is not supported");
                                //call with default language
                                result = tts.setLanguage(Locale.US);
                                // The second attempt decides whether speech stays enabled.
                                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                    if (DebugFlags.enabled)
                                        Log.e(logTag, "TTS: Fallback (US) Language is not supported");
                                    speechEnabled = false;
                                }
                            }

                        } else {
                            // The reference is dropped, so the next getTts call creates a new
                            // engine.
                            if (DebugFlags.enabled) Log.e(logTag, "TTS: initialization failed");
                            speechEnabled = false;
                            tts = null;
                        }

                    }
                });
            }
            return tts;
        }

        /**
         * Starts, pauses or resumes live journey tracking. Without permission it either asks,
         * resuming through onRequestPermissionsResult with pending value 2, or stops.
         */
        void startOrPauseTracking(boolean promptForPermission) {
            // Camera following and journey tracking are never active together, so following is
            // turned off first.
            disableLocationTracking();
            // Without a prompt, which is the case after a permission result, a missing permission
            // just stops here.
            if (!LocationSettings.hasLocationPermission(TransitMapActivity.this)) {
                if (promptForPermission) {
                    pendingPermissionRequest = 2; // 2 means we're starting journey tracking
                    ActivityCompat.requestPermissions(TransitMapActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
                return;
            }
            // With no tracker, one is created, this controller becomes its listener, it is bound
            // to the track provider, and tracking begins from the last user fix. An existing
            // tracker is paused or resumed instead.
            if (journeyTracker() == null) {
                //first call
                JourneyTracker tracker = dataSource().createJourneyTracker();
                // Registered directly here. registerListeners adds it again on later resumes while
                // tracking.
                tracker.addListener(this);
                // Uses the field directly. The provider normally exists by now, because
                // onPrepareOptionsMenu creates it.
                trackJourneyProvider.setJourneyTracker(tracker);
                // Begins from the last fix, which may be null before any fix has arrived.
                tracker.beginTracking(UserLocationTracker.getInstance().userLocation);


                SharedPreferences preferences = MyApplication.instance.getPreferences();
                // Spoken alerts are optional. The engine is created now so that it is ready before
                // the first alert.
                boolean shouldSpeakAlerts = preferences.getBoolean(getString(R.string.pref_key_access_speak_tracking_alerts), false);
                //initialise tts-engine if needed
                if (shouldSpeakAlerts) {
                    // Calling getDefaultEngine through getTts is what creates the engine. It runs
                    // only with debug logging on.
                    if (DebugFlags.enabled)
                        Log.i(logTag, "Starting TextToSpeech : printing default engine to force init: '" + getTts().getDefaultEngine() + "'.");
                }
            } else if (journeyTracker().isTracking) {
                // A tracking tracker is paused.
                journeyTracker().pauseTracking();
            } else {
                // A paused tracker resumes from the latest fix.
                journeyTracker().beginTracking(UserLocationTracker.getInstance().userLocation);
            }

            // The locate-me button is hidden while a tracker is in use. stopTracking shows it
            // again.
            locateMeContainer.setVisibility(View.GONE);
        }

        /**
         * Fully ends tracking and unbinds the tracker everywhere. The speech engine is shut down.
         * The track provider's drop-down is hidden whether or not a tracker existed.
         */
        public void stopTracking() {
            if (journeyTracker() != null) {
                // This controller is removed before ending, so it gets no callbacks from the
                // tracker's shutdown.
                journeyTracker().removeListener(this);

                // After ending, the provider and the session both drop the tracker, so the next
                // startOrPauseTracking creates a new one.
                journeyTracker().endTracking();
                getTrackJourneyProvider().setJourneyTracker(null);
                dataSource().setJourneyTracker((JourneyTracker) null);
                if (tts != null) {
                    tts.shutdown();
                    tts = null;
                }
                // Locate-me comes back once tracking is gone.
                locateMeContainer.setVisibility(View.VISIBLE);
            }
            // Runs even without a tracker, so a drop-down left open is closed.
            getTrackJourneyProvider().hideDropDown();
        }



        /**
         * Opens settings directly on the accessibility sub-screen with request code 4, so the
         * result goes through onPreferencesResult.
         */
        void openTrackingSettings() {
            Intent i = new Intent(TransitMapActivity.this, SettingsActivity.class);
            i.putExtra("SETTINGS_EXTRA_SUBSCREEN_KEY", "prefs_screen_accessibility");
            startActivityForResult(i, 4);
        }

        /**
         * Menu items change when tracking begins, and following is turned off.
         */
        @Override
        public void onBeginTracking() {
            invalidateOptionsMenu();
            disableLocationTracking();
        }

        @Override
        public void onPauseTracking(){
        }

        @Override
        public void onResumeTracking() {
        }

        @Override
        public void onCurrentInstructionUpdated() {
        }

        @Override
        public void onDistanceToCurrentInstructionUpdated() {
        }

        @Override
        public void onDistanceToJourneyEndUpdated() {
        }

        @Override
        public void onTrackerStatusUpdated() {
        }

        /**
         * A leg change moves the slider to the new leg.
         */
        @Override
        public void onCurrentLegIndexChanged() {
            updateCurrentLeg();
        }

        /**
         * Each processed fix places the snapped-position marker, updates the slider, and moves the
         * camera there at zoom 16.5.
         */
        @Override
        public void onProcessedNewLocation() {
            if (journeyTracker() != null) {
                // No snapped position means nothing moves.
                ProjectedLatLng snapped = journeyTracker().getSnappedPosition();
                if (snapped != null) {
                    placeMarkers().show(TransitMapActivity.this, snapped, googleMap);
                    updateCurrentLeg();
                    // Keeps the current bearing and tilt and sets zoom 16.5 for each snapped fix.
                    moveCameraTo(snapped.getLatLng(), 16.5f);
                }
            }
        }

        /**
         * Speaks only when speech is still enabled and the user preference is on. QUEUE_ADD
         * appends each message after any already queued.
         */
        @Override
        public void onAlertMessage(String message) {
            // The preference is read for every message, so turning it off in settings takes effect
            // at once.
            if (speechEnabled && MyApplication.instance.getPreferences()
                    .getBoolean(getString(R.string.pref_key_access_speak_tracking_alerts), false))
                getTts().speak(message, TextToSpeech.QUEUE_ADD, null);
        }

        /**
         * Moves the slider to the tracker's progress. Legs with stop calls are positioned between
         * two calls through a callback. Other legs use the fraction of distance travelled.
         */
        void updateCurrentLeg() {
            if ((routeSliderFragment == null) || (journeyTracker() == null)) return;

            // No current leg means nothing to move.
            final JourneyLeg leg = journeyTracker().getCurrentLeg();
            if (leg == null) return;

            // Legs with stops return here after the request. The slider moves when the positional
            // callback runs.
            if (leg.hasStopCalls()) {

                // The callback gives the calls on either side and the percentage between them.
                journeyTracker().getTransitStopPositionalInfo(new JourneyTracker.TransitStopPositionalInformationResponse() {
                    @Override
                    public void output(TransitStopScheduledCall origin, TransitStopScheduledCall destination, Double percentage) {
                        routeSliderFragment.seekBetweenStops(leg, origin, destination, percentage);
                    }
                });

                return;
            }

            // Null while the tracker cannot compute progress, and the slider stays where it is.
            Double percentTravelled = journeyTracker().getPercentageDistanceTravelledAlongCurrentLeg();

            if ((leg != null) && (percentTravelled != null)) {
                routeSliderFragment.seekToLegFraction(leg, percentTravelled.doubleValue());
            }
        }
    }

    /**
     * Shows stops in the visible map area, plus the user's favourites. It uses two loaders over
     * the transit content provider, asks a web service for more stops when few are cached, and
     * listens for that service's and the resource-status service's broadcasts.
     */
    public class NearStopsController implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, MapController {

        /**
         * The bounds used in the next stops query. Set by onCameraChanged and returnToMapState,
         * saved with the instance state, and a null or zero-size box blocks loading.
         */
        private LatLngBounds visibleBounds;
        /**
         * Compared with defaultZoom. Below it no stops are loaded.
         */
        private float zoomLevel;
        /**
         * While true, loader results are dropped, so a hidden controller does not redraw markers.
         */
        private boolean suspended;
        private ListView nearStopsList;
        private TextView headerView;
        private PlacePointCursorAdapter stopsAdapter;
        private ViewGroup nearStopsContainer;
        /**
         * The last expanded box sent to the web service. An identical box is not sent twice in a
         * row.
         */
        private volatile LatLngBounds lastBoundsRequested;
        // we listen for stops refresh responses
        private BroadcastReceiver stopsReceiver,
                resourceStatusReceiver;
        /**
         * The minimum zoom for loading stops. For example, zoom 15.0 shows zoom advice and clears
         * markers, while 15.4 or above loads.
         */
        private final float defaultZoom = 15.4f;
        /**
         * In millionths of a degree. expandBounds divides by 1E6, so 6500 becomes 0.0065° and 4500
         * becomes 0.0045°.
         */
        private final int maxLatLonOffset = 6500, minLatLonOffset = 4500;
        /**
         * A route picked from a list row goes through the same path as an OK result from the place
         * screen.
         */
        private PlacePointActions.RouteChosenListener routeResultHandler = new PlacePointActions.RouteChosenListener() {
            @Override
            public void onRouteChosen(Intent result) {
                onPlaceResult(Activity.RESULT_OK, result);
            }
        };

        /**
         * Both receivers listen only between resume and pause, through the local broadcast
         * manager.
         */
        @Override
        public void onResume2() {
            LocalBroadcastManager.getInstance(TransitMapActivity.this).registerReceiver(
                    stopsReceiver,
                    new IntentFilter("stops_search_service_result"));
            LocalBroadcastManager.getInstance(TransitMapActivity.this).registerReceiver(
                    resourceStatusReceiver,
                    new IntentFilter("resource_status_service_result"));

        }

        /**
         * Unregisters both receivers, pairing with onResume2.
         */
        @Override
        public void onPause2() {
            LocalBroadcastManager.getInstance(TransitMapActivity.this).unregisterReceiver(
                    stopsReceiver);
            LocalBroadcastManager.getInstance(TransitMapActivity.this).unregisterReceiver(
                    resourceStatusReceiver);
        }

        /**
         * Sets up the list with its header, empty view and cursor adapter, builds both receivers,
         * starts hidden, and restores zoom and bounds from a saved state when there is one.
         */
        @Override
        public void onCreateController(Bundle savedInstanceState) {
            nearStopsContainer = (ViewGroup) findViewById(R.id.nearLocationListContainer);
            nearStopsList = (ListView) findViewById(R.id.listView);

            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            // The header text comes from updateHeaderText and depends on whether following is on.
            headerView = (TextView)layoutInflater.inflate(R.layout.transitmap_nearstops_list_header, nearStopsList, false);
            nearStopsList.addHeaderView(headerView, null, false);
            nearStopsList.setItemsCanFocus(true);
            nearStopsList.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            // The empty view is the hint bound in bindViews, which is why bindViews must run
            // first.
            nearStopsList.setEmptyView(listEmptyHint);
            nearStopsList.setOnItemClickListener(this);
            // Starts with no cursor. Loader 100 swaps one in.
            stopsAdapter = new PlacePointCursorAdapter(
                    TransitMapActivity.this,
                    null,
                    0,
                    routeResultHandler);
            nearStopsList.setAdapter(stopsAdapter);

            // Reacts to stop-search service progress: -1 hides the spinner and shows the error
            // text, 0 hides the spinner, 1 shows it. Other codes are ignored.
            stopsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts after destruction are dropped.
                    if(destroyed)
                        return;

                    Bundle bundle = intent.getBundleExtra("results");
                    if (bundle != null) {
                        int resultCode = bundle.getInt("code");
                        switch (resultCode) {
                            case -1:
                                hideRouteLoading();
                                showFetchError(bundle.getString("description"));
                                break;
                            case 0:
                                hideRouteLoading();
                                break;
                            case 1:
                                showRouteLoading();
                                break;
                            default:
                                break;
                        }
                    }
                }
            };

            // Only code 0 with a non-empty primary code is acted on. It asks the active controller
            // to reopen that place's info window, so the refreshed status shows.
            resourceStatusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(destroyed)
                        return;

                    Bundle bundle = intent.getBundleExtra("results");
                    if (bundle != null) {
                        int resultCode = bundle.getInt("code");
                        switch (resultCode) {
                            case 0:
                                // The primary code travels in the "description" field.
                                String primaryCode = bundle.getString("description");
                                if (!TextUtils.isEmpty(primaryCode) && activeController != null) {
                                    if(DebugFlags.enabled)
                                        Log.d(logTag, "mResourceStatusReceiver RESULT_OK for " + primaryCode);
                                    activeController.onResourceStatus(primaryCode);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            };

            // Starts hidden. Loaders start only when onShow runs for this controller.
            onHide();

            // Restores the view state written by onSaveController on the previous instance.
            if (savedInstanceState != null) {
                zoomLevel = savedInstanceState.getFloat("zoom");
                visibleBounds = (LatLngBounds) savedInstanceState.getParcelable("visible_rect");
            }
        }

        /**
         * Writes zoom and bounds under the keys onCreateController reads.
         */
        @Override
        public void onSaveController(Bundle outState) {
            if (outState != null) {
                outState.putFloat("zoom", zoomLevel);
                outState.putParcelable("visible_rect", visibleBounds);

            }
        }

        /**
         * Detaches the click listener and the adapter, so the list does not keep this controller.
         */
        @Override
        public void onDestroyController() {
            nearStopsList.setOnItemClickListener(null);
            nearStopsList.setAdapter(null);
        }

        /**
         * Empty. This controller has no redraw gate, and onCursorLoaded always draws.
         */
        @Override
        public void onRefresh() {
        }

        /**
         * A null cursor, as passed from onResume, re-puts markers from the cache's current state.
         */
        @Override
        public void onCursorLoaded(Cursor cursor) {
            getStopsDataSource().putMarkers(googleMap, cursor, false);
        }

        /**
         * Clears the favourite markers, then for each row either adds a favourite marker or
         * updates the matching marker in the main cache. Does nothing before the map is ready.
         */
        public void showFavoriteStops(Cursor cursor) {
            if(googleMap == null) return;
            // Rebuilt from scratch on each load, so removed favourites disappear.
            stopMarkers().clear();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column indexes are resolved once and reused for every row.
                    PlacePointMapper.ColumnIndexes indexes = PlacePointMapper.createColumnIndexes(cursor);
                    do {
                        PlacePoint place = PlacePointMapper.readPlacePoint(cursor, indexes);
                        // User-defined favourites go to the favourites cache. Other rows update
                        // existing stop markers instead.
                        if (place.isUserDefinedFavorite) {
                            stopMarkers().putMarker(googleMap, place, true);
                        } else {
                            getStopsDataSource().updateMarker(
                                    googleMap, cursor, indexes);
                        }
                    } while (cursor.moveToNext());
                }
            }
        }

        /**
         * Empties the marker cache and then reloads, so filter changes take effect.
         */
        public void refreshStops() {
            getStopsDataSource().removeAll();
            reloadStops();
        }

        /**
         * The same as refreshStops.
         */
        public void clearStops() {
            refreshStops();
        }

        /**
         * Stop markers for the visible area live in the shared MarkerCache.
         */
        private MarkerCache getStopsDataSource() {
            return MyApplication.instance.getMapManagement().getRouteOverlays();
        }

        /**
         * The main cache is checked first, then the favourites cache. Null when neither owns the
         * marker.
         */
        @Override
        public PlacePoint getPlaceAt(Marker marker) {
            PlacePoint tag = getStopsDataSource().getPlacePoint(
                    TransitMapActivity.this, marker);
            if (tag == null) {
                tag = stopMarkers().getPlacePoint(marker);
            }
            return tag;
        }

        /**
         * "Near you" while following, "near map" otherwise, matching where the list's distances
         * are measured from.
         */
        public void updateHeaderText() {
            String header = tracksUserLocation
                    ? getString(R.string.stops_near_you)
                    : getString(R.string.stops_near_map);
            headerView.setText(header);
        }

        @Override
        public void onMarkerTapped(Marker clickedMarker) {
        }

        /**
         * getPlaceAt already checks both caches. The second lookup only repeats the favourites
         * check.
         */
        @Override
        public void onInfoTapped(Marker markerInfoSelected) {
            PlacePoint placePoint = getPlaceAt(markerInfoSelected);
            if (placePoint == null) {
                placePoint = stopMarkers().getPlacePoint(markerInfoSelected);
            }
            showPlaceDetails(placePoint);
        }

        /**
         * An empty code reopens every info window. A code reopens only that stop's window, after a
         * status fetch has finished.
         */
        @Override
        public void onResourceStatus(String fullCode) {
            if (TextUtils.isEmpty(fullCode)) {
                getStopsDataSource().showInfoWindows();
            } else {
                getStopsDataSource().showInfoWindow(fullCode);
            }
        }

        /**
         * Re-shows info windows, stores the new bounds and zoom, and reloads stops for them. A
         * null position, as from restoreRouteCamera's path, keeps the previous zoom.
         */
        @Override
        public void onCameraChanged(CameraPosition position, LatLngBounds visibleBounds) {
            getStopsDataSource().showInfoWindows();

            if (DebugFlags.enabled)
                logCameraState("Notifying data source of new location", position, visibleBounds);
            // Stored before reloadStops, because onCreateLoader reads these fields.
            setVisibleBounds(visibleBounds);
            if (position != null) {
                setZoomLevel(position.zoom);
            }
            // Gives loader id 100 back to the loader manager, which runs this controller's
            // callbacks with the updated fields.
            reloadStops();
        }

        /**
         * A null value makes isZoomedEnough refuse to load until the next camera change.
         */
        public void setVisibleBounds(LatLngBounds latLngBounds){
            visibleBounds = latLngBounds;
        }

        public void setZoomLevel(float zoomLevel){
            this.zoomLevel = zoomLevel;
        }

        /**
         * Loader 100 builds its query from the current bounds and zoom.
         */
        protected void reloadStops() {
            getSupportLoaderManager().restartLoader(100, null, this);
        }

        /**
         * Clears suspended before starting loaders, so their first results are accepted. Removes
         * the route slider, attaches the camera listener, shows the list and unlocks the drawer.
         */
        @Override
        public void onShow() {
            // Cleared first. Results that arrive before this are dropped.
            suspended = false;
            hideRouteSlider();
            mapOverlays.attachMap(googleMap);
            nearStopsContainer.setVisibility(View.VISIBLE);
            updateHeaderText();
            invalidateOptionsMenu();
            unlockDrawer();

            // Id 100 loads stops in the visible area, and id 101 loads favourites.
            getSupportLoaderManager().initLoader(100, null, this);
            getSupportLoaderManager().initLoader(101, null, this);
        }

        /**
         * Suspends first, so no late results redraw markers. Destroys both loaders, detaches the
         * camera listener, hides the list, and clears every stop and favourite marker along with
         * the zoom advice and spinner.
         */
        @Override
        public void onHide() {
            // Set before destroying the loaders, so a result arriving during teardown is ignored.
            suspended = true;

            // The same ids as onShow, so the pair balances.
            getSupportLoaderManager().destroyLoader(100);
            getSupportLoaderManager().destroyLoader(101);

            mapOverlays.detachMap(googleMap);
            if(nearStopsContainer != null) {
                nearStopsContainer.setVisibility(View.GONE);
            }
            // All markers go, because the journey controller draws its own.
            getStopsDataSource().removeAll();
            stopMarkers().clear();
            hideZoomAdvice();
            hideLoadingSpinner();
        }


        /**
         * Reads the row's cursor into a PlacePoint and opens its details. Header rows are not
         * selectable, so positions map to cursor rows.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {
            // A null column-index set asks the mapper to resolve the columns itself.
            PlacePoint placePoint = PlacePointMapper.readPlacePoint(
                    TypeUtils.castOrNull(parent.getItemAtPosition(pos), Cursor.class), null);
            showPlaceDetails(placePoint);
        }

        /**
         * Called when following changes, so the header and the distance column match the new
         * reference point.
         */
        @Override
        public void onLayoutChanged() {
            updateHeaderText();
            stopsAdapter.setShowDistance(tracksUserLocation);
        }

        @Override
        public void onLocationChanged(Location a) {
        }

        /**
         * True only when zoom is at least 15.4, the bounds are real, and their centre is inside an
         * allowed area. It also shows or hides zoom advice and clears markers when zoomed out, so
         * calling it has visible side effects.
         */
        protected boolean isZoomedEnough() {
            boolean zoomedEnough = false;
            // if we've zoomed out too far, it's not viable, so remove them all
            if (zoomLevel < defaultZoom) {
                // Zoomed out too far: the stale markers are removed along with the advice.
                getStopsDataSource().removeAll();
                showZoomAdvice();
            } else {
                // Zoom is fine, so the zoom advice is removed before the other checks.
                hideZoomAdvice();
                // Null or zero-size bounds mean the map has not reported a real region yet.
                if (visibleBounds != null && !DEFAULT_BOUNDS.equals(visibleBounds)) {
                    FeatureCollection allowedAreas = RemoteSettingsManager.getInstance().getSettings2().getCoverageAreas();
                    // The centre must lie in an allowed area. Otherwise the spinner is hidden and
                    // nothing loads.
                    if (!GeoJsonHelper.containsPoint(allowedAreas, visibleBounds.getCenter())) {
                        hideLoadingSpinner();
                    } else zoomedEnough = true;
                } else
                    Log.d(logTag, "Zero visible rect - cannot proceed");
            }
            return zoomedEnough;
        }

        /**
         * Builds loader 100 as a bounds, vehicle-type and non-favourite query sorted by distance,
         * and loader 101 as the favourites table. Any other id throws.
         */
        @Override
        public Loader<Cursor> onCreateLoader(int id,
                                                       Bundle args) {
            StringBuilder where = new StringBuilder();
            CursorLoader loader;
            switch (id) {
                // Stops inside the visible bounds that are not user favourites, optionally limited
                // by vehicle type.
                case 100:
                    // When not zoomed enough, the loader is still created with the selection that
                    // matches no stops, so the list and markers receive an empty cursor.
                    if (isZoomedEnough()) {
                        where.append(buildBoundsQuery(visibleBounds));
                        where.append(" AND ");
                        where.append("userDefFave = 0");
                        String vehicleTypeFilter = getVehicleTypeFilter();
                        if (!TextUtils.isEmpty(vehicleTypeFilter)) {
                            where.append(" AND ");
                            where.append(vehicleTypeFilter);
                        }
                    } else {
                        // a selection that matches no stops
                        where.append("discriminator = 'FRED'");
                    }

                    // The sort order comes from buildStopsQueryFilter and is null when no location
                    // is known.
                    loader = new CursorLoader(TransitMapActivity.this, TransitDataContract.Stop.CONTENT_URI, null, where.toString(), null, buildStopsQueryFilter());
                    break;

                // Favourites come from their own table, with no selection or sort. The where text
                // built here is not passed to the loader.
                case 101: {
                    where.append("userDefFave = 1");
                    loader = new CursorLoader(TransitMapActivity.this, TransitDataContract.FavouriteStop.CONTENT_URI, null, null, null, null);
                    break;
                }

                default:
                    throw new UnsupportedOperationException("Unknown Loader ID: " + id);
            }
            return loader;
        }

        /**
         * Drops results while suspended. Loader 100 draws markers, fills the list, and asks the
         * web service for more stops when fewer than 3 rows came back. Loader 101 draws
         * favourites.
         */
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Hidden controllers ignore loader results.
            if (suspended)
                return;
            switch (loader.getId()) {
                // Markers are drawn before the list's cursor is swapped, and both use the same
                // cursor.
                case 100:
                    onCursorLoaded(data);
                    stopsAdapter.swapCursor(data);
                    // Fewer than 3 cached stops triggers a web search over a slightly larger area.
                    // A null cursor does not.
                    if(data != null && data.getCount() < 3) {
                        if (DebugFlags.enabled)
                            Log.d(logTag, "Less than 3 stops loaded from database");
                        // Checked again because the camera may have moved out of range since the
                        // query ran.
                        if (isZoomedEnough()) {
                            // The call expands longitude by the larger offset (6500) and latitude
                            // by the smaller (4500). For example, sw (51.50, -0.13) and ne (51.51,
                            // -0.12) become sw (51.4955, -0.1365) and ne (51.5145, -0.1135).
                            LatLngBounds bounds = expandBounds(visibleBounds,
                                    maxLatLonOffset, minLatLonOffset);
                            // An unchanged box is not requested again, so repeated small loads do
                            // not flood the service.
                            if (!bounds.equals(lastBoundsRequested)) {
                                lastBoundsRequested = bounds;
                                // The box is recorded before the connectivity check, so an offline
                                // attempt with the same box is not retried.
                                if (!MyApplication.instance.showWarningIfNoInternet(TransitMapActivity.this)) {
                                    Intent networkServiceIntent = new Intent(
                                            TransitMapActivity.this,
                                            TransitStopsWebFetcherService.class);
                                    // The service receives the box as separate min and max
                                    // latitude and longitude. Its progress comes back through
                                    // stopsReceiver.
                                    networkServiceIntent.putExtra("method", "search");
                                    networkServiceIntent.putExtra("min_lat", bounds.southwest.latitude);
                                    networkServiceIntent.putExtra("max_lat", bounds.northeast.latitude);
                                    networkServiceIntent.putExtra("min_lon", bounds.southwest.longitude);
                                    networkServiceIntent.putExtra("max_lon", bounds.northeast.longitude);
                                    startService(networkServiceIntent);
                                }
                            }
                        }
                    }
                    break;
                // Favourites redraw their own markers.
                case 101:
                    showFavoriteStops(data);
                    break;
                default:
                    break;
            }
        }

        /**
         * The list lets go of the old cursor when the loader is reset.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            stopsAdapter.swapCursor(null);
        }

        /**
         * Widens the box by the given millionths of a degree on each side. The parameter order is
         * longitude first, then latitude.
         */
        public LatLngBounds expandBounds(LatLngBounds bounds, int lonExpandBy, int latExpandBy) {
            // For example, 6500 / 1E6 = 0.0065 degrees.
            double lonOffset = lonExpandBy / 1E6;
            double latOffset = latExpandBy / 1E6;
            LatLng swOffset = new LatLng(bounds.southwest.latitude
                    - latOffset, bounds.southwest.longitude - lonOffset);
            LatLng neOffset = new LatLng(latOffset + bounds.northeast.latitude,
                    lonOffset + bounds.northeast.longitude);
            return new LatLngBounds(swOffset, neOffset);
        }

        /**
         * When the filter's string is non-empty it is wrapped as "stopMode IN (...)". An empty or
         * null value is returned unchanged, and the caller skips the clause.
         */
        public String getVehicleTypeFilter() {
            String stopModes = MyApplication.instance.getVisibleVehicleTypesFilter().getVisibleTypesCsv();
            // The string is put into the clause as given, so it must already be a valid SQL value
            // list.
            return !TextUtils.isEmpty(stopModes) ? "stopMode IN (" + stopModes + ")" : stopModes;
        }

        /**
         * An inclusive box on the stop columns. For example, sw (51.50, -0.13) and ne (51.51,
         * -0.12) give "longitude >= -0.13 AND longitude <= -0.12 AND latitude >= 51.5 AND latitude
         * <= 51.51".
         */
        public String buildBoundsQuery(LatLngBounds bounds) {
            return "longitude >= " + String.valueOf(bounds.southwest.longitude)
                    + " AND longitude <= " + String.valueOf(bounds.northeast.longitude)
                    + " AND latitude >= " + String.valueOf(bounds.southwest.latitude)
                    + " AND latitude <= " + String.valueOf(bounds.northeast.latitude);
        }

        // sorts the stops by (squared) distance from the current location so the closest come first
        private String buildStopsQueryFilter() {
            // Returns null when no location is known, which leaves the loader unsorted.
            String query = null;
            // The user's fix is used while following, otherwise the map location, matching the
            // header text and the distance column.
            Location location = UserLocationTracker.getInstance().getLocation(
                    tracksUserLocation ? UserLocationTracker.LocationSource.UserLocation : UserLocationTracker.LocationSource.MapLocation);
            if(location != null) {
                String userLatitude = String.valueOf(location.getLatitude());
                String userLongitude = String.valueOf(location.getLongitude());

                query = "abs(latitude - " + userLatitude + ") * abs(latitude - " + userLatitude
                        + ") + abs(longitude - " + userLongitude + ") * abs(longitude - " + userLongitude + ")";
            }
            return query;
        }
    }

    /**
     * Receives the blurred capture from takeScreenshot, either at once from the cached bitmap or
     * after the map snapshot completes.
     */
    public interface ScreenshotCallback {
        void onBitmapReady(BitmapDrawable bitmapDrawable);
    }

    /**
     * Saved in the instance state and compared across the search listeners. NO_SEARCH also makes
     * onQueryTextChange ignore input.
     */
    private enum SearchState {
        NO_SEARCH,
        HISTORY,
        RESULTS
    }
}
