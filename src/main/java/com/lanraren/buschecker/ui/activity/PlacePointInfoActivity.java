/*
 * Shows details for one PlacePoint passed in the launching intent under "placepoint": a header
 * with its name and icon, an info fragment chosen by the point's type, an optional Street View
 * panorama and an ad banner. The panorama is added on each resume and removed when state is saved,
 * on destroy, or when a fragment calls setMapVisible(false). Stop-alert and billing listeners
 * follow onResume and onPause through one flag. A result for request code 16 can move the point,
 * which updates the intent extra and re-aims the panorama.
 */
package com.lanraren.buschecker.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanraren.resources.R;
import com.lanraren.advertising.FATMediatedAdsDisplayViewListener;
import com.lanraren.advertising.data.FATInternalAdDefinition;
import com.lanraren.android.common.util.TypeUtils;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.android.billing.BillingManager;
import com.lanraren.android.billing.PurchaseListener;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.markers.Fonts;
import com.lanraren.buschecker.storage2.FavouritesStore;
import com.lanraren.buschecker.storage2.StopAlertListener;
import com.lanraren.buschecker.storage2.StopAlerts;
import com.lanraren.buschecker.ui.agency.AdBannerHelper;
import com.lanraren.buschecker.ui.agency.CustomTypefaceSpan;
import com.lanraren.buschecker.ui.agency.PlacePointActions;
import com.lanraren.buschecker.ui.agency.StopAlertHelper;
import com.lanraren.buschecker.ui.fragment.PlacePointInfoFragment;
import com.lanraren.buschecker.ui.fragment.UserDefinedPlacePointInfoFragment;
import com.lanraren.buschecker.ui.fragment.PlacePointInfoFragmentListener;
import com.lanraren.buschecker.ui.fragment.PlacePointResourceStatusFragment;
import com.lanraren.buschecker.ui.fragment.TransitStopFragment;
import com.lanraren.ui.FragmentBase;
import com.lanraren.ui.GoogleApiActivity;
import com.lanraren.widgets.PlacePointEnhancedIcon;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class PlacePointInfoActivity extends GoogleApiActivity implements ActivityCompat.OnRequestPermissionsResultCallback, FATMediatedAdsDisplayViewListener, PurchaseListener, StopAlertListener, PlacePointInfoFragmentListener {
    private static final String TAG2 = PlacePointInfoActivity.class.getSimpleName();
    private TextView stopNameView;
    private com.lanraren.widgets.PlacePointEnhancedIcon placePointIcon;
    /**
     * True between onPause and onResume; onAlertsAdded reads it so the first-alert prompt is not
     * shown while the activity is in the background.
     */
    private boolean paused;
    /**
     * Guards both listener registrations together, so repeated onResume calls add each listener
     * once and onPause removes them only if they were added.
     */
    private boolean billingListening;
    private android.view.ViewGroup adContainer;

    private AdBannerHelper adHelper = new AdBannerHelper();

    private PlacePoint placePoint;

    @Override
    public PlacePoint getPlacePoint() {
        // Reads the parcelable from the intent extras and caches it; once found, later calls
        // return the cached object, while a null result makes each call read the extras again.
        if (placePoint == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                placePoint = bundle.getParcelable("placepoint");
            }
        }
        return placePoint;
    }

    private void setPlacePoint(PlacePoint placePoint) {
        // Writing back into the intent keeps the launching intent's extra in step with the cached
        // field.
        getIntent().putExtra("placepoint", placePoint);
        this.placePoint = placePoint;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The panorama fragment is removed before the superclass saves state, and onResume adds a
        // new one.
        removeStreetView();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.placepoint_info_activity_layout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        stopNameView = (TextView) findViewById(R.id.placepoint_info_textview_stopname);
        placePointIcon = (PlacePointEnhancedIcon) findViewById(R.id.placepoint_info_placepointenhancedicon);

        // Waits for the application object to finish initializing before fragment, ad and API
        // setup read from it.
        MyApplication.instance.blockUntilInitialized();

        // On recreation the fragment manager restores the earlier info fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) showInfoFragment();

        adHelper.addAdFragment(this);
        adContainer = (ViewGroup) findViewById(R.id.adDisplayFragment);

        // Connects the Google API client with the location API only.
        connectApis(new com.google.android.gms.common.api.Api[]{LocationServices.API});
    }


    protected void showInfoFragment() {

        PlacePoint placePoint = getPlacePoint();
        if (placePoint != null) {
            TransitStop transitStop = TypeUtils.castOrNull(placePoint, TransitStop.class);
            // Checked in order: an RTI-enabled TransitStop gets TransitStopFragment, then a
            // user-defined favourite, then a point with resource status, else the plain info
            // fragment. Example: a TransitStop without RTI that is a user-defined favourite gets
            // UserDefinedPlacePointInfoFragment.
            FragmentBase infoFragment = transitStop !=null && transitStop.isRtiEnabled() ? TransitStopFragment.newInstance() : (placePoint.isUserDefinedFavorite ? UserDefinedPlacePointInfoFragment.newInstance() : (placePoint.hasResourceStatus ? PlacePointResourceStatusFragment.newInstance() : PlacePointInfoFragment.newInstance()));
            getSupportFragmentManager().
                    beginTransaction()
                    .replace(R.id.container, infoFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_place_point_info, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;

        unregisterListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        registerListeners();

        updateTitle();

        // A new panorama fragment replaces any existing one on every resume, picking up position
        // changes made while paused.
        showStreetView();

        adHelper.updateAdFragment(this);
    }

    @Override
    protected void onDestroy() {
        adHelper.removeAdFragment(this);
        adHelper = null;
        placePointIcon = null;

        removeStreetView();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the three items handled here; anything else is left to the superclass.
        boolean consumed = true;
      if (item.getItemId() == android.R.id.home) {
          finish();
      } else if (item.getItemId() == R.id.mnuGetMeToFromHere) {
          // Choosing a route passes it back to the caller with RESULT_OK and closes this screen.
          PlacePointActions.showPlaceOptions(this, getPlacePoint(), new PlacePointActions.RouteChosenListener() {
              @Override
              public void onRouteChosen(Intent result) {
                  setResult(RESULT_OK, result);
                  finish();
              }
          });

      } else if (item.getItemId() == R.id.mnuPlacePointInfoFavorite) {
          PlacePoint placePoint = getPlacePoint();
          if (placePoint != null) {
              FavouritesStore.toggleFavourite(this, placePoint);
              // Rebuilds the menu so the favourite item can reflect the toggled state.
              invalidateOptionsMenu();
          }
      } else {
          consumed = super.onOptionsItemSelected(item);
      }

        return consumed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 16 is handled here; other codes go no further than the superclass.
            case 16:
                handlePlacePointResult(requestCode, resultCode, data);
                break;

        }
    }


    private void unregisterListeners() {
        if (billingListening) {
            // Nothing is removed while billingListening is false, so a pause before any resume
            // does nothing.
            BillingManager.getInstance(MyApplication.instance, MyApplication.instance.getBillingKey()).removeListener(this);
            StopAlerts.getInstance().removeListener(this);
            billingListening = false;
        }
    }

    private void registerListeners() {
        if (!billingListening) {
            StopAlerts.getInstance().addListener(this);
            BillingManager.getInstance(MyApplication.instance, MyApplication.instance.getBillingKey()).addListener(this);
            billingListening = true;
        }
    }




    private void updateTitle() {
        updateHeader(getPlacePoint());
    }

    /**
     * When both header views exist, the name and icon go into the layout; if either is null
     * (placePointIcon is cleared in onDestroy), the action bar gets the icon and the name in the
     * medium font, or the window title is used when there is no action bar.
     */
    private void updateHeader(PlacePoint placePoint) {
        if (placePoint != null) {
            String name = placePoint.getNicknameOrNameWithInfo();
            Drawable icon = placePoint.getIcon(this);

            if (stopNameView != null && placePointIcon != null) {
                stopNameView.setText(name);
                placePointIcon.setPlacePointDrawable(icon);
                placePointIcon.setPlacePointShadowOffset(getResources().getDimension(R.dimen.stopboard_placepoint_icon_shadow_offset));
            } else {
                 ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setIcon(icon);

                    SpannableString spanString = new SpannableString(name);
                    spanString.setSpan(new CustomTypefaceSpan(this, Fonts.getMediumFont()), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    actionBar.setTitle(spanString);
                } else {
                    setTitle(name);
                }
        }
    }
    }

    private void showStreetView() {

        // Controlled by an app-wide setting; when it is off, no panorama fragment is created.
        if (MyApplication.instance.getShouldShowPanoramaBackgrounds()) {
            PlacePoint placePoint = getPlacePoint();
            if (placePoint != null) {
                final View streetView = findViewById(R.id.streetViewPanoramaFragment);
                SupportStreetViewPanoramaFragment streetViewPanoramaFragment = SupportStreetViewPanoramaFragment.newInstance(createPanoramaOptions(placePoint));
                streetViewPanoramaFragment.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
                    @Override
                    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
                        panorama.setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {
                            @Override
                            public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
                                if (DebugFlags.enabled)
                                    Log.i(TAG2, "onStreetViewPanoramaChange with location " + (location == null ? "null" : "not null"));
                                // The container stays invisible until the panorama reports a
                                // non-null location, so a place where no panorama is found shows
                                // nothing.
                                if (location != null) streetView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                // Hidden before the fragment is committed; only the change listener above makes it
                // visible again.
                streetView.setVisibility(View.INVISIBLE);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // The "street_frag_tag" tag is how removeStreetView and updatePanoramaCamera find
                // this fragment later.
                fragmentTransaction.replace(R.id.streetViewPanoramaFragment, streetViewPanoramaFragment, "street_frag_tag");
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void setMapVisible(boolean visible) {
        if (visible) {
            showStreetView();
        } else {
            removeStreetView();
        }
    }

    private void removeStreetView() {
        SupportStreetViewPanoramaFragment streetViewPanoramaFragment = (SupportStreetViewPanoramaFragment) getSupportFragmentManager().findFragmentByTag("street_frag_tag");
        if (streetViewPanoramaFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(streetViewPanoramaFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private StreetViewPanoramaOptions createPanoramaOptions(PlacePoint placePoint) {
        StreetViewPanoramaOptions options = new StreetViewPanoramaOptions();
        options.panningGesturesEnabled(true);
        options.zoomGesturesEnabled(true);
        options.streetNamesEnabled(false);
        options.userNavigationEnabled(false);
        // Looks for panorama imagery within a 50 metre radius of the point's coordinates.
        options.position(placePoint.getLatLng(),Integer.valueOf(50));

        StreetViewPanoramaCamera.Builder builder = StreetViewPanoramaCamera.builder();
        // Bearing is optional; without one, the camera keeps the builder's default orientation.
        if (placePoint.getBearing() != null ) {
            builder.bearing(placePoint.getBearing().floatValue());
        }

        options.panoramaCamera(builder.build());

        return options;
    }

    private void handlePlacePointResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode && data != null) {
            PlacePoint updatedPlacePoint = data.getParcelableExtra("placepoint");
            PlacePoint currentPlacePoint = getPlacePoint();
            if (updatedPlacePoint != null && currentPlacePoint != null) {
                // Only latitude, longitude and locality are copied onto the existing object, so
                // the current point's other fields are kept.
                currentPlacePoint.lat = updatedPlacePoint.lat;
                currentPlacePoint.lng = updatedPlacePoint.lng;
                currentPlacePoint.localityName = updatedPlacePoint.localityName;
                setPlacePoint(currentPlacePoint);
                // The existing panorama is re-aimed in place rather than replaced.
                updatePanoramaCamera();
            }
        }
    }

    private void updatePanoramaCamera() {
        SupportStreetViewPanoramaFragment streetViewPanoramaFragment = (SupportStreetViewPanoramaFragment) getSupportFragmentManager().findFragmentByTag("street_frag_tag");
        if (streetViewPanoramaFragment != null) {
            // The callback is asynchronous, so the point is read again inside it to use its latest
            // coordinates.
            streetViewPanoramaFragment.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
                @Override
                public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
                    PlacePoint placePoint = getPlacePoint();
                    if (placePoint != null) {
                        panorama.setPosition(placePoint.getLatLng(), 50);

                        // A duration of 0 moves the camera to the new bearing at once, without
                        // animation.
                        if (placePoint.getBearing() != null)  panorama.animateTo(StreetViewPanoramaCamera.builder().bearing(placePoint.getBearing().floatValue()).build(), 0L);
                    }
                }
            });
        }
    }

    @Override
    public void onAlertsAdded() {
        invalidateOptionsMenu();

        // The menu is refreshed either way, but the first-alert prompt appears only while the
        // activity is in the foreground.
        if (!paused) {
            StopAlertHelper.showFirstStopAlertPrompt(this);
        }
    }

    @Override
    public void onAlertsRemoved() {
        invalidateOptionsMenu();
    }

    @Override
    public void onRemoveFailed(String message) {
        StopAlertHelper.showStopAlertMessage(this, message);
    }

    @Override
    public void onAddFailed(String message) {
        StopAlertHelper.showStopAlertSetMessage(this, message);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // For request code 2, a first result that is granted toggles the stop alert for
                // the current point passed through TypeUtils.castOrNull as a TransitStop; a denied
                // or empty result only logs, and only when debug flags are on.
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) StopAlertHelper.toggleStopAlert(this, TypeUtils.castOrNull(getPlacePoint(), TransitStop.class));
                else if (DebugFlags.enabled) Log.w(TAG2, "User defined LOCATION permission when asked");
                break;
        }
    }

    @Override
    public void onPurchased(String sku) {
        // Only the remove-ads product removes the banner; other SKUs are ignored.
        if (sku.equals(MyApplication.instance.getRemoveAdsProductID())) {
            adHelper.removeAdFragment(this);
	    }
    }

    @Override
    public void onAdSupportChanged(boolean isSupported) {
        // GONE rather than INVISIBLE, so the ad container takes no layout space when ads are
        // unsupported.
        adContainer.setVisibility(isSupported ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHideAd() {
        adHelper.onAdFailed();
    }

    @Override
    public void onShowInternalAd(FATInternalAdDefinition adDefinition) {
        adHelper.handleHouseAdClick(this, adDefinition);
    }
}
