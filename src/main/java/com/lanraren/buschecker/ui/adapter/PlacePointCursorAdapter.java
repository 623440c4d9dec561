/*
 * Binds place rows straight from a database cursor, reading columns through a
 * PlacePointMapper.ColumnIndexes that is rebuilt whenever the cursor is replaced. newView inflates
 * a row and fixes the parts that never change in this list. bindView fills the name, indicator,
 * icon, optional distance, direction and route names from the current cursor row. Tapping a row's
 * routes button moves the cursor to that row, reads a full PlacePoint and opens the place options,
 * with route choices going to the listener given at construction.
 */
package com.lanraren.buschecker.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanraren.android.common.util.TypeUtils;
import com.lanraren.app.R;
import com.lanraren.buschecker.content.mapping.PlacePointMapper;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.PlacePointTypes;
import com.lanraren.buschecker.datamodel.v2.TransitStopRouteHint;
import com.lanraren.buschecker.storage2.UserLocationTracker;
import com.lanraren.buschecker.ui.agency.PlacePointActions;

import java.util.List;

public class PlacePointCursorAdapter extends CursorAdapter {
    /**
     * Column indexes for the current cursor, or null when there is none. bindView and the click
     * handler read columns through it, so it must match the cursor.
     */
    private PlacePointMapper.ColumnIndexes mColumns;
    private boolean showDistance;
    private PlacePointActions.RouteChosenListener listener;

    public PlacePointCursorAdapter(Context context, Cursor c, int flags, PlacePointActions.RouteChosenListener dialogListener) {
        super(context, c, flags);
        updateColumns(c);
        listener = dialogListener;
    }

    /**
     * Always redraws, even when the value is unchanged.
     */
    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
        notifyDataSetChanged();
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The indexes are rebuilt once the new cursor is in place, so later binds read the right
        // columns.
        super.changeCursor(cursor);
        updateColumns(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Indexes are rebuilt before the swap because the base class notifies observers when the
        // cursor changes, and the binds that follow must read the new columns.
        updateColumns(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.placepoint_row_layout,
                parent, false);

        BusStopRowViewHolder viewHolder = new BusStopRowViewHolder(view);
        // Set once per inflated row. The position comes from the tag written in bindView, so the
        // handler reads whatever row the view currently shows.
        viewHolder.routesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = TypeUtils.castOrNull(v.getTag(), Integer.class);
                if (position != null) {
                    if (getCursor().moveToPosition(position)) {
                        PlacePoint placePoint = PlacePointMapper.readPlacePoint(getCursor(), mColumns);

                        // The context is passed on only if it is an Activity; otherwise null is
                        // passed.
                        PlacePointActions.showPlaceOptions(TypeUtils.castOrNull(context, Activity.class), placePoint, listener);
                    }
                }
            }
        });

        view.setTag(viewHolder);
        // Customise it
        viewHolder.routesButton.setVisibility(View.VISIBLE);
        viewHolder.textLabels.setVisibility(View.VISIBLE);
        viewHolder.editButtons.setVisibility(View.GONE);
        viewHolder.stopNameEdit.setVisibility(View.GONE);
        viewHolder.dragHandle.setVisibility(View.GONE);
        viewHolder.disabledDragHandle.setVisibility(View.GONE);
        viewHolder.deleteButton.setVisibility(View.INVISIBLE);
        viewHolder.markerColumn.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int position = cursor.getPosition();
        BusStopRowViewHolder viewHolder = (BusStopRowViewHolder) view.getTag();

        // Even positions get the alternate background, as in PlacePointAdapter.
        if (position % 2 == 0) {
            view.setBackgroundResource(R.drawable.placepoint_row_layout_background_alt);
        } else
        {

            view.setBackgroundResource(R.drawable.placepoint_row_layout_background);
        }
        viewHolder.routesButton.setTag(position);

        // Populate the data from the data object via the viewHolder object
        // into the template view.
        PlacePointTypes placePointTypes = PlacePointTypes.fromValue(cursor.getInt(mColumns.placePointTypeIndex));
        viewHolder.placeIcon.setCircleColor(placePointTypes.getDisplayColor(context));
        String indicator = cursor.getString(mColumns.stopIndicatorIndex);
        if (TextUtils.isEmpty(indicator)) {
            viewHolder.indicatorLabel.setVisibility(View.GONE);
            viewHolder.placeIcon.setOverlayDrawable(placePointTypes.getIcon(context));
        } else
        {
            viewHolder.placeIcon.setOverlayDrawable(null);
            viewHolder.indicatorLabel.setVisibility(View.VISIBLE);
            viewHolder.indicatorLabel.setText(indicator);
        }

        viewHolder.nameLabel.setTypeface(null, Typeface.BOLD);
        // Distance is measured to the place's stored coordinates, using the tracker's map location
        // as the source.
        if (showDistance) {
            Location placeLocation = new Location("");
            placeLocation.setLatitude(cursor.getDouble(mColumns.latitudeIndex));
            placeLocation.setLongitude(cursor.getDouble(mColumns.longitudeIndex));
            viewHolder.distanceLabel.setVisibility(View.VISIBLE);
            viewHolder.distanceLabel.setText(UserLocationTracker.getInstance().distanceText(placeLocation, UserLocationTracker.LocationSource.MapLocation));
        } else {
            viewHolder.distanceLabel.setVisibility(View.GONE);
        }

        String placeName;
        String nickName = cursor.getString(mColumns.nicknameIndex);
        // A non-empty nickname takes the place of the stored name.
        if (TextUtils.isEmpty(nickName)) {
            placeName =  cursor.getString(mColumns.nameIndex);
        }
        else
        {
            placeName = nickName;
        }
        viewHolder.nameLabel.setText(placeName);
        String towards = cursor.getString(mColumns.towardsIndex);
        if (TextUtils.isEmpty(towards)) {
            viewHolder.towardsLabel.setVisibility(View.GONE);
        } else {
            viewHolder.towardsLabel.setVisibility(View.VISIBLE);
            // The direction is formatted through the route_towards string.
            viewHolder.towardsLabel.setText(context.getResources().getString(R.string.route_towards, towards));
        }

        String routeNames = getRouteNames(cursor);
        if (!TextUtils.isEmpty(routeNames)) {
            viewHolder.routesLabel.setVisibility(View.VISIBLE);
            viewHolder.routesLabel.setText(routeNames);
        } else {
            viewHolder.routesLabel.setVisibility(View.GONE);
        }

    }

    /**
     * Route names come from the row's services JSON, parsed into route hints and joined.
     */
    protected String getRouteNames(Cursor cursor) {
        String jsonServices = cursor.getString(mColumns.servicesAsJsonIndex);
        List<TransitStopRouteHint> routeHints = PlacePointMapper.parseRouteHints(jsonServices);
        return joinRouteNames(routeHints);
    }

    /**
     * Joins line names with single spaces and skips hints without route info; a null list gives an
     * empty string. Example: hints with line names 12, none and 7 give "12 7".
     */
    protected String joinRouteNames(List<TransitStopRouteHint> routeHints) {
        StringBuilder sb = new StringBuilder();
        if (routeHints != null) {
            for (TransitStopRouteHint routeHint : routeHints) {
                if (routeHint.routeInfo != null) {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(routeHint.routeInfo.lineName);
                }}}
        return sb.toString();
    }

    private void updateColumns(Cursor cursor) {
        if (cursor != null) {
            mColumns = new PlacePointMapper.ColumnIndexes(cursor);
        } else {
            mColumns = null;
        }

    }
}
