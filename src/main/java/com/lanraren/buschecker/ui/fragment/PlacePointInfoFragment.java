/*
 * Shows the place point supplied by the host activity: its subtitle, a map centred on it with a
 * detailed marker, and a favourite star in the options menu when the point is a transit stop. The
 * point is requested from the listener on each use and is never stored, so these calls depend on
 * the fragment being attached. The map is set up asynchronously once the child map fragment
 * delivers it.
 */
package com.lanraren.buschecker.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanraren.android.common.util.TypeUtils;
import com.lanraren.app.R;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.map.MarkerFactory;
import com.lanraren.buschecker.storage2.FavouritesStore;
import com.lanraren.ui.FragmentBase;
import com.google.android.gms.maps.SupportMapFragment;

public class PlacePointInfoFragment extends FragmentBase {

    private SupportMapFragment mapFragment;

    public static PlacePointInfoFragment newInstance() {
        PlacePointInfoFragment fragment = new PlacePointInfoFragment();
        return fragment;
    }

    /**
     * Asks the host each time; it is valid only between onAttach and onDetach, when the listener
     * is set.
     */
    protected PlacePoint getPlacePoint()
    {
        return this.listener.getPlacePoint();
    }

    private PlacePointInfoFragmentListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PlacePointInfoFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlacePointInfoFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private TextView subtitleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.placepoint_info_fragment_layout, container, false);
        // Needed so the menu callbacks below are called for this fragment.
        setHasOptionsMenu(true);

        this.subtitleView = (TextView) view.findViewById(R.id.placepoint_info_textview_stopsubtitle);

        // The map is a child fragment declared in the layout; when it is absent, bindPlacePoint
        // skips the map.
        mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.placepoint_info_map);
        bindPlacePoint(view, getPlacePoint());

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.place_point_info_fragment_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The favourite item stays hidden unless the point is a TransitStop; a stop whose
        // primaryCode is already a favourite gets the filled star, and other stops get the
        // outline.
        MenuItem favItem = menu.findItem(R.id.mnuPlacePointInfoFavorite);
        favItem.setVisible(false);

        TransitStop transitStop = TypeUtils.castOrNull(getPlacePoint(), TransitStop.class);
        if ( transitStop != null )
        {
            favItem.setVisible(true);
            boolean isAlreadyItFavourite = FavouritesStore.isFavourite(getActivity(), transitStop.primaryCode);
            int starResId = isAlreadyItFavourite ? R.drawable.ic_star_white_36dp : R.drawable.ic_star_outline_white_36dp;
            favItem.setIcon(starResId);
        }
    }

    private MarkerFactory getMapManager() {
        return MyApplication.instance.getMapManagement().getMarkerFactory();
    }

    /**
     * The subtitle is hidden when there is no point or its subtitle is empty; the map is
     * configured only after it becomes ready, with traffic, buildings, indoor maps and the toolbar
     * off and the camera jumped straight to the point.
     */
    protected void bindPlacePoint(View parentView, final PlacePoint placePoint)
    {
        String subtitle = placePoint == null ? null : placePoint.getSubtitle();
        if (TextUtils.isEmpty(subtitle))
        {
            subtitleView.setVisibility(View.GONE);
        }
        else
        {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
        
        if (mapFragment != null && placePoint != null)
        {
            mapFragment.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                @Override
                public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
                    final com.google.android.gms.maps.GoogleMap map = googleMap;
                    map.setTrafficEnabled(false);
                    map.setBuildingsEnabled(false);
                    map.setIndoorEnabled(false);
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                    map.getUiSettings().setMapToolbarEnabled(false);
                    map.setMyLocationEnabled(false);

                    map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(placePoint.getLatLng()));

                    getMapManager().createPlaceMarkerDetailed(placePoint, map, false);
                }
            });
        }

    }

}
