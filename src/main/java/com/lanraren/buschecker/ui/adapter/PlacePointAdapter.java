/*
 * Shows a list of place points, including the home place, in rows that can be reordered, renamed
 * and deleted. getView inflates or reuses a row and tags its buttons and nickname field with the
 * row's position, so listeners attached once at inflation can find the current item. It then binds
 * either the home layout or a regular place, using the edit and details flags. movePlace reorders
 * the backing list and marks it changed until saveOrder writes it to FavouritesStore. Typing a
 * nickname updates the item and records it in a set that stopEditing clears.
 */
package com.lanraren.buschecker.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.lanraren.android.common.util.TypeUtils;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.app.R;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.storage2.FavouritesStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlacePointAdapter extends ArrayAdapter<PlacePoint> {

    private static final String TAG = PlacePointAdapter.class.getSimpleName();

    /**
     * Controls the drag handle on regular rows outside edit mode.
     */
    private boolean showDetails;

    /**
     * While true, regular rows show the nickname field and edit buttons instead of their labels.
     */
    boolean editing = false;
    private ArrayList<PlacePointListener> listeners = new ArrayList<>();
    /**
     * Points renamed during the current edit session. Being a set, a point renamed several times
     * appears once, as judged by PlacePoint's equals and hashCode.
     */
    private HashSet<PlacePoint> editedPoints = new HashSet<>();
    /**
     * Set by movePlace and cleared by saveOrder, so the store is written only after a reorder.
     */
    private boolean orderChanged;

    public PlacePointAdapter(Activity context, ArrayList<PlacePoint> places) {
        super(context, R.layout.placepoint_row_layout, places);
    }

    /**
     * A place with an indicator gets no overlay icon. Otherwise its icon is drawn over the
     * coloured circle.
     */
    private static void bindColor(Context context, BusStopRowViewHolder viewHolder, PlacePoint placePoint) {
        viewHolder.placeIcon.setCircleColor(placePoint.getDisplayColor(context));
        if (!TextUtils.isEmpty(placePoint.getIndicator())) {
            viewHolder.placeIcon.setOverlayDrawable(null);
        } else {
            viewHolder.placeIcon.setOverlayDrawable(placePoint.getIcon(context));
        }
    }

    /**
     * Binds the home row with a fixed name and no indicator, routes label, edit buttons or
     * nickname field, whatever the edit mode. An unset home shows a disabled prompt and hides the
     * handles and the routes button. A set home shows a drag handle, its locality if any, and the
     * routes button.
     */
    public static void bindHomePlace(Context context, BusStopRowViewHolder viewHolder, PlacePoint placePoint) {
        bindColor(context, viewHolder, placePoint);

        viewHolder.indicatorLabel.setVisibility(View.INVISIBLE);
        viewHolder.textLabels.setVisibility(View.VISIBLE);
        viewHolder.routesLabel.setVisibility(View.GONE);
        viewHolder.editButtons.setVisibility(View.GONE);
        viewHolder.stopNameEdit.setVisibility(View.GONE);

        viewHolder.nameLabel.setText(context.getString(R.string.home));
        if (placePoint.isHomeUnset()) {
            viewHolder.towardsLabel.setVisibility(View.VISIBLE);
            viewHolder.towardsLabel.setText(context.getString(R.string.tap_to_set_home_location));
            viewHolder.towardsLabel.setEnabled(false);
            viewHolder.dragHandle.setVisibility(View.GONE);
            viewHolder.disabledDragHandle.setVisibility(View.GONE);
            viewHolder.routesButton.setVisibility(View.GONE);
        } else {
            viewHolder.towardsLabel.setEnabled(true);
            viewHolder.dragHandle.setVisibility(View.VISIBLE);
            viewHolder.disabledDragHandle.setVisibility(View.GONE);
            if (TextUtils.isEmpty(placePoint.localityName)) {
                viewHolder.towardsLabel.setVisibility(View.GONE);
            } else {
                viewHolder.towardsLabel.setVisibility(View.VISIBLE);
                viewHolder.towardsLabel.setText(placePoint.localityName);
            }
            // Shown and enabled here, since the row may be recycled from one that hid it.
            viewHolder.routesButton.setVisibility(View.VISIBLE);
            viewHolder.routesButton.setEnabled(true);
        }
    }

    /**
     * Returns the live set, not a copy. Since stopEditing clears it, callers must read it before
     * ending the edit session.
     */
    public Set<PlacePoint> getEditedPoints() {
        return editedPoints;
    }

    public ArrayList<PlacePointListener> getListeners() {
        return listeners;
    }

    public void addListener(PlacePointListener listener) {
        if( !listeners.contains(listener) ) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlacePointListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Replaces the contents; null or empty input leaves the adapter empty.
     */
    public void setPlaces(List<PlacePoint> sortedPlaces) {
        clear();
        if (sortedPlaces != null && sortedPlaces.size() > 0) {
            addAll(sortedPlaces);
        }
    }

    public void setShowDetails(boolean showDetails) {
        // Redraws only when the value actually changes.
        if (showDetails != this.showDetails) {
            this.showDetails = showDetails;
            notifyDataSetChanged();
        }
    }

    /**
     * to is an index into the list after removal. Example: with A, B, C, movePlace(0, 2) removes A
     * to leave B, C, then inserts it at 2, giving B, C, A. remove drops the first item equal to
     * the point.
     */
    public void movePlace(int from, int to) {
        PlacePoint placePoint = getItem(from);
        remove(placePoint);
        insert(placePoint, to);

        orderChanged = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BusStopRowViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.placepoint_row_layout, parent, false);
            viewHolder = new BusStopRowViewHolder(convertView);
            // Created once per inflated row, so it reads the row's current position from the view
            // tag set below instead of capturing position.
            viewHolder.routesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = TypeUtils.castOrNull(v.getTag(), Integer.class);
                    if (position != null) {
                        notifyPlaceClicked(getItem(position));
                    }
                }
            });
            // The delete button reports the place's primaryCode through onNameChanged; a null item
            // sends nothing.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = TypeUtils.castOrNull(v.getTag(), Integer.class);
                    if (position != null) {
                        PlacePoint placePoint = getItem(position);
                        if (placePoint != null) {
                            notifyNameChanged(placePoint.primaryCode);
                        }
                    }
                }
            });


            // One watcher per inflated field; it finds its item through the field's position tag.
            viewHolder.stopNameEdit.addTextChangedListener(new NicknameWatcher(viewHolder.stopNameEdit));

            // Cache the viewHolder object inside the row view
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BusStopRowViewHolder) convertView.getTag();
        }

        // Every bind resets the row to full width and the stopListRowHeight dimension.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelSize(R.dimen.stopListRowHeight));
        convertView.setLayoutParams(params);

        // Even positions use the alternate background, giving striped rows.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.placepoint_row_layout_background_alt);
        } else {

            convertView.setBackgroundResource(R.drawable.placepoint_row_layout_background);
        }
        // Tags are refreshed on each bind because a recycled row may have shown another position
        // before.
        viewHolder.routesButton.setTag(position);
        viewHolder.stopNameEdit.setTag(position);
        viewHolder.deleteButton.setTag(position);

        PlacePoint placePoint = getItem(position);
        // The home place skips the edit state and detail binding.
        if (placePoint.isHome())
            bindHomePlace(getContext(), viewHolder, placePoint);
        else
            bindPlace(viewHolder, placePoint);
        return convertView;
    }

    private void bindPlace(BusStopRowViewHolder viewHolder, PlacePoint placePoint) {
        // Populate the data from the data object via the viewHolder object
        // into the template view.
        bindColor(getContext(), viewHolder, placePoint);
        bindEditState(viewHolder, editing);
        bindDetails(viewHolder, placePoint);
    }

    private void bindEditState(BusStopRowViewHolder viewHolder, boolean editing) {
        // Editing swaps the labels and routes button for the nickname field and edit buttons, and
        // hides both drag handles. The field is focusable only in this mode.
        if (editing) {
            viewHolder.editButtons.setVisibility(View.VISIBLE);
            viewHolder.routesButton.setVisibility(View.GONE);
            viewHolder.stopNameEdit.setFocusableInTouchMode(true);
            viewHolder.stopNameEdit.setFocusable(true);
            viewHolder.stopNameEdit.setVisibility(View.VISIBLE);
            viewHolder.textLabels.setVisibility(View.GONE);

            viewHolder.dragHandle.setVisibility(View.GONE);
            viewHolder.disabledDragHandle.setVisibility(View.GONE);
        } else {
            viewHolder.editButtons.setVisibility(View.GONE);
            viewHolder.routesButton.setVisibility(View.VISIBLE);
            viewHolder.stopNameEdit.setFocusableInTouchMode(false);
            viewHolder.stopNameEdit.setFocusable(false);
            viewHolder.stopNameEdit.setVisibility(View.GONE);
            viewHolder.textLabels.setVisibility(View.VISIBLE);

            // Outside edit mode the drag handle appears only when details are shown.
            if (showDetails) {
                viewHolder.dragHandle.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dragHandle.setVisibility(View.GONE);
            }
            viewHolder.disabledDragHandle.setVisibility(View.GONE);
        }
    }

    private void bindDetails(BusStopRowViewHolder mViewHolder, PlacePoint place) {
        mViewHolder.markerColumn.setVisibility(View.VISIBLE);
        mViewHolder.indicatorLabel.setVisibility(View.VISIBLE);
        mViewHolder.towardsLabel.setEnabled(true);
        mViewHolder.indicatorLabel.setText(place.getIndicator());

        mViewHolder.nameLabel.setTypeface(null, Typeface.BOLD);
        // This adapter never shows a distance.
        mViewHolder.distanceLabel.setVisibility(View.GONE);

        mViewHolder.nameLabel.setText(place.getNicknameOrName());
        String towards = place.getDirectionName();
        if (TextUtils.isEmpty(towards)) {
            mViewHolder.towardsLabel.setVisibility(View.GONE);
        } else {
            mViewHolder.towardsLabel.setVisibility(View.VISIBLE);
            mViewHolder.towardsLabel.setText(towards);
        }

        // User-defined favourites show their locality on the routes line, and other places show
        // their route names. Either value, when empty, hides the line.
        String routeNames = place.isUserDefinedFavorite ? place.localityName : place.getRouteNamesString();
        if (!TextUtils.isEmpty(routeNames)) {
            mViewHolder.routesLabel.setVisibility(View.VISIBLE);
            mViewHolder.routesLabel.setText(routeNames);
        } else {
            mViewHolder.routesLabel.setVisibility(View.GONE);
        }

        // The place's name is the hint, shown when the field holds no nickname.
        mViewHolder.stopNameEdit.setHint(place.getName());
        mViewHolder.stopNameEdit.setText(place.getNickname());
    }

    public void startEditing() {
        if (!this.editing) {
            this.editing = true;

            notifyDataSetChanged();
        }
    }

    /**
     * Ending an edit session also forgets which points were renamed.
     */
    public void stopEditing() {
        if (this.editing) {
            this.editing = false;

            editedPoints.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Called by a row's delete button with the place's primaryCode; each listener gets the code.
     */
    void notifyNameChanged(String stopCode) {
        for (PlacePointListener listener : getListeners()) {
            listener.onNameChanged(stopCode);
        }
    }

    /**
     * A null place notifies no one.
     */
    void notifyPlaceClicked(PlacePoint placePoint) {
        if (placePoint != null) {
            for (PlacePointListener listener : getListeners()) {
                listener.onPlaceClicked(placePoint);
            }
        }
    }

    /**
     * Writes the current adapter order to FavouritesStore only if movePlace has run since the last
     * save. With no rows nothing is written, but the flag is still cleared.
     */
    public void saveOrder() {
        if (orderChanged) {
            int count = getCount();
            if (count != 0) {
                List<PlacePoint> favouritesInOrder = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    favouritesInOrder.add(getItem(i));
                }
                FavouritesStore.addFavouritesInOrder(getContext(), favouritesInOrder);
            }
            orderChanged = false;
        }
    }

    private class NicknameWatcher implements TextWatcher {

        private EditText editText;

        public NicknameWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only changes made while the field has focus count as edits, so setText from
            // bindDetails on an unfocused field is not recorded.
            if (editText.hasFocus()) {
                try {
                    Integer position = TypeUtils.castOrNull(editText.getTag(), Integer.class);
                    if (position != null) {
                        PlacePoint placePoint = getItem(position);
                        // The nickname is written straight into the adapter's item, and the point
                        // is added to editedPoints.
                        placePoint.nickname = s.toString();
                        editedPoints.add(placePoint);
                    }
                } catch (Exception e) {
                    if (DebugFlags.enabled) {
                        Log.w(TAG, "Error after text changed for stop name");
                    }
                }
            }
        }
    }
}
