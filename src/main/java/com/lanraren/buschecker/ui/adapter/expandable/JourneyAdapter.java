/*
 * Turns a Journey into expandable list rows: one header per leg, showing the leg's origin,
 * departure time and vehicle icon, then a final header for the destination and arrival time. Under
 * each leg header the first child summarizes the leg; for transit legs whose stops are toggled on,
 * further children list each scheduled stop call. The toggle lives on the leg object itself and is
 * flipped by the summary row's button, which then asks the list to redraw so the child counts
 * change. findPosition maps a leg and an optional stop call back to list positions.
 */
package com.lanraren.buschecker.ui.adapter.expandable;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraren.app.R;
import com.lanraren.buschecker.datamodel.v2.Journey;
import com.lanraren.buschecker.datamodel.v2.JourneyLeg;
import com.lanraren.buschecker.datamodel.v2.TransitJourneyLeg;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.TransitStopScheduledCall;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.markers.SpanTagHandler;
import com.lanraren.buschecker.markers.TimeHelper;
import com.lanraren.buschecker.markers.VehicleIconRenderer;
import com.lanraren.buschecker.ui.agency.AgencyLogo;
import com.lanraren.util.ListUtils;
import com.lanraren.widgets.VerticalTravelLine;

/**
 * Adapter that shows instructions for the journey route.
 * Groups are the legs of the journey plus its destination; children are a leg's summary and its stop list.
 */
public class JourneyAdapter extends BaseExpandableListAdapter {
    private Context context;
    private Journey journey;
    private final int innerRadius;
    private final int outerRadius;

    /**
     * One tag handler is reused to parse the HTML of every leg summary.
     */
    private SpanTagHandler tagHandler = new SpanTagHandler();

    public JourneyAdapter(Context context, Journey journey) {
        this.context = context;
        this.journey = journey;
        // Icon radii are read once here in pixels, truncated to int, and used for every header
        // icon.
        this.innerRadius = (int)context.getResources().getDimension(R.dimen.transitmap_journey_list_icon_inner_radius);
        this.outerRadius = (int)context.getResources().getDimension(R.dimen.transitmap_journey_list_icon_outer_radius);
    }

    /**
     * Replaces the whole journey; both notifications are sent so existing rows are dropped and the
     * list rebuilds from the new data.
     */
    public void setJourney(Journey journey) {
        this.journey = journey;
        notifyDataSetInvalidated();
        notifyDataSetChanged();
    }

    protected LayoutInflater getInflater() {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        // One group per leg plus one for the destination; e.g. 3 legs give 4 groups, while no
        // journey, null legs or an empty leg list give 0, never a lone destination row.
        return journey == null || journey.legs == null ? 0 : (journey.legs.size() > 0 ? journey.legs.size() + 1 : 0);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The destination group has no children; every leg has at least its summary row.
        if (isLastGroup(groupPosition)) {
            return 0;
        } else {
            JourneyLeg leg = getLeg(groupPosition);
            if (leg instanceof TransitJourneyLeg) {
                TransitJourneyLeg transitLeg = (TransitJourneyLeg) leg;
                // Stops add one row each after the summary, but only while showStops is on; e.g. 5
                // calls shown give 6 children.
                if (transitLeg.showStops && transitLeg.scheduledStopCalls != null) {
                    return transitLeg.scheduledStopCalls.size() + 1;
                }
            }
            return 1;
        }
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Child 0 is always the leg summary (type 0) and any later child is a stop (type 1),
        // matching the two types counted below.
        return childPosition > 0 ? 1 : 0;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getLeg(groupPosition);
    }

