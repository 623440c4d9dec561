/*
 * Builds the travel-by panel, a grid of vehicle types backed by VehicleTypesAdapter, where tapping
 * a type toggles it in the RouteOptionsEditor. The list of types is loaded once, when the view is
 * inflated. Each tap then redraws the grid so that the adapter shows the new selection.
 */
package com.lanraren.buschecker.ui.adapter.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanraren.app.R;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.storage2.RequestOptionsStore;
import com.lanraren.buschecker.ui.adapter.VehicleTypesAdapter;
import com.lanraren.buschecker.ui.routing.RouteOptionsEditor;

import java.util.ArrayList;

public class TravelByOptionItem implements AdapterItem {

    private static final String TAG = TravelByOptionItem.class.getSimpleName();

    private RouteOptionsEditor options;
    private final int viewType;

    public TravelByOptionItem(RouteOptionsEditor options, int viewType) {
        this.options = options;
        this.viewType = viewType;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parentView) {
        // The grid, adapter and listener are built only for a new view. A recycled view keeps the
        // types that were loaded when it was inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.directions_request_options_travelby, parentView, false);

            GridView gridView = (GridView) convertView.findViewById(R.id.travelByGridview);

            final VehicleTypes[] vehicleTypes = getVehicleTypes(convertView.getContext());
            final VehicleTypesAdapter adapter = new VehicleTypesAdapter(convertView.getContext(), options, vehicleTypes);
            gridView.setAdapter(adapter);

            AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    VehicleTypes model = (VehicleTypes) adapter.getItem(position);
                    // Passes the full types array along with the tapped type, then refreshes the
                    // grid to show the changed state.
                    options.toggleVehicleType(model, vehicleTypes);
                    adapter.notifyDataSetChanged();
                }
            };
            gridView.setOnItemClickListener(clickListener);

        }

        return convertView;
    }

    private VehicleTypes[] getVehicleTypes(Context context) {
        // Unset is appended when the stored list lacks it, so the grid always offers it. It comes
        // last unless the store already included it.
        ArrayList<VehicleTypes> list = RequestOptionsStore.loadAcceptableVehicleTypes(context);
        if (!list.contains(VehicleTypes.Unset)) {
            list.add(VehicleTypes.Unset);
        }
        VehicleTypes[] types = list.toArray(new VehicleTypes[list.size()]);
        return types;
    }

}
