/*
 * Lets the user pick a location for a home or favourite place by dragging a map under a fixed pin
 * icon, then returns the chosen PlacePoint to the caller. It is started for a result with a
 * primary code and an optional name. Once the map is ready it centres on an existing favourite, on
 * the current location, or on the city bounds. Each time the map settles, a placeholder place
 * named with today's date is stored and a reverse-geocode task is started, which replaces that
 * place with the resolved address. Search suggestions arrive through onNewIntent as JSON, and Done
 * saves the selection to FavouritesStore and finishes with RESULT_OK.
 */
package com.lanraren.buschecker.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.map.LocationDotOverlay;
import com.lanraren.buschecker.map.MarkerFactory;
import com.lanraren.buschecker.markers.CameraPositionStore;
import com.lanraren.buschecker.markers.ReverseGeocodeTask;
import com.lanraren.buschecker.markers.TimeHelper;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.storage2.BalloonTips;
import com.lanraren.buschecker.storage2.FavouritesStore;
import com.lanraren.buschecker.storage2.UserLocationTracker;
import com.lanraren.buschecker.ui.agency.HomePlaceFactory;
import com.lanraren.buschecker.ui.fragment.DraggableMapFragment;
import com.lanraren.resources.R;
import com.lanraren.ui.BaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class UserDefinedLocationSelectionActivity extends BaseActivity implements DraggableMapFragment.MapDragListener, OnMapReadyCallback {
	private static final String TAG = UserDefinedLocationSelectionActivity.class.getSimpleName();
	/**
	 * Read by onPrepareOptionsMenu to enable and dim the Done item; change it only through
	 * setDoneEnabled so the menu is redrawn.
	 */
	private boolean doneEnabled;

	private String primaryCode;

	private String placeName = "";

	private ImageView hoverImageView;

	private MenuItem searchMenuItem;
	private SearchView searchView;

	private DraggableMapFragment mapFragment;
	private GoogleMap googleMap;
	private TextView geocodeResultView;
	private LocationDotOverlay mapMarker;
	/**
	 * The reverse-geocode task in flight, or null when none is pending; cancelLookup clears it
	 * before any new lookup starts.
	 */
	private AsyncTask<?, ?, ?> lookupTask;
	private int minSearchChars;

	private ImageButton locateMeButton;
	/**
	 * Accessed only through getSelectedPlace and setSelectedPlace, which hold the lock.
	 */
	private PlacePoint selectedPlace;
	private final Object lock = new Object();
	private TextView nameView;


	/**
	 * The name extra is left out when empty, so onCreate reads it back as "" through the getString
	 * default.
	 */
	public static Intent createIntent(Context context, String primaryCode, String name) {
		Intent i = new Intent(context, UserDefinedLocationSelectionActivity.class);
		i.putExtra("primaryCode", primaryCode);
		if (!TextUtils.isEmpty(name))
			i.putExtra("name", name);
		return i;
	}

	public static void startWithLastPlace(Activity activity) {

		PlacePoint home = HomePlaceFactory.createHomePlace(activity);

		// Reuses the home place's code and name, so the picker edits that place.
		Intent i = createIntent(activity, home.primaryCode, home.name);
		// All three start helpers use request code 16, so callers match on 16 in onActivityResult.
		activity.startActivityForResult(i, 16);
	}

	public static void startWithPrimaryCode(Activity activity, String name) {
		Intent i = createIntent(activity, PlacePoint.HOME_PRIMARY_CODE, name);
		activity.startActivityForResult(i, 16);
	}

	public static void startWithPlace(Activity activity, String primaryCode, String name) {
		Intent intent = createIntent(activity, primaryCode, name);
		activity.startActivityForResult(intent, 16);
	}

	private MarkerFactory getMapHelper() {
		return MyApplication.instance.getMapManagement().getMarkerFactory();
	}

	private PlacePoint getSelectedPlace() {
		synchronized (lock) {
			return this.selectedPlace;
		}
	}

	private void setSelectedPlace(PlacePoint place) {
		synchronized (lock) {
			this.selectedPlace = place;
		}
	}

	private String getTitleText() {
		return getString(R.string.title_activity_home_selection_plain);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Handle autocompletion stuff
		String action = intent.getAction();
		// Only suggestion picks from the search autocompletion carry this action; other intents
		// are ignored.
		if (getString(R.string.intent_action_autocompletion_selected).equals(action)) {
			String json = intent.getStringExtra("intent_extra_data_key");
			if (!TextUtils.isEmpty(json))
				try {
					// The search is collapsed and any pending geocode is cancelled first, so a
					// late address result cannot overwrite the chosen suggestion.
					clearSearchQuery();
					cancelLookup();
					PlacePoint selection = PlacePoint.getPolymorphicGson().fromJson(json, PlacePoint.class);
					if (selection != null) {
						LatLng l = new LatLng(selection.lat, selection.lng);
						animateCamera(l);

						// The suggestion's name is stored as the address, and no reverse geocode
						// is run for it.
						saveNewPlace(selection.name, l);

						geocodeResultView.setText(selection.name);
						showSetState();
					}
				}
				catch (Exception e) {
					// Parse failures leave the current selection as it was and are only logged
					// when debugging is on.
					if (DebugFlags.enabled) {
						Log.e(TAG, "Error passing PlacePoint as JSON from ContentProvider to Map Activity");
					}
				}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_defined_location_selection_activity);

		minSearchChars = MyApplication.instance.getMinSearchChars();

		// Get intent extras from the savedInstanceState or intent if null
		if (savedInstanceState == null) {
			// Saved state takes precedence, and the launch extras are used only on first creation,
			// because onSaveInstanceState writes the same keys.
			savedInstanceState = getIntent().getExtras();
		}

		// Get parameters from extras bundle if not null
		if (savedInstanceState != null) {
			primaryCode = savedInstanceState.getString("primaryCode", "");
			placeName = savedInstanceState.getString("name", "");
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayShowTitleEnabled(true);
			final boolean SUPPRESS_UP = false;
			ab.setDisplayUseLogoEnabled(SUPPRESS_UP);
			ab.setDisplayShowHomeEnabled(true);
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			final String title = getTitleText();
			ab.setTitle(title);
		}
		else {
			final String title = getTitleText();
			setTitle(title);
		}

		hoverImageView = (ImageView) findViewById(R.id.hoverImageView);
		// The home icon is used only when primaryCode equals this exact literal; any other code
		// gets the favourite icon.
		Bitmap image = "HOME_PRIMARY_CODE".equals(primaryCode) ? getMapHelper().getHomeIcon() : getMapHelper().getFavoriteIcon();
		hoverImageView.setImageBitmap(image);

		/*
		 * Wire up the "Locate me" control
		 */
		locateMeButton = (ImageButton) findViewById(R.id.btnMapLocateMe);
		locateMeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLocateMeClicked(v);
			}
		});

		// Get references to the views in the layout.
		geocodeResultView = (TextView) findViewById(R.id.geocodeResultTextView);
		nameView = (TextView) findViewById(R.id.nameTextView);
		mapMarker = new LocationDotOverlay(false);

		// Try to obtain the map from the SupportMapFragment.
		mapFragment = (DraggableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map is configured and positioned in onMapReady, so googleMap stays null until that
		// callback runs.
		mapFragment.getMapAsync(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			// Empty values are skipped, and onCreate then restores them as "" through its
			// getString defaults.
			if (!TextUtils.isEmpty(primaryCode))
				outState.putString("primaryCode", primaryCode);

			if (!TextUtils.isEmpty(placeName))
				outState.putString("name", placeName);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home_selection_menu, menu);

		setupSearch(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		if (item.getItemId() == R.id.mnuDone) {
			handled = true;
			saveAndFinish();
		}
		else if (item.getItemId() == R.id.mnuCancel || item.getItemId() == android.R.id.home) {
			handled = true;
			setResult(Activity.RESULT_CANCELED);
			finish(); // quit
		}
		if (!handled)
			handled = super.onOptionsItemSelected(item);

		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean ret = super.onPrepareOptionsMenu(menu);
		MenuItem done = menu.findItem(R.id.mnuDone);
		if (done != null) {
			done.setEnabled(doneEnabled);
			// The icon alpha of 130 out of 255 dims Done visibly, because a disabled menu icon is
			// not greyed automatically.
			done.getIcon().setAlpha(doneEnabled ? 255 : 130);
		}

		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();

		addMapListener();

		/*
		 * Show the current location marker and hide the "locate me" button when there is no current location
		 */
		mapMarker.showOnMap(googleMap);

		PlacePoint p = UserLocationTracker.getInstance().getCurrentLocationPoint();
		// The locate-me button is hidden when no current location is known, since
		// onLocateMeClicked needs one.
		if (p == null)
			locateMeButton.setVisibility(View.INVISIBLE);

		if (TextUtils.isEmpty(placeName))
			nameView.setVisibility(View.GONE);
		else {
			nameView.setVisibility(View.VISIBLE);
			nameView.setText(placeName);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Detaching the drag listener stops drag and settle callbacks, and the lookups they start,
		// while paused; onResume attaches it again.
		removeMapListener();

		// Hide any markers
		mapMarker.hideFromMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void addMapListener() {
		mapFragment.setListener(this);
	}

	private void removeMapListener() {
		mapFragment.setListener(null);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.googleMap = map;

		googleMap.setMyLocationEnabled(false);
		googleMap.setIndoorEnabled(false);
		googleMap.getUiSettings().setMapToolbarEnabled(false);
		googleMap.setTrafficEnabled(false);

		PlacePoint p = UserLocationTracker.getInstance().getCurrentLocationPoint();
		if (p != null)
			mapMarker.showOnMap(googleMap);

		LatLng l = null;
		// An existing favourite is reused only if it has a locality name; otherwise the user
		// starts from an unset pin.
		PlacePoint existingFavourite = FavouritesStore.getFavourite(this, primaryCode);
		if (existingFavourite != null && !TextUtils.isEmpty(existingFavourite.localityName)) {
			geocodeResultView.setText(existingFavourite.localityName);
			setSelectedPlace(existingFavourite);
			showSetState();
			l = existingFavourite.getLatLng();
		}
		else {
			showUnsetState();

			if (p != null) {
				l = p.getLatLng();
				// Done stays disabled here until the geocode returns a non-empty address, even
				// though a dated placeholder is already selected.
				lookupAddress(l);
			}
			else {
				centerMapOnDefault();
			}
		}

		// l stays null only in the city-bounds branch, which moves the camera itself after layout.
		if (l != null) {
			// Update map
			moveCamera(l);
		}
	}

	@SuppressLint("NewApi")
	private void centerMapOnDefault() {
		// Center map on the default area once the map view has been laid out
		final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();

		if (mapView != null) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {

					// API 16 and later have removeOnGlobalLayoutListener; older versions only have
					// removeGlobalOnLayoutListener. Removing the listener makes the move run once,
					// not on every layout.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					else {
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}

					googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(CameraPositionStore.getCityBounds(), CameraPositionStore.mapPadding));
				}
			});
		}
	}

	@Override
	public void onDragStart(MotionEvent e) {
		// The map is being moved, so cancel any pending lookups
		cancelLookup();
		// Clearing the address and disabling Done while dragging means Done can never confirm a
		// place that no longer sits under the pin.
		showUnsetState();
	}

	@Override
	public void onDragMove(MotionEvent e) {
	}

	@Override
	public void onMapSettled() {
		cancelLookup();

		// The camera target is the point under the fixed pin image, which is why no marker is
		// moved.
		LatLng l = googleMap.getCameraPosition().target;
		lookupAddress(l);
	}

	private void setupSearch(Menu menu) {
		// Get the SearchView and set the searchable configuration
		searchMenuItem = menu.findItem(R.id.mnuSearch);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) searchMenuItem.getActionView();

		// Assumes current activity is the searchable activity
		ComponentName cn = new ComponentName(this, UserDefinedLocationSelectionActivity.class);

		SearchableInfo info = searchManager.getSearchableInfo(cn);
		searchView.setSearchableInfo(info);

		// Show the first-search balloon when the search field gains focus
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					BalloonTips.getInstance().showBalloonOnce(UserDefinedLocationSelectionActivity.this, BalloonTips.BalloonTip.FirstSearch);
				}
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String aString) {
				boolean handled = false;

				clearSearchQuery();

				// For example, with minSearchChars at 3, "  ab " trims to "ab" of length 2, so a
				// toast is shown and true is returned to stop the search. A long enough query
				// returns false, which lets SearchView launch its search intent.
				if (!isQueryLongEnough(aString)) {
					Toast.makeText(UserDefinedLocationSelectionActivity.this, R.string.error_search_term, Toast.LENGTH_SHORT).show();
					handled = true;
				}

				return handled;
			}

			@Override
			public boolean onQueryTextChange(String aNewFilter) {
				return false;
			}
		});
	}

	private boolean isQueryLongEnough(String query) {
		return query.trim().length() >= minSearchChars;
	}

	private void clearSearchQuery() {
		searchMenuItem.collapseActionView();
		searchView.setQuery("", false);
	}


	private void setDoneEnabled(boolean b) {
		this.doneEnabled = b;
		// Forces onPrepareOptionsMenu to run again, so the Done item reflects the new flag.
		invalidateOptionsMenu();
	}

	private void saveNewPlace(String address, LatLng l) {
		String nickname;
		// The caller's name wins; without one, the add_fave string becomes the nickname.
		if (!TextUtils.isEmpty(placeName))
			nickname = placeName;
		else
			nickname = getString(R.string.add_fave);

		PlacePoint selected = new PlacePoint(this.primaryCode, nickname, l, address);
		selected.nickname = nickname;

		setSelectedPlace(selected);
	}

	private void saveWithCurrentDate(LatLng l) {
		// Default to simple heading
		String date = TimeHelper.formatDate(new Date());

		// For example, "Saved on" plus a space and the formatted date. This keeps a usable label
		// if the geocode fails or returns nothing.
		String simple = getString(R.string.saved_on) + " " + date;
		saveNewPlace(simple, l);
	}

	private class AddressLookupTask extends ReverseGeocodeTask {

		@Override
		protected void onPostExecute(String v) {
			String s = v;
			onAddressResolved(s);
		}

		public AddressLookupTask(Context ctx) {
			super(ctx);
		}

		@Override
		protected void onAddressResolved(String address) {
			// A result from a task that cancelLookup has dropped must not replace the place chosen
			// after it.
			if (isCancelled())
				return;

			// Clearing the field first means a later cancelLookup does not cancel a task that has
			// already finished.
			lookupTask = null;
			if (!TextUtils.isEmpty(address)) {
				// location is the task's own field, so the address is stored with the point that
				// was looked up, not the current camera target.
				saveNewPlace(address, location);

				geocodeResultView.setText(address);
				showSetState();
			}
		}


	}

	private void lookupAddress(LatLng l) {
		// Update simple heading with current date
		saveWithCurrentDate(l);

		// Lookup address, this will update the heading and save variables
		lookupTask = new AddressLookupTask(getBaseContext()).execute(new LatLng[]{l});
	}

	private void moveCamera(LatLng l) {
		// Jumps straight to the default zoom; animateCamera below uses the same position but moves
		// smoothly, for moves the user starts.
		CameraPosition cp = new CameraPosition.Builder().target(l).zoom(getResources().getInteger(R.integer.map_default_zoom)).build();
		this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
	}

	private void animateCamera(LatLng l) {
		CameraPosition cp = new CameraPosition.Builder().target(l).zoom(getResources().getInteger(R.integer.map_default_zoom)).build();
		this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
	}

	/**
	 * The selection can still be null if Done is chosen before any place was set, but Done is only
	 * enabled after showSetState, which follows a saveNewPlace or setSelectedPlace call.
	 */
	private void saveAndFinish() {
		PlacePoint pp = getSelectedPlace();
		// The true flag is passed through to FavouritesStore as given. The returned extra carries
		// the same PlacePoint that was just stored.
		FavouritesStore.addUserFavouriteWithHomeFirst(this, pp, true);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("placepoint", pp);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	private void showUnsetState() {
		// The pin is drawn partly transparent while no address is confirmed, and fully opaque
		// again in showSetState.
		final float alpha = 0.6f;
		hoverImageView.setAlpha(alpha);
		setDoneEnabled(false);
		geocodeResultView.setText("");
	}

	private void showSetState() {
		final float alpha = 1.0f;
		hoverImageView.setAlpha(alpha);
		setDoneEnabled(true);
	}

	private void cancelLookup() {
		if (lookupTask != null) {
			// Passing true allows the running background work to be interrupted, and the task's
			// isCancelled guard drops any result that still arrives.
			lookupTask.cancel(true);
			lookupTask = null;
		}
	}

	private void onLocateMeClicked(View v) {
		PlacePoint p = UserLocationTracker.getInstance().getCurrentLocationPoint();
		// Relies on the button having been hidden in onResume when no current location exists.
		LatLng l = p.getLatLng();
		cancelLookup();
		// The address lookup starts before the camera animation ends. onMapSettled may then start
		// a second lookup for the final target, and that lookup cancels this one.
		lookupAddress(l);
		animateCamera(l);

	}

}
