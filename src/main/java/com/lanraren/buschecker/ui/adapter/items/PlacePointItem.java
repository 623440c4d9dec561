/*
 * Renders one place point as an autocomplete row with a coloured type icon, the nickname or name,
 * an optional subtitle and an optional distance. getView inflates the row once and caches its
 * child views in a PlacePointHolder stored as the view tag. It then rebinds every field on each
 * call, because a recycled row still shows the previous point.
 */
package com.lanraren.buschecker.ui.adapter.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lanraren.android.common.util.TextFormatter;

import com.lanraren.app.R;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.widgets.PlacePointTypeIndicatorView;

public class PlacePointItem implements AdapterItem {

    private final PlacePoint point;
    /**
     * When false, the distance column is left blank. The two-argument constructor sets it to true.
     */
    private final boolean showDistance;
    private final boolean dark;

    public PlacePointItem(PlacePoint point, boolean dark, boolean showDistance) {
        this.point = point;
        this.dark = dark;
        this.showDistance = showDistance;
    }

    public PlacePointItem(PlacePoint point, boolean dark) {
        this(point, dark, true);
    }

    public PlacePoint getPoint() {
        return point;
    }

    public boolean isShowDistance() {
        return showDistance;
    }

    @Override
    public int getViewType() {
        // Fixed at type 1, so these rows get their own recycling pool and a convertView reaching
        // the getTag cast was built by this method.
        return 1;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parentView) {
        PlacePointHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.place_point_autocomplete_list_item, parentView, false);
            holder = new PlacePointHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (PlacePointHolder) convertView.getTag();
        }

        final Context context = convertView.getContext();

        holder.pointIcon.setCircleColor(point.getDisplayColor(context));
        holder.pointIcon.setOverlayDrawable(point.getIcon(context));
        holder.titleView.setText(TextFormatter.format(point.getNicknameOrName()));

        final String subtitle;
        // A home point with no location shows a prompt to set it in place of its own subtitle.
        if (point.isHomeUnset()) {
            subtitle = context.getString(R.string.tap_to_set_home_location);
        }
        else {
            subtitle = point.getSubtitle();
        }

        // An empty or null subtitle collapses the view. Otherwise the view is made visible again,
        // since a recycled row may have had it hidden.
        if (TextUtils.isEmpty(subtitle)) {
            holder.subtitleView.setVisibility(View.GONE);
        }
        else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(subtitle);
        }

        // A distance of exactly 0.0 is treated as unknown and shown blank. Any other value is
        // appended as the raw double, so 1.5 becomes "1.5km".
        if (!showDistance || 0.0 == point.mDistance) {
            holder.distanceView.setText("");
        }
        else {
            holder.distanceView.setText(point.mDistance + "km");
        }

        // The background is set on every bind, because a row built for a dark item can be recycled
        // for a light one and the reverse.
        int selectorDrawableId = dark ? R.drawable.directions_response_journey_list_item_dark_touch_selector
                : R.drawable.directions_response_journey_list_item_touch_selector;
        convertView.setBackgroundDrawable(convertView.getResources().getDrawable(selectorDrawableId));

        return convertView;
    }

    @SuppressWarnings({ "unused" })
    static class PlacePointHolder {

        final PlacePointTypeIndicatorView pointIcon;
        final TextView titleView;
        final TextView subtitleView;
        final TextView distanceView;

        public PlacePointHolder(View rootView) {
            pointIcon = (PlacePointTypeIndicatorView) rootView.findViewById(R.id.placePointIcon);
            titleView = (TextView) rootView.findViewById(R.id.titleTextView);
            subtitleView = (TextView) rootView.findViewById(R.id.subtitleTextView);
            distanceView = (TextView) rootView.findViewById(R.id.distanceTextView);
        }
    }
}