    public JourneyLeg getLeg(int groupPosition) {
        int size = journey.legs.size();
        // Positions past the last leg, which means the destination group, fall back to the last
        // leg; this requires a non-null journey with at least one leg.
        return groupPosition < size ? journey.legs.get(groupPosition) : journey.legs.get(size - 1);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        JourneyLeg group = getLeg(groupPosition);
        // For stop rows, child n maps to scheduled call n-1 because child 0 is the summary;
        // otherwise the leg itself is returned.
        if (1 == getChildType(groupPosition, childPosition) && group instanceof TransitJourneyLeg) {
            TransitJourneyLeg transit = (TransitJourneyLeg) group;
            if (transit.scheduledStopCalls != null && transit.showStops) {
                return transit.scheduledStopCalls.get(childPosition - 1);
            }
        }
        return group;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (null == convertView) {
            convertView = getInflater().inflate(R.layout.transitmap_journey_list_group, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        final Bitmap iconBitmap;
        final String name;
        final String timeFormatted;
        // The destination header shows the arrival time and an icon built with no vehicle type;
        // its name is null when there is no destination point.
        if (isLastGroup(groupPosition)) {
            timeFormatted = TimeHelper.formatTime(journey.arrivalTime, context);
            iconBitmap = VehicleIconRenderer.createVehicleIcon(context, null, true, outerRadius, innerRadius);
            name = (journey != null && journey.destinationPlacePoint != null) ? journey.destinationPlacePoint.name : null;
        } else {
            JourneyLeg leg = getLeg(groupPosition);
            timeFormatted = TimeHelper.formatTime(leg.departureTime, context);
            iconBitmap = VehicleIconRenderer.createVehicleIcon(context, leg.vehicleType, false, outerRadius, innerRadius);

            // A transit stop's indicator is appended in brackets, e.g. name "High St" with
            // indicator "B" shows as "High St (B)".
            String stopName = leg.originPlacePoint.name;
            if (leg.originPlacePoint instanceof TransitStop) {
                TransitStop stop = (TransitStop) leg.originPlacePoint;
                if (stop.stopIndicator != null) {
                    stopName += " (" + stop.stopIndicator + ")";
                }
            }
            name = stopName;
        }

        holder.logoImage.setImageBitmap(iconBitmap);
        holder.nameView.setText(name);
        // The time is hidden for journeys generated from a route, or when formatting gives an
        // empty string.
        if (!journey.autoGeneratedFromRoute && !TextUtils.isEmpty(timeFormatted)) {
            holder.departureTimeView.setVisibility(View.VISIBLE);
            holder.departureTimeView.setText(timeFormatted);
        } else {
            holder.departureTimeView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The last position is the destination row, one past the final leg.
     */
    protected boolean isLastGroup(int groupPosition) {
        return groupPosition == getGroupCount() - 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Dispatches on child type so that stop rows and summary rows each reuse only their own
        // layout and holder.
        return 1 == getChildType(groupPosition, childPosition)
                ? getStopView(groupPosition, childPosition, isLastChild, convertView, parent)
                : getLegView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    public View getStopView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        StopViewHolder holder;
        if (null == convertView) {
            convertView = getInflater().inflate(R.layout.transitmap_journey_list_stop_item, parent, false);
            holder = new StopViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StopViewHolder) convertView.getTag();
        }

        JourneyLeg leg = getLeg(groupPosition);
        // The vertical line takes the leg's colour and is dashed for walking legs, so stop rows
        // continue the leg's line.
        holder.travelLine.setLineColor(leg.getLineColor(context));
        holder.travelLine.setDashed(isWalk(leg));

        // Type-1 children are only counted while stops are shown, so getChild returns a stop call
        // here.
        TransitStopScheduledCall scheduledCall = (TransitStopScheduledCall) getChild(groupPosition, childPosition);
        // A call without a stop object shows an empty name.
        String name = scheduledCall.stop != null ? scheduledCall.stop.getNicknameOrName() : "";
        holder.nameView.setText(name);

        String timeFormatted = scheduledCall.getDisplayTimeFormatted(context);
        if (TextUtils.isEmpty(timeFormatted)) {
            holder.timeView.setVisibility(TextView.GONE);
        } else {
            holder.timeView.setVisibility(TextView.VISIBLE);
            holder.timeView.setText(timeFormatted);
        }

        return convertView;
    }

    public View getLegView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LegViewHolder holder;
        if (null == convertView) {
            convertView = getInflater().inflate(R.layout.transitmap_journey_list_item, parent, false);
            holder = new LegViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LegViewHolder) convertView.getTag();
        }

        JourneyLeg leg = (JourneyLeg) getChild(groupPosition, childPosition);
        // The agency logo loads only for transit legs whose linked route info has branding;
        // otherwise both the logo and its text fallback are hidden.
        if (leg instanceof TransitJourneyLeg && ((TransitJourneyLeg) leg).linkedTransitRouteInfo != null && ((TransitJourneyLeg) leg).linkedTransitRouteInfo.branding != null) {
            AgencyLogo.loadLogo(holder.agencyLogo, holder.agencyNameFallback, ((TransitJourneyLeg) leg).linkedTransitRouteInfo.branding.logoUrl, AgencyLogo.LogoSize.LONG, AgencyLogo.forRouteInfo(((TransitJourneyLeg) leg).linkedTransitRouteInfo));
        } else {
            holder.agencyLogo.setVisibility(View.GONE);
            holder.agencyNameFallback.setVisibility(View.GONE);
        }

        // The summary is HTML, parsed with the shared span tag handler.
        holder.summaryView.setText(Html.fromHtml(leg.summaryHTML, null, tagHandler));
        holder.durationView.setText(TimeHelper.formatDuration(context, leg.duration));

        // The stops button appears only for transit legs that have stop calls, on a journey not
        // generated from a route.
        if (leg instanceof TransitJourneyLeg && !journey.autoGeneratedFromRoute && !ListUtils.isEmpty(((TransitJourneyLeg) leg).scheduledStopCalls)) {
            final TransitJourneyLeg transitLeg = (TransitJourneyLeg) leg;
            holder.showStopsButton.setVisibility(View.VISIBLE);
            holder.showStopsButton.setText(getShowHideStopsLabel(transitLeg));
            // The listener is replaced on every bind so a recycled row toggles the leg it now
            // shows; the flip changes getChildrenCount, and notifyDataSetChanged makes the list
            // add or remove the stop rows.
            holder.showStopsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transitLeg.showStops = !transitLeg.showStops;
                    holder.showStopsButton.setText(getShowHideStopsLabel(transitLeg));
                    notifyDataSetChanged();
                }
            });
            // The button provides the gap below the summary, so the margin is cleared here and
            // restored in the other branch, because rows are recycled.
            setBottomMargin(holder.summaryLayout, 0);
        } else {
            holder.showStopsButton.setVisibility(View.GONE);
            // Margin space for summary view
            int margin = (int) context.getResources().getDimension(R.dimen.transitmap_journey_list_summary_margin);
            setBottomMargin(holder.summaryLayout, margin);
        }

        holder.travelLine.setLineColor(leg.getLineColor(context));
        holder.travelLine.setDashed(isWalk(leg));

        return convertView;
    }

    protected void setBottomMargin(LinearLayout view, int margin) {
        // Expects the view to sit in a LinearLayout so its params are LinearLayout params; only
        // the bottom margin changes.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, margin);
        view.setLayoutParams(params);
    }

    protected boolean isWalk(JourneyLeg leg) {
        return leg.vehicleType == VehicleTypes.Walk;
    }

    protected String getShowHideStopsLabel(TransitJourneyLeg leg) {
        return leg.showStops ? context.getString(R.string.hide_stops) : context.getString(R.string.show_stops);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Only stop rows are selectable; summary rows are not.
        return 1 == getChildType(groupPosition, childPosition);
    }

    /**
     * Returns null when the leg is null or not in the journey; a null or unmatched call gives
     * child 0, the summary row. Legs and calls match by identity, not equality.
     */
    public ChildPosition findPosition(JourneyLeg leg, TransitStopScheduledCall call) {
        ChildPosition position = null;
        if (leg != null) {
            // The loop also visits the destination position, where getLeg returns the last leg
            // again, but the earlier match breaks out first.
            for (int i = 0, size = getGroupCount(); i < size; i ++) {
                JourneyLeg group = getLeg(i);
                if (group == leg) {
                    int childIndex = 0;
                    if (call != null && leg instanceof TransitJourneyLeg) {
                        TransitJourneyLeg transitLeg = (TransitJourneyLeg) leg;
                        if (transitLeg.scheduledStopCalls != null) {
                            for (int j = 0; j < transitLeg.scheduledStopCalls.size(); j++) {
                                if (transitLeg.scheduledStopCalls.get(j) == call) {
                                    // Stop j sits at child j+1, after the summary; e.g. the third
                                    // call (j=2) gives child 3.
                                    childIndex = j + 1;
                                    break;
                                }
                            }
                        }
                    }

                    position = new ChildPosition(i, childIndex);
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Group and child indices as used by the expandable list.
     */
    public static class ChildPosition {
        public final int groupIndex;
        public final int childIndex;

        public ChildPosition(int groupIndex, int childIndex) {
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
        }
    }


    /**
     * Caches the stop row's line, name and time views, found once per inflated row.
     */
    static class StopViewHolder {
        public final VerticalTravelLine travelLine;
        public final TextView nameView;
        public final TextView timeView;

        public StopViewHolder(View root) {
            travelLine = (VerticalTravelLine) root.findViewById(R.id.verticalLineView);
            nameView = (TextView) root.findViewById(R.id.nameTextView);
            timeView = (TextView) root.findViewById(R.id.timeMajorTextView);
        }
    }

    /**
     * Caches the header's vehicle icon, place name and time views.
     */
    static class GroupViewHolder {
        public final ImageView logoImage;
        public final TextView nameView;
        public final TextView departureTimeView;

        public GroupViewHolder(View root) {
            logoImage = (ImageView) root.findViewById(R.id.vehicleTypeImage);
            nameView = (TextView) root.findViewById(R.id.nameTextView);
            departureTimeView = (TextView) root.findViewById(R.id.departureTimeTextView);
        }
    }

    /**
     * Caches the summary row's views, including the layout whose bottom margin is adjusted for
     * each leg.
     */
    static class LegViewHolder {
        public final VerticalTravelLine travelLine;
        public final TextView summaryView;
        public final TextView durationView;
        public final Button showStopsButton;
        public final LinearLayout summaryLayout;
        public final ImageView agencyLogo;
        public final TextView agencyNameFallback;

        public LegViewHolder(View root) {
            travelLine = (VerticalTravelLine) root.findViewById(R.id.verticalLineView);
            summaryView = (TextView) root.findViewById(R.id.summaryTextView);
            durationView = (TextView) root.findViewById(R.id.durationTextView);
            showStopsButton = (Button) root.findViewById(R.id.showStopsButton);
            summaryLayout = (LinearLayout) root.findViewById(R.id.summaryLayout);
            agencyLogo = (ImageView) root.findViewById(R.id.agency_logo);
            agencyNameFallback = (TextView) root.findViewById(R.id.agency_name_fallback);
        }
    }
}
