/*
 * Shows a list of journeys, each row with the total duration, a departure–arrival time range and a
 * strip of icons for the journey's legs. Rows are recycled through a view holder. Binding fills
 * the text at once, but the icon strip needs the measured width of its layout, so it is filled
 * either right away or on the next pre-draw pass. Leg icons are built and measured one by one.
 * When their combined width with separations exceeds the strip, the list is condensed to the
 * leading legs that fit, an ellipsis and the final leg.
 */
package com.lanraren.buschecker.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.datamodel.v2.Journey;
import com.lanraren.buschecker.datamodel.v2.JourneyLeg;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.markers.TimeHelper;
import com.lanraren.resources.R;

import java.util.ArrayList;
import java.util.List;

public class JourneyListAdapter extends ArrayAdapter<Journey> {
    private static final String logTag = JourneyListAdapter.class.getSimpleName();

    public JourneyListAdapter(Context context, List<Journey> journeys) {
        super(context, R.layout.directions_response_journey_list_item, journeys);
    }

    // ArrayAdapter

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        JourneyViewHolder holder;

        // Only a new row is inflated and has its children looked up; a recycled row reuses the
        // holder stored in its tag.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.directions_response_journey_list_item, parent, false);
            holder = new JourneyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (JourneyViewHolder) view.getTag();
        }

        final Journey journey = getItem(position);
        bindJourney(holder, journey);

        return view;
    }

    private void bindJourney(final JourneyViewHolder holder, final Journey journey) {
        holder.durationLabel.setText(TimeHelper.formatDuration(getContext(), journey.duration));
        // Cleared first because the row may be recycled. It stays empty when the journey has no
        // departure time, and an arrival time is never shown on its own.
        holder.timesLabel.setText("");

        if (journey.departureTime != null) {
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(TimeHelper.formatTime(journey.departureTime, getContext()));

            if (journey.arrivalTime != null) {
                stringBuilder.append(" - ");
                stringBuilder.append(TimeHelper.formatTime(journey.arrivalTime, getContext()));
            }

            if (stringBuilder.length() > 0) {
                holder.timesLabel.setText(stringBuilder.toString());
            }
        }

        // A width of zero means the strip has not been laid out yet, and layoutLegs needs the real
        // width as its fit limit.
        if (holder.iconsLayout.getMeasuredWidth() > 0) {
            populateIcons(holder, journey);
        } else {
            // Wait until the layout has been measured before placing the icons
            final View rootView = holder.iconsLayout.getRootView();
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener is removed before use so the icons are placed once, on the
                    // first pre-draw after binding; returning true lets that draw go ahead.
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    populateIcons(holder, journey);
                    return true;
                }
            });
        }
    }

    /**
     * Returns the icon views to place, in display order, and skips legs that yield no view. The
     * width total counts each icon plus one separation after it, the last included. The list is
     * condensed only when that total exceeds maxWidth. A null journey gives an empty list.
     */
    private List<View> layoutLegs(ViewGroup parent, int maxWidth, int minSeparation, Journey journey) {
        ArrayList<View> iconViews = new ArrayList<View>();

        if (null != journey)
        {
            int totalWidth = 0;
            for (int i = 0; i < journey.legs.size(); i++) {
                View iconView = createLegView(parent, journey, i);
    
                if (null == iconView) {
                    if (DebugFlags.enabled) Log.e(logTag, "No valid view for leg");
                } else {
                    totalWidth += measureAndAdd(iconViews, iconView);
    
                    if (0 != totalWidth) {
                        totalWidth += minSeparation;
                    }
                }
            }
    
            // if we exceeded the max width we will try to collapse unnecessary views
            if (totalWidth > maxWidth) {
                // We have too many legs, so instead of just cutting some of them off at the end we are 
                // creating a new series of items that won't cause the leg instructions to wrap.
                final ArrayList<View> condensedIconViews = new ArrayList<View>(iconViews.size());
                // The condensed list starts as the ellipsis and then the last built icon, with one
                // separation counted after each. The leading legs are then inserted in front of
                // the ellipsis while they fit.
                int combinedWidth = 0;
    
                // Add ellipsis leg item
                View dotDotDotView = createEllipsisIcon();
                combinedWidth += measureAndAdd(condensedIconViews, dotDotDotView);
    
                combinedWidth += minSeparation;
    
                // Add destination leg item
                View destinationView = iconViews.get(iconViews.size() - 1);
                combinedWidth += measureAndAdd(condensedIconViews, destinationView);
    
                combinedWidth += minSeparation;
                
                // Add as many items as we can
                for (int i = 0; i < iconViews.size() - 1 ; i++) {
                    final View view = iconViews.get(i);
                    combinedWidth += view.getMeasuredWidth();
    
                    if (i != 0) {
                        combinedWidth += minSeparation;
                    }
    
                    if (combinedWidth < maxWidth) {
                        // Inserting at index i places leg i just before the ellipsis, giving leg
                        // 0, leg 1, …, ellipsis, last leg. For example, with maxWidth 100,
                        // 20-pixel icons and a separation of 5, the start is 20 + 5 + 20 + 5 = 50.
                        // Leg 0 brings it to 70 and leg 1 to 95. Leg 2 would reach 120, so the row
                        // is leg 0, leg 1, ellipsis, last leg.
                        condensedIconViews.add(i, view);
                    } else {
                        if (DebugFlags.enabled) Log.d(logTag, "Bailing out, we have enough legs...");
                        // Stops at the first leg that does not fit, so later legs are dropped even
                        // if a narrower one would fit.
                        break;
                    }
                }
    
                iconViews = condensedIconViews;
            }
        }

        return iconViews;
    }

    /**
     * Measures the view at its natural size, appends it and returns that width. If either argument
     * is null, nothing is added and 0 is returned.
     */
    private int measureAndAdd(final ArrayList<View> iconViews, final View iconView) {
        int measuredWidth = 0;

        if (iconViews != null && iconView != null) {
            //noinspection SuspiciousNameCombination
            iconView.measure(0, 0);
            measuredWidth = iconView.getMeasuredWidth();
            iconViews.add(iconView);
        }

        return measuredWidth;
    }

    private View createEllipsisIcon() {
        final ImageView iconImage = new ImageView(getContext());
        iconImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_travelby_ellipsis_small));

        return iconImage;
    }

    /**
     * True only for legs shorter than 240 seconds in a journey with more than four legs;
     * createLegView applies it to walking legs alone.
     */
    private boolean shouldHideLeg(JourneyLeg leg, Journey journey) {
        return (leg != null && journey != null)
                && leg.duration < 240l
                && journey.legs.size() > 4;
    }

    private View createLegView(ViewGroup parent, Journey journey, int position) {
        View iconView = null;

        final JourneyLeg leg = journey.legs.get(position);
        if (leg != null) {
            if (leg.vehicleType == null) {
                if (DebugFlags.enabled) Log.e(logTag, "leg.vehicleType null - new VehicleType introduced?");
            } else if (VehicleTypes.Walk == leg.vehicleType) {
                if (!shouldHideLeg(leg, journey)) {
                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    iconView = vi.inflate(R.layout.walking_leg_display, parent, false);

                    // Seconds are rounded to the nearest minute and shown as at least 1: 29 s
                    // rounds to 0 and shows 1, and 90 s rounds to 2.
                    long minutes = Math.round(leg.duration / 60.0);

                    if (0 == minutes) {
                        minutes = 1;
                    }
                    final TextView textView = (TextView) iconView.findViewById(R.id.textView);
                    textView.setText(String.valueOf(minutes));
                } else {
                    if (DebugFlags.enabled) Log.w(logTag, "Hide walking leg with duration: " + leg.duration + "s");
                }
            } else {
                Drawable drawable = leg.vehicleType.getSmallIcon(getContext());
                if (drawable != null) {
                    ImageView iconImage = new ImageView(getContext());
                    iconImage.setImageDrawable(drawable);
                    iconView = iconImage;
                }
            }
        }

        return iconView;
    }

    private void populateIcons(final JourneyViewHolder holder, final Journey journey) {
        holder.iconsLayout.removeAllViews();

        final int maxWidth = holder.iconsLayout.getMeasuredWidth();
        final int minSeparation = (int) getContext().getResources().getDimension(R.dimen.directions_response_min_icon_separation);

        boolean hasAtLeastOneView = false;

        for (View view : layoutLegs(holder.iconsLayout, maxWidth, minSeparation, journey)) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            if (hasAtLeastOneView) {
                // Every icon after the first gets the separation as a left margin, matching the
                // gaps counted in layoutLegs.
                layoutParams.setMargins(minSeparation, 0, 0, 0);
            }

            hasAtLeastOneView = true;
            holder.iconsLayout.addView(view, layoutParams);
        }
    }

    public static class JourneyViewHolder {
        public final LinearLayout iconsLayout;
        public final TextView durationLabel;
        public final TextView timesLabel;

        public JourneyViewHolder(View view) {
            this.iconsLayout = (LinearLayout) view.findViewById(R.id.iconsLinearLayout);
            this.durationLabel = (TextView) view.findViewById(R.id.durationTextView);
            this.timesLabel = (TextView) view.findViewById(R.id.timesTextView);
        }
    }
}
