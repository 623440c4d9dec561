package com.lanraren.buschecker.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.lanraren.buschecker.datamodel.v2.TransitStopRouteHint;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Array adapter over route hints whose filter matches typed text against line names; lineNames
 * holds the line names shown as selected.
 */
public class TransitRoutesAdapter extends ArrayAdapter<TransitStopRouteHint>
{
	private final ArrayList<TransitStopRouteHint> routes;
	private Filter cachedFilter;
	
	public ArrayList<String> lineNames;
	
	public TransitRoutesAdapter(Context context, int layoutRes, ArrayList<TransitStopRouteHint> routes)
	{
		super(context, layoutRes, routes);
		
		this.routes = routes;
		
		lineNames = new ArrayList<String>();
	}
	
	@Override
	public Filter getFilter() {
		
		// Built once on first request, so the filter's snapshot of all hints is taken from the
		// list as it is at that moment.
		if (cachedFilter == null) {
			cachedFilter = new RouteFilter();
		}
			
		return cachedFilter;
	}
	
	protected boolean containsLineName(String lineName)
	{
		boolean contains = false;
		
		for (String aLineName : lineNames) {
			// Case is ignored, so "n5" and "N5" count as the same selected line.
			if (aLineName.equalsIgnoreCase(lineName)) {
				contains = true;
				break;
			}
		}
		
		return contains;
	}
	
	
	private class RouteFilter extends Filter
	{
		ArrayList<TransitStopRouteHint> allHints = null;
		ArrayList<String> lineNameKeys = null;
		
		RouteFilter () 
		{
			// Copies the full list before any filtering, because publishResults clears the adapter
			// and would otherwise lose the unfiltered hints.
			allHints = new ArrayList<TransitStopRouteHint>(routes);
			
			// Letters are stripped to build numeric keys, e.g. "N48A" becomes "48"; a hint with no
			// route info gets an empty key so indexes stay aligned.
			final Matcher matcher = Pattern.compile("[A-Za-z]").matcher("");

			// One key per hint, so that keys and hints share the same index
			lineNameKeys = new ArrayList<String>();
			for (TransitStopRouteHint hint : allHints) {
				if (null != hint.routeInfo) {
					matcher.reset(hint.routeInfo.lineName);
					String key = matcher.replaceAll("");
					lineNameKeys.add(key);
				} else {
					lineNameKeys.add("");
				}
			}
		}
		
		@Override
		protected Filter.FilterResults performFiltering(CharSequence constraint) {
			// Retrieve the autocomplete results.
			ArrayList<TransitStopRouteHint> results = filterHints(null == constraint ? null : constraint.toString());
			
			// Assign the data to the FilterResults
			FilterResults filterResults = new FilterResults();
			filterResults.values = results;
			filterResults.count = results.size();
			
			return filterResults;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			
			@SuppressWarnings("unchecked")
			ArrayList<TransitStopRouteHint> resultsArray = (ArrayList<TransitStopRouteHint>) results.values;
			
			// The adapter's backing list is rebuilt from the results on each publish, so callers
			// holding the same list see it change.
			clear();
			for(TransitStopRouteHint stopHint : resultsArray) 
			{
				add(stopHint);
			}

		}
		
		ArrayList<TransitStopRouteHint> filterHints(String constraints)
		{
			ArrayList<TransitStopRouteHint> filteredHints = null;

			// A null constraint returns the unfiltered snapshot itself, not a copy.
			if (null == constraints) {
				
				filteredHints = allHints;
				
			} else {
				
				// The only thing that we change about the contraints is to remove any spaces between the chars
				// and uppercase them. So if user typed '4 8', it will match 48, and also '4 8A'.
				String normalizedConstraints = constraints.replace(" ", "").toUpperCase(Locale.ENGLISH);
	
				// Just return all hints if constraints are blank
				if (0 == normalizedConstraints.length()) {
	
					filteredHints = allHints;
	
				} else {
					
					filteredHints = new ArrayList<TransitStopRouteHint>();
					
					// The raw constraint is tested, not the normalized one, so "4 8" fails
					// parseInt and takes the line-name prefix branch.
					if (!isNumeric(constraints)) 
					{
						// This may be a route name, not a line number
						for (TransitStopRouteHint hint : allHints) {
							if (null != hint.routeInfo && hint.routeInfo.lineName.toUpperCase(Locale.ENGLISH).startsWith(normalizedConstraints)) {
								filteredHints.add(hint);
							}
						}
							
					} else {
						
						// Check lineNameKeys for items starting with constraints
						for (int i = 0, len = allHints.size(); i < len; ++i) {
							// Digits-only input matches the letter-stripped keys, so "48" finds
							// "N48" and "48A".
							if (lineNameKeys.get(i).startsWith(normalizedConstraints)) {
								filteredHints.add(allHints.get(i));
							}
						}
					
					}
				}
			}
			
			return filteredHints;
		}
		
		/**
		 * True only for strings Integer.parseInt accepts; values past the int range, like
		 * "99999999999", count as not numeric.
		 */
		private boolean isNumeric(String str)
	    {
			boolean isNumeric = false;
			
			try {
				
				Integer.parseInt(str);
				isNumeric = true;
				
		    } catch (NumberFormatException e) {
		    	
		    	// Not valid integer
		    	isNumeric = false;
		    }

			return isNumeric;
	    }
	}
	
}
