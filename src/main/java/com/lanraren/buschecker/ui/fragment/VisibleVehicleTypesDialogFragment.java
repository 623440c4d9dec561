package com.lanraren.buschecker.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanraren.res.R;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.journey.VehicleTypeVisibility;
import com.lanraren.buschecker.ui.adapter.VehicleTypeAdapter;

/**
 * Lists the vehicle types with a check box each; ticking one shows or hides it on the map at once.
 * The activity that opens it must implement VehicleTypeAdapter.VehicleTypeListener.
 */
public class VisibleVehicleTypesDialogFragment extends DialogFragment {

    private VehicleTypeAdapter adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        VehicleTypeVisibility filter = MyApplication.instance.getVisibleVehicleTypesFilter();

        adapter = new VehicleTypeAdapter(getActivity(), R.layout.vehicle_type_list_item, filter.getVehicleTypes(), filter);
        adapter.addListener((VehicleTypeAdapter.VehicleTypeListener) getActivity());

        return new AlertDialog.Builder(getActivity())
                .setAdapter(adapter, null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.removeListener((VehicleTypeAdapter.VehicleTypeListener) getActivity());
            adapter = null;
        }
        super.onDestroyView();
    }
}
