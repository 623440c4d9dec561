/*
 * Builds the route options screen as an expandable list of headed groups, each holding one item,
 * in fixed order: travel-by, then transfers, then advanced options. All items edit the given
 * request options through one shared RouteOptionsEditor and receive consecutive positions.
 */
package com.lanraren.buschecker.ui.adapter;

import android.content.Context;

import com.lanraren.buschecker.datamodel.v2.DirectionsRequestOptions;
import com.lanraren.buschecker.ui.adapter.expandable.ExpandableGroupAdapter;
import com.lanraren.buschecker.ui.adapter.expandable.HeaderGroup;
import com.lanraren.buschecker.ui.adapter.items.AdvancedOptionsItem;
import com.lanraren.buschecker.ui.adapter.items.TransfersOptionItem;
import com.lanraren.buschecker.ui.adapter.items.TravelByOptionItem;
import com.lanraren.buschecker.ui.routing.RouteOptionsEditor;
import com.lanraren.resources.R;

public class DirectionsOptionsAdapter extends ExpandableGroupAdapter
{

	public DirectionsOptionsAdapter(Context context, DirectionsRequestOptions options) 
	{
		super(context);
		
		// Every item added below receives this same editor instance wrapping the given options.
		RouteOptionsEditor viewModel = new RouteOptionsEditor(options);
		int position = 0;
		
		// travel by section
		HeaderGroup travelByHeader = new HeaderGroup(context.getString(R.string.travel_by));
		addGroup(travelByHeader, new TravelByOptionItem(viewModel, position++));
		
		
		// options
		if (TransfersOptionItem.hasTransfers(getContext())) {
			HeaderGroup optionsHeader = new HeaderGroup(context.getString(R.string.options));
			addGroup(optionsHeader, new TransfersOptionItem(viewModel, position++));
		}

		// advanced options
		HeaderGroup advancedHeader = new HeaderGroup(context.getString(R.string.advanced_options));
		// Takes position 2 when the transfers group was added, otherwise 1.
		addGroup(advancedHeader, new AdvancedOptionsItem(viewModel, position++));
	}
}
