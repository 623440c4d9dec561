package com.lanraren.buschecker.ui.fragment;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lanraren.app.R;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.ui.activity.UserDefinedLocationSelectionActivity;

/**
 * Info for a place the user defined, with an action to move it. The activity receives the new
 * location as the result of request 16.
 */
public class UserDefinedPlacePointInfoFragment extends PlacePointInfoFragment {

    public static UserDefinedPlacePointInfoFragment newInstance() {
        return new UserDefinedPlacePointInfoFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.place_point_info_fragment2_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PlacePoint placePoint = getPlacePoint();
        if (item.getItemId() == R.id.mnuPlacePointInfoEditLocation && placePoint != null) {
            UserDefinedLocationSelectionActivity.startWithPlace(getActivity(), placePoint.primaryCode, placePoint.getNicknameOrName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
