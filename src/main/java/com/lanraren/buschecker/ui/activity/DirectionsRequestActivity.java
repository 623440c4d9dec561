/*
 * Lets the user set the origin and destination of a journey request and submit it for planning.
 * Points are set by dragging the map under a fixed hover locator, by typing in an autocomplete
 * fragment, or by picking a favorite. The request lives in the application-wide JourneyPlanner;
 * the activity reads and writes it through getRequest and redraws from it, with refreshViews
 * updating the widgets and refreshMap updating the markers, route line and camera. Map work waits
 * for onMapReady and then for the map view's first layout pass, which sets the usable map size
 * used for bounds fitting. Listeners are attached in onResume and detached in onPause, and planner
 * results arrive through the JourneyPlannerListener callbacks.
 */
package com.lanraren.buschecker.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanraren.android.common.util.TextFormatter;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.android.widgets.ClearableEditTextWithSearch;
import com.lanraren.android.widgets.ClearableTextViewWithSearch;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.journey.JourneyPlanner;
import com.lanraren.buschecker.journey.JourneyPlannerListener;
import com.lanraren.buschecker.journey.TransitSession;
import com.lanraren.buschecker.map.LocationDotOverlay;
import com.lanraren.buschecker.map.PolylineOverlays;
import com.lanraren.buschecker.markers.CameraPositionStore;
import com.lanraren.buschecker.markers.ReverseGeocodeTask;
import com.lanraren.buschecker.storage2.JourneyPlanRegistry;
import com.lanraren.buschecker.storage2.UserLocationTracker;
import com.lanraren.buschecker.ui.fragment.DirectionsRequestDatePickerFragment;
import com.lanraren.buschecker.ui.fragment.DraggableMapFragment;
import com.lanraren.buschecker.ui.fragment.JourneyDateTimePickerFragment;
import com.lanraren.buschecker.ui.fragment.PlacePointAutocompleteFragment;
import com.lanraren.resources.R;
import com.lanraren.ui.BaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the callback interfaces of its widgets and child fragments, so every callback lands
 * here and edits the one shared request.
 */
