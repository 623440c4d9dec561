/*
 * Lists vehicle types, each with a label, a tinted icon and a checkbox that shows whether that
 * type is visible in a shared VehicleTypeVisibility. Clicking a checkbox toggles that type in the
 * selection and calls every registered listener. The click listener is attached once per inflated
 * view. It finds its item through the checkbox tag, which getView resets to the current position
 * on every bind, so recycled rows toggle the right type.
 */
package com.lanraren.buschecker.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.res.R;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.journey.VehicleTypeVisibility;

import java.util.ArrayList;
import java.util.List;

public class VehicleTypeAdapter extends ArrayAdapter<VehicleTypes> {
    static class VehicleTypeViewHolder {
        protected final TextView label;
        protected final ImageView icon;
        protected final CheckBox checkBox;

        public VehicleTypeViewHolder(View view) {
            this.label = (TextView) view.findViewById(R.id.drawer_list_item_textview);
            this.icon = (ImageView) view.findViewById(R.id.drawer_list_item_icon);
            this.checkBox = (CheckBox) view.findViewById(R.id.drawer_list_item_checkbox);
        }
    }

    public interface VehicleTypeListener {
        void onVehicleTypeSelected();
        void onVehicleTypeDeselected();
    }

    /**
     * The constructor's selection object is changed in place by checkbox clicks, so other holders
     * of it see the changes.
     */
    private VehicleTypeVisibility selection = null;
    private List<VehicleTypeListener> listeners = new ArrayList<VehicleTypeListener>();
    /**
     * The constructor's resource id is used as the whole row layout inflated in getView.
     */
    int layoutResId;

    public VehicleTypeAdapter(Context context, int textViewResourceId, List<VehicleTypes> objects, VehicleTypeVisibility selection) {
        super(context, textViewResourceId, objects);
        this.layoutResId = textViewResourceId;
        this.selection = selection;
    }

    private VehicleTypeVisibility getSelection() {
        return this.selection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup root) {
        View gridView = convertView;
        VehicleTypeViewHolder holder;
        if (gridView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the layout_ attributes on the layout's root element have no parent
            // to apply them.
            gridView = inflater.inflate(layoutResId, null, false);
            holder = new VehicleTypeViewHolder(gridView);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    VehicleTypes type = getItem(index);
                    getSelection().toggleVisible(type);

                    // The notice depends only on the type, not on the new state. Clicking Unset
                    // always sends deselected, and clicking any other type sends selected even
                    // when the toggle has just hidden it.
                    if (type == VehicleTypes.Unset) {
                        notifyDeselected();
                    } else {
                        notifySelected();
                    }
                }
            });
            gridView.setTag(holder);
        } else {
            holder = (VehicleTypeViewHolder) gridView.getTag();
        }

        // Must run on every bind, so the shared click listener reads the position this view now
        // shows.
        holder.checkBox.setTag(position);

        VehicleTypes type = this.getItem(position);
        holder.label.setText(type.getLabelForContainingStop(getContext(), true));
        // mutate gives this icon its own state, so the colour filter does not tint other drawables
        // loaded from the same resource.
        Drawable icon = type.getSmallIcon(getContext()).mutate();
        icon.setColorFilter(0xFF333333, PorterDuff.Mode.SRC_IN);
        holder.icon.setImageDrawable(icon);
        holder.checkBox.setChecked(getSelection().isVisible(type));

        return gridView;
    }

    /**
     * A listener already in the list (by equals) is not added again, so it is called once per
     * event.
     */
    public void addListener(VehicleTypeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VehicleTypeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners are called in the order they were added, on the thread that handled the click.
     */
    void notifySelected() {
        for (VehicleTypeListener listener : listeners) {
            listener.onVehicleTypeSelected();
        }
    }

    void notifyDeselected() {
        for (VehicleTypeListener listener : listeners) {
            listener.onVehicleTypeDeselected();
        }
    }
}
