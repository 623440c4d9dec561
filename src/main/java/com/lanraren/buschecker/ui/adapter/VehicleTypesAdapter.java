/*
 * Shows the vehicle types as cells whose icon and label fade when the shared RouteOptionsEditor
 * does not accept that type. The Unset entry acts as an all-types cell. It has no icon, and its
 * label offers all_off or all_on depending on whether the editor accepts every type in the
 * adapter's array.
 */
package com.lanraren.buschecker.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.ui.routing.RouteOptionsEditor;
import com.lanraren.resources.R;

public class VehicleTypesAdapter extends ArrayAdapter<VehicleTypes> {
    private final VehicleTypes[] vehicleTypes;
    protected final RouteOptionsEditor viewModel;

    public VehicleTypesAdapter(Context context, RouteOptionsEditor viewModel, VehicleTypes[] vehicleTypes) {
        // Both resource ids are -1 because getView inflates its own cell layout instead of using
        // ArrayAdapter's default view.
        super(context, -1, -1, vehicleTypes);

        this.vehicleTypes = vehicleTypes;

        this.viewModel = viewModel;
        // A null editor fails at construction with an AssertionError instead of later in getView.
        if (this.viewModel == null) throw new AssertionError("DirectionsRequestOptionsViewModel cannot be null");
    }

    // ArrayAdapter

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        VehicleTypeViewHolder holder;

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.directions_request_options_travelby_cell, parent, false);
            holder = new VehicleTypeViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (VehicleTypeViewHolder) view.getTag();
        }

        final VehicleTypes vehicleType = getItem(position);

        if (VehicleTypes.Unset == vehicleType) {
            final boolean acceptsAllVehicleTypes = viewModel.acceptsAllVehicleTypes(vehicleTypes);

            holder.icon.setImageDrawable(null);
            holder.label.setText(acceptsAllVehicleTypes
                    ? getContext().getString(R.string.all_off)
                    : getContext().getString(R.string.all_on));
            // The label alpha is reset to full because a recycled cell may have shown a faded
            // type.
            holder.label.setAlpha(1.0f);
        } else {
            // Accepted types show at full opacity and others at 0.3, applied to both icon and
            // label.
            final float alpha = viewModel.acceptsVehicleType(vehicleType) ? 1.0f : 0.3f;

            // mutate() gives this cell its own drawable state, so the colour filter does not
            // change the same icon shown elsewhere. SRC_IN keeps the icon's shape and paints it in
            // the theme colour.
            final Drawable drawable = vehicleType.getIcon(getContext(), false).mutate();
            drawable.setColorFilter(getContext().getResources().getColor(R.color.theme_primary_color_compliment), PorterDuff.Mode.SRC_IN);

            holder.icon.setImageDrawable(drawable);
            holder.icon.setAlpha(alpha);

            holder.label.setText(vehicleType.getLabel(getContext()));
            holder.label.setAlpha(alpha);
        }

        return view;
    }

    /**
     * ViewHolder for use in {@link #getView(int, android.view.View, android.view.ViewGroup)}
     */
    public static class VehicleTypeViewHolder {
        public final ImageView icon;
        public final TextView label;

        public VehicleTypeViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.iconImageView);
            this.label = (TextView) view.findViewById(R.id.labelTextView);
        }
    }
}
