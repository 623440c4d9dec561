/*
 * Converts PlacePoint and TransitStop objects to ContentValues for the transit_stop table and
 * reads such rows back from a Cursor. A discriminator column tells the two apart. Writing sets it
 * to PP or TS, and reading builds the matching object, fills the stop-only fields first and then
 * the shared ones. Column positions are looked up once per Cursor in ColumnIndexes and passed to
 * every read, so readAll resolves them a single time for all rows, while readPlacePoint resolves
 * them itself when given null. Route hints are stored as JSON text through Gson, and the two enums
 * as their int values.
 */
package com.lanraren.buschecker.content.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import com.lanraren.android.common.util.TextFormatter;

import com.lanraren.android.common.util.TypeUtils;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.PlacePointTypes;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.TransitStopRouteHint;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlacePointMapper
{
	public static ContentValues[] toContentValuesArray(List<PlacePoint> placePoints)
	{
		ContentValues[] values = null;
		// A null list gives an empty array rather than null. A null element still takes a slot and
		// gets an empty ContentValues from toContentValues.
		if (null == placePoints)
		{
			values = new ContentValues[0];
		}
		else
		{
			values = new ContentValues[placePoints.size()];
			
			// Call toContentValues on each one...
			int idx = 0;
			for(PlacePoint pp : placePoints)
			{
				values[idx++] = toContentValues(pp);
			}
		}
		return values;
	}
	
	public static List<PlacePoint> readAll(Cursor datasource)
	{
		List<PlacePoint> readPoints = null;
		
		// Moves to the first row whatever the cursor's position. It leaves the cursor open and
		// past its last row, so the caller must close it.
		if (null != datasource && datasource.moveToFirst())
		{
			readPoints = new ArrayList<PlacePoint>(datasource.getCount());
			ColumnIndexes indexes = new PlacePointMapper.ColumnIndexes(datasource);
			
			do
			{
				// A row whose discriminator is neither PP nor TS yields null, and that null is
				// added to the list as it is.
				PlacePoint currentPp = readPlacePoint(datasource, indexes);
				readPoints.add(currentPp);
			}
			while(datasource.moveToNext());
		}
		
		// The result is never null: a null cursor or one with no rows gives an empty list.
		return (null == readPoints ? new ArrayList<PlacePoint>(0) : readPoints);
	}
	
	public static ContentValues toContentValues(PlacePoint placePoint)
	{
		ContentValues values = new ContentValues();
		
		// A null placePoint returns empty values. Fields skipped below when empty or null are
		// absent from the values, so an insert gives those columns whatever the table provides.
		if (placePoint != null)
		{
			// Start with the common fields between PlacePoint and TransitStop
			values.put("primaryCode", placePoint.primaryCode);
			values.put("name", placePoint.name);
			values.put("longitude", placePoint.lng);
			values.put("latitude", placePoint.lat);
			
			if (! TextUtils.isEmpty(placePoint.localityName))
				values.put("localityName", placePoint.localityName);
			if (null != placePoint.placePointType)
				values.put("placePointType", placePoint.placePointType.getValue());
			
			// Booleans are stored as 1 or 0, and the fill methods read them back as getInt != 0.
			values.put("userDefFave", (placePoint.isUserDefinedFavorite ? 1 : 0));
			values.put("hasResourceStatus", (placePoint.hasResourceStatus ? 1 : 0));
			
			// Now the Transit Stop specific fields
			TransitStop castStop = TypeUtils.castOrNull(placePoint, TransitStop.class);
			// The discriminator written in each branch is what readPlacePoint switches on, so it
			// must stay PP or TS for the row to read back.
			if (null == castStop)
			{
				// Just a PlacePoint
				values.put("discriminator", "PP");
			}
			else
			{
				// A Transit Stop
				values.put("discriminator", "TS");
				values.put("additionalCode", castStop.additionalCode);
				values.put("bearing", castStop.getBearing());
				values.put("stopIndicator", castStop.stopIndicator);
				values.put("towards", castStop.directionName);
				values.put("isClosed", (castStop.isClosed ? 1 : 0));
				values.put("arrivalsProviders", castStop.arrivalsProviders);
				values.put("hideFromGeoSearch", (castStop.hideFromGeoSearch ? 1 : 0));
				values.put("smsCode", castStop.smsCode);
				
				String commaSeparatedRoutes = castStop.getCommaSeparatedStringFromRouteNames();
				if (!TextUtils.isEmpty(commaSeparatedRoutes))
					values.put("routeNames", commaSeparatedRoutes);
				
				commaSeparatedRoutes = castStop.getCommaSeparatedStringFromRouteIDs();
				if (! TextUtils.isEmpty(commaSeparatedRoutes))
					values.put("routeIDs", commaSeparatedRoutes);
				
				if (null != castStop.routeHints)
				{
					Gson gson = new Gson();
					// Serialised as a JSON array that parseRouteHints turns back into
					// TransitStopRouteHint objects.
					values.put("servicesAsJSON", gson.toJson(castStop.routeHints));
				}
				
				if (null != castStop.getStopMode())
					values.put("stopMode", castStop.getStopMode().getValue());
			}
			
		}
		
		return values;
	}
	
	/**
	 * Reads the cursor's current row without moving it. A null cursor, or a discriminator other
	 * than PP or TS, returns null. Passing null indexes costs one column lookup per column on
	 * every call, so loops should build one ColumnIndexes and reuse it.
	 */
	public static PlacePoint readPlacePoint(Cursor datasource, ColumnIndexes indexes)
	{
		PlacePoint placePoint = null;
		
		if (null != datasource)
		{
			if (null == indexes)
				indexes = new PlacePointMapper.ColumnIndexes(datasource);
			
			String discriminator = datasource.getString(indexes.discriminatorIndex);
			
			if ("PP".equals(discriminator))
			{
				placePoint = new PlacePoint();
			}
			else if ("TS".equals(discriminator))
			{
				placePoint = new TransitStop();
				// Stop-only fields are filled first, then fillPlacePoint sets the shared fields on
				// the same object.
				fillTransitStop(datasource, indexes, (TransitStop)placePoint);
			}
			
			if (null != placePoint)
			{
				fillPlacePoint(datasource, indexes, placePoint);
			}

		}
		
		return placePoint;
	}
	
	public static PlacePointTypes readPlacePointType(Cursor datasource, ColumnIndexes indexes)
	{
		// isNull is checked first so that a NULL column gives a null enum rather than whatever
		// fromValue makes of getInt's result.
		return (datasource.isNull(indexes.placePointTypeIndex) ? null : 
			PlacePointTypes.fromValue(datasource.getInt(indexes.placePointTypeIndex)));
	}
	
	public static VehicleTypes readStopMode(Cursor datasource, ColumnIndexes indexes)
	{
		return (datasource.isNull(indexes.stopModeIndex) ? null : 
			VehicleTypes.fromValue(datasource.getInt(indexes.stopModeIndex)));
	}
	
	private static void fillPlacePoint(Cursor datasource, ColumnIndexes indexes, PlacePoint placePoint)
	{
		placePoint.primaryCode = datasource.getString(indexes.primaryCodeIndex);
		placePoint.name = datasource.getString(indexes.nameIndex);
		placePoint.lat = datasource.getDouble(indexes.latitudeIndex);
		placePoint.lng = datasource.getDouble(indexes.longitudeIndex);
		placePoint.localityName = TextFormatter.format(datasource.getString(indexes.localityNameIndex));
		// map int to its Enum equivalent
		placePoint.placePointType = readPlacePointType(datasource, indexes);
		placePoint.isUserDefinedFavorite = (datasource.getInt(indexes.userDefFaveIndex) != 0);
		placePoint.hasResourceStatus = (datasource.getInt(indexes.hasResourceStatusIndex) != 0);

		// These three columns exist only when the query joins them in, so -1 leaves the field
		// unset instead of reading a missing column.
		if(-1 != indexes.nicknameIndex) 		{ placePoint.nickname = datasource.getString(indexes.nicknameIndex); }
		if(-1 != indexes.statusTextIndex)      { placePoint.resourceStatus = datasource.getString(indexes.statusTextIndex); }
		// The stored value is in Unix seconds and Date needs milliseconds, so 60 seconds becomes
		// 60,000 ms.
		if(-1 != indexes.timestampIndex)    { placePoint.resourceStatusTimestamp = new Date(datasource.getLong(indexes.timestampIndex) * 1000); }
	}
	
	private static void fillTransitStop(Cursor datasource, ColumnIndexes indexes, TransitStop transitStop)
	{
		transitStop.additionalCode = datasource.getString(indexes.additionalCodeIndex);
		transitStop.setBearing(datasource.getInt(indexes.bearingIndex));
		transitStop.stopIndicator = datasource.getString(indexes.stopIndicatorIndex);
		transitStop.directionName = datasource.getString(indexes.towardsIndex);
		transitStop.isClosed = (datasource.getInt(indexes.isClosedIndex) != 0);
		transitStop.arrivalsProviders = datasource.getInt(indexes.arrivalsProvidersIndex);
		transitStop.hideFromGeoSearch = (datasource.getInt(indexes.hideFromGeoSearchIndex) != 0);
		transitStop.smsCode = datasource.getString(indexes.smsCodeIndex);
		
		// Route summaries - convert from delimited strings back to route summaries
		transitStop.putRouteSummariesFromCommaSeparatedStrings(datasource.getString(indexes.routeIdsIndex), datasource.getString(indexes.routeNamesIndex));
		// Route Hints - stored and retrieved as JSON
		transitStop.routeHints = parseRouteHints(datasource.getString(indexes.servicesAsJsonIndex));
		
		// And now the enum value...map back to Enum from int.
		transitStop.setStopMode(readStopMode(datasource, indexes));
	}
	
	public static ArrayList<TransitStopRouteHint> parseRouteHints(String serialisedJsonValue)
	{
		ArrayList<TransitStopRouteHint> hints = null;
		
		// Null or empty text gives an empty list rather than null, so callers can iterate over the
		// result without checking it.
		if (TextUtils.isEmpty(serialisedJsonValue))
		{
			hints = new ArrayList<TransitStopRouteHint>();	// stop has no routes
		}
		else
		{
			// De-serialise
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// TransitStopRouteHint objects. Malformed text makes fromJson throw.
			Type dataType = new TypeToken<ArrayList<TransitStopRouteHint>>() { }.getType();
			hints = gson.fromJson(serialisedJsonValue, dataType);
		}
		
		return hints;
	}
	
	public static ColumnIndexes createColumnIndexes(Cursor cursor)
	{
		return new ColumnIndexes(cursor);
	}
	
	public static boolean isTransitStopRow(Cursor datasource, ColumnIndexes indexes)
	{
		// Uses the same TS test as readPlacePoint, on the cursor's current row only.
		String discrim = datasource.getString(indexes.discriminatorIndex);
		return "TS".equals(discrim);
	}
	
	/**
	 * Class to group the column index values together so we don't have to get them every time we
	 * read a value from the Cursor we are mapping from i.e. they are cached.
	 *
	 */
	
	public static class ColumnIndexes
	{
		final public int discriminatorIndex;
		final public int primaryCodeIndex;
		final public int additionalCodeIndex;
		final public int nameIndex;
		final public int longitudeIndex;
		final public int latitudeIndex;
		final public int localityNameIndex;
		final public int routeNamesIndex;
		final public int routeIdsIndex;
		final public int stopIndicatorIndex;
		final public int towardsIndex;
		final public int isClosedIndex;
		final public int hideFromGeoSearchIndex;
		final public int arrivalsProvidersIndex;
		final public int servicesAsJsonIndex;
		final public int smsCodeIndex;
		final public int bearingIndex;
		final public int placePointTypeIndex;
		final public int stopModeIndex;
		final public int userDefFaveIndex;
		final public int hasResourceStatusIndex;
		final public int nicknameIndex;
		final public int statusTextIndex;
		final public int timestampIndex;
		
		/**
		 * Each index depends on the cursor's projection, so an instance must be used only with
		 * cursors whose columns sit at the same positions. Of these fields, only the last three
		 * are checked for -1 before use.
		 */
		public ColumnIndexes(Cursor cursor)
		{
			discriminatorIndex = cursor.getColumnIndex("discriminator");
			primaryCodeIndex = cursor.getColumnIndex("primaryCode");
			additionalCodeIndex = cursor.getColumnIndex("additionalCode");
			nameIndex = cursor.getColumnIndex("name");
			longitudeIndex = cursor.getColumnIndex("longitude");
			latitudeIndex = cursor.getColumnIndex("latitude");
			localityNameIndex = cursor.getColumnIndex("localityName");
			routeNamesIndex = cursor.getColumnIndex("routeNames");
			routeIdsIndex = cursor.getColumnIndex("routeIDs");
			stopIndicatorIndex = cursor.getColumnIndex("stopIndicator");
			towardsIndex = cursor.getColumnIndex("towards");
			isClosedIndex = cursor.getColumnIndex("isClosed");
			hideFromGeoSearchIndex = cursor.getColumnIndex("hideFromGeoSearch");
			arrivalsProvidersIndex = cursor.getColumnIndex("arrivalsProviders");
			servicesAsJsonIndex = cursor.getColumnIndex("servicesAsJSON");
			smsCodeIndex = cursor.getColumnIndex("smsCode");
			bearingIndex = cursor.getColumnIndex("bearing");
			placePointTypeIndex = cursor.getColumnIndex("placePointType");
			stopModeIndex = cursor.getColumnIndex("stopMode");
			userDefFaveIndex = cursor.getColumnIndex("userDefFave");
			hasResourceStatusIndex = cursor.getColumnIndex("hasResourceStatus");
			// note: the following will be -1 if the columns are not found
			nicknameIndex = cursor.getColumnIndex("nickname");
			statusTextIndex = cursor.getColumnIndex("status_text");
			timestampIndex = cursor.getColumnIndex("timestamp");
		}
	}
	
}
