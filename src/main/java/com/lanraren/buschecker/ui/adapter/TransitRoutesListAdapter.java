/*
 * Draws each route hint as a fixed-height row with the line name, the typical trip headsign, the
 * line's colours and a tick for selected lines. Rows are reused through a holder kept in the view
 * tag, and a hint without route info blanks the row. Selection is read from the parent adapter's
 * lineNames list and compared without regard to case.
 */
package com.lanraren.buschecker.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import com.lanraren.android.util.common.ColorParser;

import com.lanraren.android.common.util.TextFormatter;
import com.lanraren.android.util.display.UnitConverter;
import com.lanraren.buschecker.datamodel.v2.TransitRouteInfo;
import com.lanraren.buschecker.datamodel.v2.TransitStopRouteHint;
import com.lanraren.resources.R;

import java.util.ArrayList;

public class TransitRoutesListAdapter extends TransitRoutesAdapter
{
	/**
	 * This is the same list handed to the superclass; getView reads rows from it by index.
	 */
	private final ArrayList<TransitStopRouteHint> hints;
    private Context context;
	
	public TransitRoutesListAdapter(Context context, ArrayList<TransitStopRouteHint> hints)
	{
		super(context, R.layout.route_singleline_layout, hints);
		
        this.context = context;
		this.hints = hints;
	}
	
	@Override
	public View getView(int index, View rowView, ViewGroup parent)
	{
		if (rowView == null) 
		{
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent, so its size is set explicitly: full width and
            // 38 dp high.
            rowView = inflater.inflate(R.layout.route_singleline_layout, null);
			
			TransitRouteViewHolder viewHolder = new TransitRouteViewHolder();
			
			int adListItemHeight = (int) UnitConverter.dpToPx(context, 38.0f);
			int adListItemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			rowView.setLayoutParams(new AbsListView.LayoutParams(adListItemWidth, adListItemHeight));
			
			viewHolder.routeNameLabel = (TextView) rowView.findViewById(R.id.routesingleline_lblRouteName);
			viewHolder.destinationLabel = (TextView) rowView.findViewById(R.id.routesingleline_lblRouteDest);
			viewHolder.selectionTick = (ImageView) rowView.findViewById(R.id.routesingleline_selectionTick);
			
			rowView.setTag(viewHolder);
		}
		
		TransitRouteViewHolder viewHolder = (TransitRouteViewHolder) rowView.getTag();
		
		TransitStopRouteHint hint = hints.get(index);
		TransitRouteInfo routeInfo = hint.routeInfo;
		
		// Hints with no route info clear a recycled row.
		if (null != routeInfo) {

			String processedText = TextFormatter.format(routeInfo.lineName);
			viewHolder.routeNameLabel.setText(processedText);
			
			processedText = TextFormatter.format(hint.typicalTripHeadsign);
			viewHolder.destinationLabel.setText(processedText);

			if (routeInfo.routeID.startsWith("TEMP"))
			{
				// This gray for "TEMP" routes is applied again below, after the line text colour.
				viewHolder.routeNameLabel.setTextColor(Color.GRAY);
			} else {
				viewHolder.routeNameLabel.setTextColor(Color.BLACK);
			}	
			
			// A line colour that ColorParser cannot turn into a colour gives both labels a
			// transparent background.
			Integer backgroundColor = ColorParser.parseColor(routeInfo.lineColor);
			
			if (null == backgroundColor) {
				backgroundColor = Color.TRANSPARENT;
			}
			
			viewHolder.routeNameLabel.setBackgroundColor(backgroundColor);
			viewHolder.destinationLabel.setBackgroundColor(backgroundColor);

			// Text colour falls back to black. The route name still shows gray for routes whose ID
			// starts with "TEMP", overriding the line's text colour.
			Integer textColor = ColorParser.parseColor(routeInfo.lineTextColor);
			
			if (null ==  textColor) {
				textColor = Color.BLACK;
			}
			
			viewHolder.routeNameLabel.setTextColor(routeInfo.routeID.startsWith("TEMP") ? Color.GRAY : textColor);
			// The tick is visible when containsLineName finds this line name in lineNames,
			// ignoring case. Otherwise it is made invisible, which still keeps its space.
			viewHolder.destinationLabel.setTextColor(textColor);

			// Show if route is selected
			if (this.containsLineName(routeInfo.lineName))
				viewHolder.selectionTick.setVisibility(View.VISIBLE);
			else
				viewHolder.selectionTick.setVisibility(View.INVISIBLE);
		} else {
			// With no route info the labels are emptied, the backgrounds cleared and the tick
			// hidden.
			viewHolder.routeNameLabel.setText("");
			viewHolder.destinationLabel.setText("");
			viewHolder.routeNameLabel.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.destinationLabel.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.selectionTick.setVisibility(View.INVISIBLE);
		}
		
		return rowView;
	}
	
	/**
	 * Holds a row's child views; the fields are filled once in getView when the row is inflated.
	 */
	static class TransitRouteViewHolder {
		protected TextView routeNameLabel;
		protected TextView destinationLabel;
		protected ImageView selectionTick;
	}
}
