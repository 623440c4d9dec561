/*
 * Models a transit stop on top of PlacePoint, adding an indicator, board flag, codes, a direction,
 * per-route hints and a bit set of arrivals providers. Real-time support comes from hasStopBoard
 * when the API set it; otherwise the stop's mode value is checked against the RTI-enabled mode
 * list from remote settings, and both the list and the per-stop answer are cached after the first
 * successful lookup. The route-hint methods read hints from parallel comma-separated ID and name
 * strings, write them back out, and can drop repeated line names. Equality and hashing use only
 * primaryCode.
 */
package com.lanraren.buschecker.datamodel.v2;

import android.content.Context;
import android.text.TextUtils;

import com.lanraren.android.common.util.TextFormatter;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.config.RemoteSettingsManager;
import com.lanraren.common.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TransitStop extends PlacePoint {

	public String stopIndicator;
	public Boolean hasStopBoard;		//true or false (because it can be null as unknown)
	public String smsCode;
	public String additionalCode;
	public String directionName;

	/**
	 * May be null; every reader here treats null as empty, but
	 * putRouteSummariesFromCommaSeparatedStrings does nothing on null, so the list must exist
	 * before it is called.
	 */
	public ArrayList<TransitStopRouteHint> routeHints;
	public boolean isClosed;
	
	
	
	public TransitStop() {
	}
	
	
	public TransitStop(String aggregateCode, String name, LatLng location, String description) {
		super(aggregateCode, name, location, description);
	}
	
	
	//Cached list of RTI-enabled mode values from the remote settings
	private static volatile ArrayList<Integer> mRTIEnabledModes;
	/**
	 * Fetched on the first call and shared by all stops; if the settings return null, nothing is
	 * cached and the next call fetches again.
	 */
	private static List<Integer> getRTIEnabledModes() {
		if(mRTIEnabledModes == null) {
			mRTIEnabledModes = RemoteSettingsManager.getInstance().getSettings2().getRtiEnabledModeList();
		}
		return mRTIEnabledModes;
	}
	private VehicleTypes stopMode = VehicleTypes.Unset;
	/**
	 * Only null maps to Bus; a stop left at the Unset default still returns Unset.
	 */
	public VehicleTypes getStopMode() { return stopMode == null ? VehicleTypes.Bus : stopMode; }
	public void setStopMode(VehicleTypes value) { stopMode = value; };
	
	/**
	 * Holds the mode-derived answer and stays null while the mode list is unavailable; setStopMode
	 * does not clear it, so a mode changed after the first check keeps the earlier answer.
	 */
	private Boolean mIsRtiEnabled;
	
	public boolean isRtiEnabled() {
		if(hasStopBoard != null) {
			//we have explicit value from API - use this
			return hasStopBoard;
		}
		else {
			//otherwise decide from the stop mode and the RTI-enabled modes
			if(mIsRtiEnabled == null) {
				final List<Integer> rtiEnabledFilterList = getRTIEnabledModes();
				
				if(rtiEnabledFilterList != null) {
					// For example, mode Bus (value 3) with the list [2, 3] gives true, while the
					// Unset default (9999) gives false unless 9999 is in the list.
					mIsRtiEnabled = stopMode != null && rtiEnabledFilterList.contains(stopMode.getValue());
				}
			}
			//return a valid value or false as last resort
			return mIsRtiEnabled != null ? mIsRtiEnabled : false;
		}
	}
	
	private Integer bearing;
	@Override public Integer getBearing() { return bearing; }
	public void setBearing(Integer bearing) { this.bearing = bearing; }
	
	@Override 
	public String getName() {
		
		String name = super.getName();
		// TextUtils.isEmpty treats both null and "" as empty, so either falls back to the label.
		if(TextUtils.isEmpty(name)) {
			//Fall back to the unnamed stop label
			name = MyApplication.instance.getContext().getResources().getString(R.string.unnamed_stop);
		}
		return name;
	}
	
	
	@Override
	public String getNicknameOrNameWithInfo() {
		//return empty if we have no stopIndicator
		StringBuilder infoBuilder = new StringBuilder(getIndicator());
		// The separator goes in only when the formatted indicator is non-empty, giving "indicator
		// - name", or just the name when there is no indicator.
		if(infoBuilder.length() != 0) {
			//then add the ' - '
			infoBuilder.append(" - ");
		}
		infoBuilder.append(getNicknameOrName());
		
		return infoBuilder.toString();
	}
	
	@Override
	public String getDirectionName() {
		return directionName;
	}
	
	
	
	@Override
	public String getIndicator() {
		return TextFormatter.format(stopIndicator);
	}
	
	
	@Override
	public int getDisplayColor(Context context) {
		// Home and user favourites keep the base colour even when the stop has a mode.
		if(isHome() || isUserDefinedFavorite) {
			return super.getDisplayColor(context);
		}
		else {
			if(stopMode != null) {
				return stopMode.getColor(context);
			} else {
				return super.getDisplayColor(context);
			}
		}
	}
	
	

	/*
	 *******************************************************************************************************************
	 * Multiple route services on a single stop record
	 *******************************************************************************************************************
	 */
	public ArrayList<TransitStopRouteHint> getRouteSummaries() { return routeHints != null ? routeHints : new ArrayList<TransitStopRouteHint>(); }
	
	/**
	 * Hints without routeInfo are skipped, and a null lineName is added as null.
	 */
	public ArrayList<String> getRouteNames() { 
		ArrayList<String> services = new ArrayList<String>();
		
		if(routeHints != null) {
			for (TransitStopRouteHint service : routeHints) {
				if(service.routeInfo != null) {
					services.add(service.routeInfo.lineName);
				}
			}
		}
		
		return services;
	}

	@Override
	public String getRouteNamesString() {
		StringBuilder stringBuilder = new StringBuilder();
		if(routeHints != null) {
			for (TransitStopRouteHint service : routeHints) {
				if(service.routeInfo != null) {
					// A space goes between names only, so lines "12" and "X5" give "12 X5".
					if(stringBuilder.length() > 0) {
						stringBuilder.append(" ");
					}
					stringBuilder.append(service.routeInfo.lineName);
				}
			}
		}
		return stringBuilder.toString();
	}
	/**
	 * Does nothing when routeHints is null, so callers must create the list first. IDs are matched
	 * to names by position, and names beyond the last ID get a null ID. The names go into
	 * lineName.
	 */
	public void putRouteSummariesFromCommaSeparatedStrings(String routeIDs, String routeNames) {
		if(routeHints != null) {
			routeHints.clear();
			
			if(!TextUtils.isEmpty(routeIDs) && !TextUtils.isEmpty(routeNames)) {
			
				String[] routeIDsArray = routeIDs != null ? routeIDs.split(",") : null;
				String[] routeNamesArray = routeNames.split(",");
				
				int index = 0;
				// Pairs IDs and names by position. For example, IDs "a,b" with names "1,2,3" give
				// (a,1), (b,2) and (null,3), and extra IDs past the last name are ignored.
				// String.split drops trailing empty entries, so "a,b," splits the same as "a,b".
				for (String name : routeNamesArray) {
			    	String apiServiceId = null;
			    	
    				if(routeIDsArray != null && index < routeIDsArray.length) {
						apiServiceId = routeIDsArray[index];
						// The index only advances while IDs remain; once it reaches the end, every
						// later name gets a null ID.
						index++;
    				}
			    	
					TransitStopRouteHint service = new TransitStopRouteHint();
					service.routeInfo = new TransitRouteInfo();
					service.routeInfo.routeID = apiServiceId;
					service.routeInfo.lineName = name;
					routeHints.add(service);
				}
			}
		}
	}
	
	public String getCommaSeparatedStringFromRouteNames() {
		StringBuilder builder = new StringBuilder(20);
		
		if(routeHints != null) {
	    	for (TransitStopRouteHint service : routeHints) {
	    		// Null hints are skipped here as well. Names are joined with no escaping, so a
	    		// name containing a comma splits into two names when read back.
	    		if(service != null && service.routeInfo != null) {
					if(builder.length() > 0) {
						builder.append(",");
					}
					builder.append(service.routeInfo.lineName);
				}
		    }
	    }
		
		return builder.toString();
	}
	public String getCommaSeparatedStringFromRouteIDs() {
		StringBuilder builder = new StringBuilder(20);
		
		if(routeHints != null) {
	    	for (TransitStopRouteHint service : routeHints) {
	    		if(service.routeInfo != null) {
					if(builder.length() > 0) {
						builder.append(",");
					}
					// A null routeID is written as the text "null".
					builder.append(service.routeInfo.routeID);
				}
		    }
	    }
		
		return builder.toString();
	}
	
	
	
	//Keeps only the first route hint for each line name
	public void trimDuplicateLineNamesFromServices() {
		// Builds a new list and replaces routeHints, so a null list becomes empty and hints
		// without routeInfo are dropped. For example, "12", " 12 " and "X5" keep the first "12"
		// and "X5", because names are compared trimmed and case-insensitively. Hints with a null
		// lineName never match, so all of them are kept.
		ArrayList<TransitStopRouteHint> keptServices = new ArrayList<TransitStopRouteHint>();
		
		if(routeHints != null) {
	    	for (TransitStopRouteHint service : routeHints) {
	    		if(service.routeInfo != null && !servicesListContainsLineName(keptServices, service.routeInfo.lineName)) {
					keptServices.add(service);
	    		}
	    	}
	    }
		routeHints = keptServices;
	}
	
	
	boolean servicesListContainsLineName(ArrayList<TransitStopRouteHint> list, String lineName) {
		for (TransitStopRouteHint service : list) {
			// A null line name never matches.
			if(service.routeInfo != null && service.routeInfo.lineName != null && lineName != null
					&& service.routeInfo.lineName.trim().equalsIgnoreCase(lineName.trim())) {
				return true;
			}
		}
		return false;
	}


	/*
	 *******************************************************************************************************************
	 * Available data - flags
	 *******************************************************************************************************************
	 */

	public int arrivalsProviders;
	
	public boolean doesArrivalsProvidersContain(int wantedFlag) {
		// Every bit of wantedFlag must be set. With 0b0110, asking for 0b0010 gives true and
		// 0b0011 gives false; a wantedFlag of 0 is always true.
		return (arrivalsProviders & wantedFlag) == wantedFlag;
	}
	
	

    

	
	
	/*
	 *******************************************************************************************************************
	 * Overridden equality
	 *******************************************************************************************************************
	 */
	    
	@Override
	public int hashCode() {
		// Matches equals in using only primaryCode, which must be non-null for either method to
		// work.
		return primaryCode.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class must match, so a subclass instance never equals a TransitStop with the
		// same code.
		if (getClass() != obj.getClass())
			return false;
		return primaryCode.equals(((TransitStop) obj).primaryCode);
	}
	
	    
}