public class DirectionsRequestActivity extends BaseActivity implements
    View.OnClickListener, ClearableTextViewWithSearch.OnClearListener, JourneyPlannerListener,
    DraggableMapFragment.MapDragListener,
    DirectionsRequestDatePickerFragment.DirectionsRequestDatePickerListener,
    JourneyDateTimePickerFragment.JourneyDateTimePickerListener,
    PlacePointAutocompleteFragment.PlacePointAutocompleteFragmentListener, OnMapReadyCallback
{

    /**
     * Used only by log calls that are gated on DebugFlags.enabled.
     */
    private static final String     logTag                      = DirectionsRequestActivity.class
                                                                    .getSimpleName();

    private DraggableMapFragment    mapFragment;
    /**
     * Null until onMapReady; updateMarker checks it, and onActivityResult defers its work while it
     * is null.
     */
    private GoogleMap               map;

    private PolylineOverlays        polylineOverlays;
    /**
     * Shown in onResume and onMapReady, and hidden in onPause.
     */
    private LocationDotOverlay          mapHelper;

    /**
     * One marker per direction; updateMarker keeps a marker that is already at the right position
     * and replaces it otherwise.
     */
    private Marker       originMarker;
    private Marker       destinationMarker;

    private ImageView               hoverImage;
    /**
     * True while the user drags the map or after a field is cleared; the centred hover image then
     * marks the point instead of a marker.
     */
    private boolean                 pickingOnMap;

    private TextView                timingSummaryText;
    private Button                  planButton;
    private ViewGroup               progressCancelLayout;
    /**
     * Mirrors the progress layout's visibility; onPrepareOptionsMenu reads it to disable menu
     * items during planning.
     */
    private boolean                 progressVisible;
    /**
     * Set by updateTimingSummary; when true, submitPlanning stamps the request with the current
     * time before planning.
     */
    private boolean                 journeyIsNow;

    private View                    autocompleteContainer;

    private ClearableTextViewWithSearch     fromView;
    private ClearableTextViewWithSearch     toView;

    // Field that animates between the from/to fields and the autocomplete search bar
    private ClearableTextViewWithSearch     toAnimateView;
    private LinearLayout            fromLayout;
    private LinearLayout            toLayout;
    /**
     * Set when a favorites result arrives before the map exists; onMapReady applies it and clears
     * the flag.
     */
    private boolean                 pendingResultApply;

    /**
     * Holds at most one outstanding reverse-geocode task, either from a map drag or from naming a
     * current-location point; each new task replaces the reference.
     */
    private AsyncTask<?, ?, ?>          geocodeTask;

    /**
     * Window coordinates of the autocomplete edit field, filled by onSearchFieldReady and used as
     * the end point of the slide-in animation.
     */
    private int[]                   searchLocationInWindow      = new int[2];
    /**
     * True when the autocomplete closed because a place was chosen, so the exit animation also
     * refits the camera.
     */
    private boolean                 pendingAutocompleteExit;

    /**
     * Map size minus the hover locator margins, computed in waitForMapLayout; both stay zero until
     * the first layout pass.
     */
    private int                     mapActiveHeight;
    private int                     mapActiveWidth;

    /**
     * Measured height of the from/to header, applied as top map padding.
     */
    private int                     headerHeight;

    /**
     * Restored from saved state; moveMapToRoute uses it once, then clears it so later resets fit
     * the route.
     */
    private CameraPosition          savedCameraPosition;

    private View                    origDestSwap;

    /**
     * May be null when no journey exists; onResume finishes the activity in that case.
     */
    private DirectionsRequest getRequest() {
        return getJourneyStore().getRequest();
    }

    private JourneyPlanner getJourneyStore() {
        return MyApplication.instance.getDataSource().getJourneyPlanner();
    }

    private ContentLoadingProgressBar getProgressOverlay() {
        return (ContentLoadingProgressBar) findViewById(R.id.progressOverlay);
    }

    private TransitSession getDataSource() {
        return MyApplication.instance.getDataSource();
    }

    /**
     * Which field (origin, destination or none) map drags, clears and autocomplete results apply
     * to.
     */
    public DirectionsRequest.ActiveDirection getActiveDirection2() {
        return getRequest().getActiveDirection();
    }

    private void setActiveDirection2(DirectionsRequest.ActiveDirection activeDirection) {
        getRequest().setActiveDirection(activeDirection);
    }

    private int getActiveHoverLocatorId() {
        return getHoverLocatorId(getActiveDirection2());
    }

    private int getHoverLocatorId(DirectionsRequest.ActiveDirection direction) {
        // Only destination gets the "to" drawable; origin and none both get the "from" drawable.
        return DirectionsRequest.ActiveDirection.destination == direction ? R.drawable.to_map_hover_locator : R.drawable.from_map_hover_locator;
    }

    private Marker getMarkerFor(DirectionsRequest.ActiveDirection ad) {
        // As with the drawable, none maps to the origin marker.
        return DirectionsRequest.ActiveDirection.destination == ad ? destinationMarker : originMarker;
    }

    private PlacePoint getActivePlacePoint2() {
        return getRequest().getActivePlacePoint();
    }

    private void setActivePlacePoint2(PlacePoint place) {
        getRequest().setActivePlacePoint(place);
    }

    private void setPlacePointFor(DirectionsRequest.ActiveDirection direction, PlacePoint place) {
        // Writes a fixed direction rather than the active one, so an asynchronous geocode result
        // lands on the field captured when the drag ended, even if the user has since switched
        // fields.
        if( DirectionsRequest.ActiveDirection.destination == direction ) getRequest().destination = place;
        else getRequest().origin = place;
    }

    private void setMarkerFor(DirectionsRequest.ActiveDirection direction, Marker marker) {
        if( DirectionsRequest.ActiveDirection.destination == direction ) this.destinationMarker = marker;
        else this.originMarker = marker;
    }

    //
    // UI REFRESH
    //

    private void refreshFromToFields() {
        // Highlight the layout of the active direction.
        int fromColour, toColour;

        // Only destination highlights the "to" layout; origin and none both highlight the "from"
        // layout.
        if( getActiveDirection2() == DirectionsRequest.ActiveDirection.destination ) {
            fromColour = getResources().getColor(android.R.color.transparent);
            toColour = getResources().getColor(R.color.theme_primary_color);
        }
        else {
            fromColour = getResources().getColor(R.color.theme_primary_color);
            toColour = getResources().getColor(android.R.color.transparent);
        }
        fromLayout.setBackgroundColor(fromColour);
        toLayout.setBackgroundColor(toColour);

        // Update textfields.
        DirectionsRequest request = getRequest();
        String toText = null, fromText = null;
        // A missing point empties the field instead of leaving stale text behind.
        if( request.origin == null ) {
            fromText = "";
        }
        else {
            fromText = TextFormatter.format(request.origin.getNicknameOrName());
        }
        fromView.setText(fromText);

        if( request.destination == null ) {
            toText = "";
        }
        else {
            toText = TextFormatter.format(request.destination.getNicknameOrName());
        }
        toView.setText(toText);
    }

    /**
     * Touches only widgets, never the map, so it also works before onMapReady.
     */
    private void refreshViews() {
        updatePlanButton();
        setProgressVisible(getJourneyStore().isLoading());
        updateTimingSummary();
        refreshFromToFields();

        // The hover image shows only while picking; otherwise the placed marker marks the point.
        if( pickingOnMap ) showHoverLocator();
        else hideHoverLocator();
    }

    /**
     * resetCamera is true only after a favorites result, after the first map layout, and on an
     * autocomplete exit that followed a selection.
     */
    private void refreshMap(boolean resetCamera) {
        // Map markers and overlay.
        updateMarker(DirectionsRequest.ActiveDirection.origin, getRequest().origin);
        updateMarker(DirectionsRequest.ActiveDirection.destination, getRequest().destination);
        drawRoute();
        if( resetCamera ) moveMapToRoute();
    }

    private void refreshAll(boolean resetCamera) {
        refreshViews();
        refreshMap(resetCamera);
    }

    private void refreshUi() {
        refreshAll(false);
    }

    //
    // END OF REFRESH
    //

    private void moveMapToRoute() {
        // A saved position wins once, so the camera keeps the user's view across recreation;
        // clearing it lets later resets fit the route.
        if( savedCameraPosition != null ) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(savedCameraPosition));
            savedCameraPosition = null;
        }
        else {
            DirectionsRequest request = getRequest();

            // With no points the camera shows the city bounds, with one point it centres on that
            // point at the default zoom, and with both it fits both.
            if( request.origin == null && request.destination == null ) {
                moveCameraToBounds(CameraPositionStore.getCityBounds());
            }
            else if( request.origin == null ) {
                moveCameraToPoint(request.destination);
            }
            else if( request.destination == null ) {
                moveCameraToPoint(request.origin);
            }
            else {
                // Both points are set: zoom to bounds encompassing them.
                zoomToPoints(request.origin, request.destination);
            }

        }

    }

    private void zoomToPoints(PlacePoint fromPoint, PlacePoint toPoint) {
        moveCameraToBounds(LatLngBounds.builder().include(fromPoint.getLatLng()).include(
                toPoint.getLatLng()).build());
    }

    private void moveCameraToBounds(LatLngBounds bounds) {
        try {
            // Fits the bounds inside the usable area computed in waitForMapLayout rather than the
            // full map view.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mapActiveWidth, mapActiveHeight, 0));
        } catch ( Exception e ) {
            // A failed bounds fit is logged in debug builds and otherwise ignored, leaving the
            // camera where it was.
            if( DebugFlags.enabled ) {
                Log.w(logTag, "Map could not be moved to bounds: "
                        + bounds.toString() + " mMapActiveWidth:" + mapActiveWidth + "  mMapActiveHeight:"
                        + mapActiveHeight + "  because " + e.getMessage());
            }
        }
    }

    private void moveCameraToPoint(PlacePoint place) {
        // Uses the zoom level stored as an integer resource.
        CameraPosition position = new CameraPosition.Builder().target(place.getLatLng()).zoom(getResources().getInteger(R.integer.map_default_zoom)).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    private void animateCameraToPoint(PlacePoint place) {
        if( place != null ) {
            // Pans only and keeps the current zoom; a null place does nothing. Both callbacks are
            // empty.
            map.animateCamera(CameraUpdateFactory.newLatLng(place.getLatLng()), getResources().getInteger(R.integer.planner_from_to_animation_time), new GoogleMap.CancelableCallback() {

                @Override
                public void onFinish() {
                    // Nothing
                }

                @Override
                public void onCancel() {
                    // Nothing
                }
            });
        }
    }

    private void cancelGeocoding() {
        // cancel(true) may interrupt the task, and the task's callbacks also check isCancelled, so
        // a late result is dropped. Nulling the field makes repeat calls do nothing.
        if( geocodeTask != null ) {
            geocodeTask.cancel(true);
            geocodeTask = null;
        }
    }

    private void restoreJourneyFromIntent(Bundle savedInstanceState) {
        // This is only executed on first open.
        if( savedInstanceState == null ) {
            Intent intent = getIntent();
            // An activity with no intent is rejected outright.
            if( intent == null ) throw new IllegalArgumentException("Not supported");
            // NEW_JOURNEY, or having no request at all, takes precedence over RETURN_JOURNEY; with
            // neither extra the existing request is continued unchanged.
            if( getRequest() == null || intent.getBooleanExtra("NEW_JOURNEY",
                    false) ) {
                // No current journey or a new one was requested.
                getJourneyStore().createRequest();
                getDataSource().save();
            }
            else if( intent.getBooleanExtra("RETURN_JOURNEY",
                    false) ) {
                // Return journey: swap origin and destination.
                PlacePoint a = getRequest().origin;
                getRequest().origin = getRequest().destination;
                getRequest().destination = a;

                // After the swap, the planner updates the active direction to match the swapped
                // points.
                getJourneyStore().updateActiveDirection();

                getDataSource().save();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // restoreJourneyFromIntent runs before any view is filled, so later refreshes read the
        // right request; the map is requested last, and all map work waits for onMapReady.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directions_request_activity);

        // The progress overlay starts hidden; setAutocompleteVisible reuses it as the backdrop
        // behind the autocomplete.
        getProgressOverlay().hide();

        restoreJourneyFromIntent(savedInstanceState);

        // The autocomplete fragment is added to the back stack, so popping it, by back or by a
        // selection, runs the exit animation.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                restoreAfterAutocomplete();
            }
        });

        if( savedInstanceState != null ) {
            savedCameraPosition = CameraPositionStore.loadLastMapFromBundle(savedInstanceState);
        }

        this.origDestSwap = findViewById(R.id.orig_dest_swap);

        mapFragment = (DraggableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        fromView = (ClearableTextViewWithSearch) findViewById(R.id.txtFrom);
        toView = (ClearableTextViewWithSearch) findViewById(R.id.txtTo);

        toAnimateView = (ClearableTextViewWithSearch) findViewById(R.id.txtToAnimate);

        fromLayout = (LinearLayout) findViewById(R.id.fromLayout);
        // Any touch event on the layout, not just a tap, makes this field active; returning false
        // lets the touch carry on to the child views.
        fromLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setActiveDirection2(DirectionsRequest.ActiveDirection.origin);
                refreshFromToFields();

                animateCameraToPoint(getActivePlacePoint2());
                return false;
            }
        });
        toLayout = (LinearLayout) findViewById(R.id.toLayout);
        toLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setActiveDirection2(DirectionsRequest.ActiveDirection.destination);
                refreshFromToFields();

                animateCameraToPoint(getActivePlacePoint2());
                return false;
            }
        });

        ViewGroup layout = (ViewGroup) findViewById(R.id.timingSummaryLayout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimePicker();
            }
        });

        timingSummaryText = (TextView) layout.findViewById(R.id.timingSummaryTextView);

        planButton = (Button) findViewById(R.id.directions_request_activity_button_plan);
        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPlanning();
            }
        });

        hoverImage = (ImageView) findViewById(R.id.hoverImageView);

        // Tapping the progress sheet cancels planning.
        progressCancelLayout = (ViewGroup) findViewById(R.id.progressCancelLayout);
        // Only ACTION_UP stops planning, re-enables the plan button and hides the sheet; returning
        // false does not consume the event.
        progressCancelLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( event.getAction() == MotionEvent.ACTION_UP ) {
                    if( DebugFlags.enabled ) {
                        Log.i(logTag, "Tap detected on ProgressCancelLayout...");
                    }
                    getJourneyStore().stopPlanning();
                    setPlanButtonEnabled(true);
                    setProgressVisible(false);

                }
                return false;
            }
        });

        autocompleteContainer = findViewById(R.id.autocomplete_container);
        // If an autocomplete fragment survived recreation, its backdrop is shown again.
        if( savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.autocomplete_container) != null ) {
            setAutocompleteVisible(true);
        }

        this.origDestSwap = findViewById(R.id.orig_dest_swap);

        mapHelper = new LocationDotOverlay(false);
        polylineOverlays = new PolylineOverlays();

        // The map arrives asynchronously in onMapReady.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindListeners();
        // On the first resume the map is still null; onMapReady repeats this call once the map
        // exists.
        mapHelper.showOnMap(map);

        // The extra is removed after use, so the response browser opens only once for this intent.
        if( getIntent().getBooleanExtra("RESPONSE_BROWSER", false) ) {
            getIntent().removeExtra("RESPONSE_BROWSER");
            onJourneyPlanned();
        }
        else if( getRequest() == null ) {
            finish();
        }
        else {
            refreshViews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detached here so planner and widget callbacks never reach a paused screen.
        unbindListeners();
        mapHelper.hideFromMap();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate through loadLastMapFromBundle.
        CameraPositionStore.saveMapState(savedInstanceState, map);
    }

    @Override
    protected void onDestroy() {
        // Removes map objects before the references are nulled; the geocode callback in
        // onMapSettled checks planButton to tell whether the screen is still alive.
        polylineOverlays.clearPolylines();
        if( originMarker != null ) {
            originMarker.remove();
            originMarker = null;
        }
        if( destinationMarker != null ) {
            destinationMarker.remove();
            destinationMarker = null;
        }

        fromView = null;
        toView = null;
        toAnimateView = null;
        fromLayout = null;
        toLayout = null;
        hoverImage = null;
        progressCancelLayout = null;
        autocompleteContainer = null;
        timingSummaryText = null;
        planButton = null;
        mapFragment = null;
        map = null;
        this.origDestSwap = null;

        super.onDestroy();
    }

    /**
     * Request code for the favorites screen, matched in onActivityResult.
     */
    private static final int PLACE_SELECT_REQ = 0x0001;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.directions_request_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        // setProgressVisible invalidates the menu, so these items are re-evaluated whenever
        // planning starts or stops.
        setMenuItemEnabled(menu, R.id.mnuFavorites, !progressVisible);
        setMenuItemEnabled(menu, R.id.action_options, !progressVisible);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        if( id == R.id.mnuFavorites ) {
            openFavorites();
            result = true;
        }
        else if( id == R.id.action_options ) {
            openOptions();
            result = true;
        }
        else if( id == android.R.id.home ) {
            // Do same as back button
            onBackPressed();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is read from data; the result is applied by redrawing from the shared request,
        // with the markers cleared first so that both are rebuilt and the camera refits.
        super.onActivityResult(requestCode, resultCode, data);

        switch ( requestCode ) {
            case PLACE_SELECT_REQ:
                if( Activity.RESULT_OK == resultCode ) {
                    // The map can still be null here if the result arrives before onMapReady.
                    if( map == null ) {
                        // wait for map to prepare.
                        this.pendingResultApply = true;
                    }
                    else {
                        clearMarkers();
                        refreshAll(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    // Used in onActivityResult, but also onMapReady.
    private void clearMarkers() {
        // Clearing markers also ends map picking, so the hover image is hidden on the next
        // refresh.
        pickingOnMap = false;

        if( originMarker != null ) {
            originMarker.remove();
            originMarker = null;
        }
        if( destinationMarker != null ) {
            destinationMarker.remove();
            destinationMarker = null;
        }
    }

    private void openFavorites() {
        Intent intent = new Intent(this, DirectionsFavoritesActivity.class);
        startActivityForResult(intent, PLACE_SELECT_REQ);
    }

    private void updatePlanButton() {
        boolean valid = false;
        DirectionsRequest request = getRequest();
        // Enabled only when a request exists, reports itself valid, and the planner is not
        // loading.
        valid = request != null && request.valid() && !getJourneyStore().isLoading();
        setPlanButtonEnabled(valid);
    }

    private void setPlanButtonEnabled(boolean valid) {
        if( valid ) {
            planButton.setEnabled(true);
        }
        else {
            planButton.setEnabled(false);
        }
    }

    private void openOptions() {
        Intent intent = new Intent(this, DirectionsRequestOptionsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Cancels geocoding and planning first; the default handling then pops the autocomplete
        // fragment if one is on the back stack, or else finishes the activity.
        cancelPendingActions();
        super.onBackPressed();
    }

    private void cancelPendingActions() {
        cancelGeocoding();
        getJourneyStore().stopPlanning();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // Padding is set before the layout wait, so the first camera move already leaves room for
        // the header.
        applyMapPaddingForHeader();

        this.map.setMyLocationEnabled(false);
        this.map.getUiSettings().setMapToolbarEnabled(false);
        this.map.setIndoorEnabled(false);
        this.map.setTrafficEnabled(false);

        mapHelper.showOnMap(map);

        // The first camera placement happens once the map view has been laid out, not here.
        waitForMapLayout();

        // Applies a favorites result that arrived before the map existed.
        if( pendingResultApply ) {
            pendingResultApply = false;
            clearMarkers();
            refreshAll(true);
        }
    }

    private void bindListeners() {
        toView.setOnClearListener(this);
        fromView.setOnClearListener(this);

        getJourneyStore().addListener(this);

        // Routes drag and settle callbacks from the map fragment to onDragStart and onMapSettled.
        mapFragment.setListener(DirectionsRequestActivity.this);

        // Listen for "swap" action.
        origDestSwap.setOnClickListener(this);

    }

    private void unbindListeners() {
        getJourneyStore().removeListener(this);

        toView.setOnClearListener(null);
        fromView.setOnClearListener(null);

        mapFragment.setListener(null);

        origDestSwap.setOnClickListener(null);
    }

    private void updateTimingSummary() {
        // With no request the summary is empty and the journey is not treated as now.
        DirectionsRequest request = getRequest();

        String displayTextStr = "";
        boolean displayIsNow = false;
        if( request != null ) {
            DirectionsRequest.JourneyDisplayTime jt = request.getDisplayJourneyTime(this);

            displayTextStr = jt.displayStr;
            displayIsNow = jt.isNow;
        }

        timingSummaryText.setText(displayTextStr);
        journeyIsNow = displayIsNow;
    }

    // Once the map view is laid out, compute the usable map area and refresh the map.
    @SuppressLint("NewApi")
    private void waitForMapLayout() {
        final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // If the map view is missing, no listener is added and the map is not refreshed from here.
        if( mapView != null ) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so the sizing runs once; API
                    // 16 and later use the newer method name, and older versions use the
                    // deprecated one.
                    if( Build.VERSION.SDK_INT > 15 ) {
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    else {
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    {
                        // A negative top padding equal to the drawable's height lifts the hover
                        // image by that height.
                        Drawable hi = hoverImage.getDrawable();
                        int hiHeight = hi.getIntrinsicHeight();

                        // Pad the top
                        hoverImage.setPadding(0, -hiHeight, 0, 0);

                        // The animated copy takes the width of the from field so its text lines up
                        // during the slide.
                        toAnimateView.getLayoutParams().width = fromView.getWidth();

                        // One icon width is removed from the map width and 2.5 icon heights from
                        // its height; for a 1080×1600 map and a 60×60 icon this gives 960 wide and
                        // 1600 − 150 = 1450 high.
                        mapActiveWidth = mapView.getWidth() - hi.getIntrinsicWidth() * 2;
                        int headerHeight = (int) (2.5 * hiHeight);
                        mapActiveHeight = mapView.getHeight() - headerHeight;
                    }

                    // Refresh and force a jump to the current view point.
                    refreshMap(true);
                }

            });
        }

    }

    private void applyMapPaddingForHeader() {
        // Make space for the "from" bar
        ViewGroup lp = (ViewGroup) findViewById(R.id.txtLayout);
        // measure(0, 0) passes UNSPECIFIED for both dimensions, which yields the header's natural
        // height before layout.
        lp.measure(0, 0);

        headerHeight = lp.getMeasuredHeight();
        // Top padding keeps map controls and the camera centre clear of the header.
        map.setPadding(0, headerHeight, 0, 0);
    }

    // Also called from onMapReady (hence the if).
    private void updateMarker(DirectionsRequest.ActiveDirection ad, PlacePoint place) {
        if( map != null ) {
            // With a null place any existing marker is removed and null is stored; with a place,
            // an existing marker at the same LatLng is kept and any other is replaced.
            boolean mustChangeMarker = place != null;

            Marker marker = getMarkerFor(ad);

            if( marker != null ) {
                if( mustChangeMarker && marker.getPosition().equals(place.getLatLng()) ) {
                    // Marker is already at this place.
                    mustChangeMarker = false;
                }
                else {
                    // Original marker is no longer valid.
                    marker.remove();
                    marker = null;
                }
            }

            if( mustChangeMarker ) {
                marker = map.addMarker(new MarkerOptions().position(place.getLatLng()).icon(
                        BitmapDescriptorFactory.fromResource(getHoverLocatorId(ad))));
            }

            // Stores even a null marker, so the field always matches the map.
            setMarkerFor(ad, marker);
        }

    }

    private void showHoverLocator() {
        hoverImage.setImageResource(getActiveHoverLocatorId());
        hoverImage.setVisibility(View.VISIBLE);
    }

    private void hideHoverLocator() {
        hoverImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Drag listeners - callbacks from the draggable map fragment.
     */

    @Override
    public void onDragStart(MotionEvent arg0) {
        // Any drag cancels a pending geocode, even on a locked point.
        cancelGeocoding();

        // Dragging clears the active point and shows the hover locator only when that point is
        // editable.
        if( isPlaceEditable() ) {
            setActivePlacePoint2(null);
            pickingOnMap = true;
            refreshUi();
        }

    }

    @Override
    public void onDragMove(MotionEvent arg0) {
    }

    @Override
    public void onMapSettled() {
        // Locked points ignore the map settling, so neither a new point nor a geocode is started.
        if( isPlaceEditable() ) {
            cancelGeocoding();

            pickingOnMap = false;

            CameraPosition pos = map.getCameraPosition();
            // A placeholder point named "unknown location" is set at the camera target right away,
            // and the geocode result replaces it later.
            setActivePlacePoint2(new PlacePoint(getString(R.string.unknown_location),
                    pos.target, true));
            refreshUi();

            // Reverse geocode the map center in the background.
            final DirectionsRequest.ActiveDirection ad = getActiveDirection2();
            // The direction is captured before the task starts, so the address goes to the field
            // that was active when the map settled.
            geocodeTask = new ReverseGeocodeTask(getBaseContext()) {

                @Override
                protected void onPostExecute(String output) {
                    onAddressResolved(output);
                }

                @Override
                protected void onAddressResolved(String address) {
                    if( isCancelled() ) {
                        return;
                    }
                    geocodeTask = null;
                    // An empty address keeps the placeholder name.
                    if( !TextUtils.isEmpty(address) ) {
                        PlacePoint place = new PlacePoint(address, location, true);
                        setPlacePointFor(ad, place);
                        // Views are released in onDestroy, so only a live screen is refreshed.
                        if( planButton != null ) {
                            refreshViews();
                        }
                    }
                }
            }.execute(pos.target);

        }
    }

    private boolean isPlaceEditable() {
        PlacePoint place = getActivePlacePoint2();
        // A null point counts as editable; a point that reports itself as locked blocks map
        // editing.
        return place == null || place.isUnlocked();
    }

    // Draws a straight line between origin and destination.
    private void drawRoute() {
        // The old line is always removed; a new straight line is drawn only when both points are
        // set.
        polylineOverlays.clearPolylines();

        DirectionsRequest request = getRequest();
        List<LatLng> points = null;
        if( request != null ) {
            PlacePoint originVar = request.origin;
            PlacePoint destinationVar = request.destination;
            if( originVar != null && destinationVar != null ) {
                points = new ArrayList<LatLng>(2);
                points.add(originVar.getLatLng());
                points.add(destinationVar.getLatLng());
                // Drawn under the key "PLAN" in the theme's primary colour.
                polylineOverlays.addPolyline("PLAN", points, getResources().getColor(R.color.theme_primary_color), map);
            }
        }

    }

    // Clear button of either the from or the to field.
    @Override
    public void onClear(ClearableTextViewWithSearch source) {
        setActiveFromSearch(source);

        // The old point is kept so the camera can pan to it after the field is cleared, letting
        // the user drag from there.
        PlacePoint toMoveCenter = getActivePlacePoint2();

        setActivePlacePoint2(null);
        pickingOnMap = true;

        animateCameraToPoint(toMoveCenter);
        refreshUi();
    }

    private void setAutocompleteVisible(boolean visible) {
        // Only toggles the progress overlay, which serves as the autocomplete backdrop.
        if( visible ) {
            getProgressOverlay().show();
        }
        else {
            getProgressOverlay().hide();
        }
    }

    // Either field tapped: open the autocomplete fragment.
    @Override
    public void onSearchClicked(ClearableTextViewWithSearch source) {
        setActiveFromSearch(source);
        PlacePoint toMoveCenter = getActivePlacePoint2();
        // The camera jumps without animation, so it is in place behind the autocomplete.
        if( toMoveCenter != null ) {
            moveCameraToPoint(toMoveCenter);
        }

        // The autocomplete's field is prefilled with the name of the point that the fragment's
        // helper returns, or left empty.
        final PlacePoint placePoint = PlacePointAutocompleteFragment.getUnlockedPlacePoint(this);

        toAnimateView.setHint(getString(R.string.place_point_autocomplete_hint));
        toAnimateView.setText((placePoint == null || TextUtils.isEmpty(placePoint.name)) ? ""
                : placePoint.name);

        autocompleteContainer.setVisibility(View.VISIBLE);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.autocomplete_in,
                R.anim.autocomplete_out, R.anim.autocomplete_in,
                R.anim.autocomplete_out);
        // The slide-in starts later, when the fragment reports its search field ready through
        // onSearchFieldReady.
        ft.add(R.id.autocomplete_container, new PlacePointAutocompleteFragment());
        // Putting it on the back stack lets back, or a synthesized back after a selection, remove
        // it and trigger restoreAfterAutocomplete.
        ft.addToBackStack(null);
        ft.commit();

    }

    private void animateAutocompleteIn() {
        View container = getActiveTextView();
        int[] containerLocationInWindow = new int[2]; // x then y
        container.getLocationInWindow(containerLocationInWindow);

        int[] animateLocationInWindow = new int[2]; // x then y
        toAnimateView.getLocationInWindow(animateLocationInWindow);

        // TranslateAnimation offsets are relative to the animated view's own position; with the
        // active field at y=200, the animated view at y=50 and the search field at y=30, the slide
        // runs from dy=150 to dy=-20.
        int dx = containerLocationInWindow[0] - animateLocationInWindow[0];
        int dy = containerLocationInWindow[1] - animateLocationInWindow[1];

        int animateToDx = searchLocationInWindow[0] - animateLocationInWindow[0];
        int animateToDy = searchLocationInWindow[1] - animateLocationInWindow[1];
        TranslateAnimation le = new TranslateAnimation(dx, animateToDx, dy, animateToDy);
        le.setDuration(getResources().getInteger(R.integer.autocomplete_transition_animation_time));
        le.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The backdrop appears when the slide starts, and the animated copy hides at the
                // end because the real search field then takes its place.
                setAutocompleteVisible(true);
                toAnimateView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toAnimateView.setVisibility(View.INVISIBLE);
            }
        });
        toAnimateView.startAnimation(le);

    }

    private void animateAutocompleteOut(final boolean recenterCameraOnActivePoint) {
        View container = getActiveTextView();

        int[] containerLocationInWindow = new int[2]; // x then y
        container.getLocationInWindow(containerLocationInWindow);

        int[] animateLocationInWindow = new int[2]; // x then y
        toAnimateView.getLocationInWindow(animateLocationInWindow);

        // The slide-out runs from the view's own position, offset 0, to the active field, the
        // reverse of animateAutocompleteIn's path.
        int dx = containerLocationInWindow[0] - animateLocationInWindow[0];
        int dy = containerLocationInWindow[1] - animateLocationInWindow[1];

        PlacePoint activePoint = getActivePlacePoint2();

        // The copy shows the planner hint and the name of the newly active point while it slides
        // back.
        toAnimateView.setHint(getString(R.string.journey_planner_text_hint));
        toAnimateView.setText((activePoint == null || TextUtils.isEmpty(activePoint.name)) ? ""
                : activePoint.name);

        TranslateAnimation le = new TranslateAnimation(0, dx, 0, dy);
        le.setDuration(getResources().getInteger(R.integer.autocomplete_transition_animation_time));
        le.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                toAnimateView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Nothing.
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide the container and backdrop are hidden, and a full refresh shows
                // the chosen point, refitting the camera only when a place was selected.
                autocompleteContainer.setVisibility(View.INVISIBLE);
                toAnimateView.setVisibility(View.INVISIBLE);
                setAutocompleteVisible(false);
                refreshAll(recenterCameraOnActivePoint);
            }
        });
        toAnimateView.startAnimation(le);

    }

    // Called when the back stack changes; animates out once the autocomplete is gone.
    private void restoreAfterAutocomplete() {
        // Only an empty back stack means the autocomplete is gone; the change caused by adding it
        // leaves one entry and is ignored.
        if( getSupportFragmentManager().getBackStackEntryCount() == 0 ) {
            boolean recenterCameraOnActivePoint = pendingAutocompleteExit;

            animateAutocompleteOut(recenterCameraOnActivePoint);

            // Reset after use so a later plain back does not refit the camera.
            pendingAutocompleteExit = false;
        }
    }

    // Called when the autocomplete search field is laid out.
    @Override
    public void onSearchFieldReady(PlacePointAutocompleteFragment fragment, ClearableEditTextWithSearch editField) {
        // Stored before the slide-in starts, which reads these coordinates as its end point.
        editField.getLocationInWindow(searchLocationInWindow);

        animateAutocompleteIn();

    }

    @Override
    public void onPlacePointSelected(PlacePointAutocompleteFragment fragment, PlacePoint place) {
        setActivePlacePoint2(place);
        // A null selection leaves the picking state unchanged.
        if( place != null ) {
            pickingOnMap = false;
        }

        // Tells restoreAfterAutocomplete to refit the camera on the exit animation.
        this.pendingAutocompleteExit = true;

        // Synthesize a "back" event so the autocomplete closes.
        onBackPressed();
    }

    private void setActiveFromSearch(ClearableTextViewWithSearch source) {
        // A source matching neither field leaves the active direction unchanged.
        if( toView == source ) {
            setActiveDirection2(DirectionsRequest.ActiveDirection.destination);
            if( DebugFlags.enabled ) {
                Log.d(logTag, "Set TO active");
            }
        }
        else if( fromView == source ) {
            setActiveDirection2(DirectionsRequest.ActiveDirection.origin);
            if( DebugFlags.enabled ) {
                Log.d(logTag, "Set FROM active");
            }
        }
    }

    private ClearableTextViewWithSearch getActiveTextView() {
        // none maps to the from field, as with the markers.
        return getActiveDirection2() == DirectionsRequest.ActiveDirection.destination ? toView : fromView;
    }

    private void setProgressVisible(boolean visible) {
        // GONE removes the sheet from layout; the menu is invalidated so its items follow
        // progressVisible.
        progressCancelLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

        progressVisible = visible;
        invalidateOptionsMenu();
    }

    private void setMenuItemEnabled(Menu menu, int itemId, boolean enabled) {
        MenuItem item = menu.findItem(itemId);
        if( item != null ) {
            if( item.getIcon() != null ) {
                // Alpha 255 is fully opaque and 80 dims the icon while it is disabled.
                item.getIcon().setAlpha(enabled ? 255 : 80);
            }
            item.setEnabled(enabled);
        }
    }

    private void submitPlanning() {
        // The analytics event is logged on every tap, even when the connectivity check then stops
        // planning.
        FirebaseAnalytics.getInstance(this).logEvent("journey_planner_submit", null);

        // Planning proceeds only when this call returns false.
        if( !MyApplication.instance.showWarningIfNoInternet(this) ) {
            // A "now" journey is stamped at submit time, not at the time it was edited.
            if( journeyIsNow ) {
                getRequest().setJourneyTime(new Date());
            }

            // Starts planning; the refresh then shows the progress sheet and disables the button,
            // and the result arrives through onJourneyPlanned or onJourneyFailed.
            getJourneyStore().planJourney();

            refreshUi();
            resolvePlaceNamesAndPlan();
        }
    }

    // Names a current-location point by reverse geocoding before recording the plan.
    private void resolvePlaceNamesAndPlan() {
        DirectionsRequest request = getRequest();
        final PlacePoint placePointToName;

        // The origin is checked first, so at most one current-location point is named.
        if( UserLocationTracker.isCurrentLocation(request.origin) ) {
            placePointToName = request.origin;
        }
        else if( UserLocationTracker.isCurrentLocation(request.destination) ) {
            placePointToName = request.destination;
        }
        else {
            placePointToName = null;
        }

        // Without a current-location point the plan is recorded at once; otherwise it is recorded
        // only after a non-empty address arrives, so a cancelled task or an empty result means no
        // record is written.
        if( placePointToName == null ) {
            JourneyPlanRegistry.recordPlan(request);
        }
        else {

            final PlacePoint pointToName = placePointToName;

            geocodeTask = new ReverseGeocodeTask(getBaseContext()) {

                @Override
                protected void onPostExecute(String output) {
                    onAddressResolved(output);
                }

                @Override
                protected void onAddressResolved(String address) {
                    if( isCancelled() ) {
                        return;
                    }
                    geocodeTask = null;
                    if( !TextUtils.isEmpty(address) ) {
                        // The name is written into the point held by the request before the plan
                        // is recorded.
                        pointToName.name = address;
                        JourneyPlanRegistry.recordPlan(request);
                    }

                }
            }.execute(placePointToName.getLatLng());

        }

    }

    @Override
    public void onJourneyPlanned() {
        // Opens the response browser; the planner's result is not passed in the intent.
        Intent intent = new Intent(this, DirectionsResponseBrowserActivity.class);
        startActivity(intent);
    }

    @Override
    public void onJourneyFailed(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        // Refreshes so the button and progress sheet reflect the planner's current loading state.
        refreshUi();
    }

    private void showDateTimePicker() {
        JourneyDateTimePickerFragment frag = new JourneyDateTimePickerFragment();

        Bundle args = new Bundle();
        // The picker receives the time mode and, when a time is set, the date as epoch
        // milliseconds.
        args.putSerializable("mode", getRequest().journeyTimeMode);
        Date initialDate = getRequest().getJourneyTime();
        if( initialDate != null ) {
            args.putLong("date", initialDate.getTime());
        }
        frag.setArguments(args);
        // The tag is what onDateSelected uses to find this picker again.
        frag.show(getSupportFragmentManager(), "DirectionsRequestDateTimePickerFragment");
    }

    @Override
    public void onDateTimeSelected(JourneyDateTimePickerFragment frag) {
        // Both the mode and the date are copied into the request before the dialog is dismissed.
        getRequest().journeyTimeMode = frag.journeyTimeMode;
        getRequest().setJourneyTime(frag.date);

        frag.dismiss();

        refreshUi();
    }

    @Override
    public void onDateTimeCancelled(JourneyDateTimePickerFragment frag) {
        frag.dismiss();
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        // Forwards a date from the date picker to the open date-time picker; if none is showing,
        // the date is dropped.
        JourneyDateTimePickerFragment df = (JourneyDateTimePickerFragment) getSupportFragmentManager().findFragmentByTag("DirectionsRequestDateTimePickerFragment");
        if( df != null ) {
            df.setDate(year, month, day);
        }
    }

    @Override
    public void onClick(View view) {
        if( view == origDestSwap ) {
            DirectionsRequest request = getRequest();
            PlacePoint o = request.origin;
            PlacePoint d = request.destination;
            request.origin = d;
            request.destination = o;
            // The active direction flips with the points, so the same place stays selected; none
            // stays none.
            if( getActiveDirection2() != DirectionsRequest.ActiveDirection.none ) {
                setActiveDirection2(getActiveDirection2() == DirectionsRequest.ActiveDirection.destination ? DirectionsRequest.ActiveDirection.origin
                        : DirectionsRequest.ActiveDirection.destination);
            }
            refreshAll(false);
        }
    }

}
