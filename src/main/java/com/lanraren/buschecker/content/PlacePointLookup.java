package com.lanraren.buschecker.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.lanraren.buschecker.content.mapping.PlacePointMapper;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;

public class PlacePointLookup
{
	@SuppressWarnings("unused")
	private static final String logTag = PlacePointLookup.class.getSimpleName();

	/**
	 * Looks up a PlacePoint by its primary code.  Returns null if it cannot be found.
	 * 
	 * @param 	context	Context so that a ContentResolver may be retrieved
	 * @param 	primaryCode	primary code of the PlacePoint we're searching for
	 * @return	A PlacePoint if one with the given code was found, null if not found, or the 
	 * 			parameters were insufficient
	 */
	public static PlacePoint findPlacePoint(Context context, String primaryCode)
	{
		PlacePoint foundPp = null;
		
		// A null context or an empty code returns null without running any query.
		if (null != context && ! TextUtils.isEmpty(primaryCode))
		{
			// Queries through the ResourceStatus2 URI, so the row may carry status_text, timestamp
			// and nickname columns that fillPlacePoint picks up when they are present.
			Uri uritoFind = TransitDataContract.ResourceStatus.getFullUriForResourceCode(primaryCode);
			ContentResolver resolver = context.getContentResolver();
			Cursor datasource = resolver.query(uritoFind, null, null, null, null);
			
			if (null != datasource)
			{
				if (datasource.moveToFirst())
					foundPp = PlacePointMapper.readPlacePoint(datasource, null);
				
				datasource.close();
			}
		}
		
		return foundPp;
	}
	
	public static boolean isTransitStop(Context context, String primaryCode)
	{
		boolean isTransit = false;
		
		if (null != context && ! TextUtils.isEmpty(primaryCode))
		{
			ContentResolver resolver = context.getContentResolver();
			// The code is escaped into a quoted literal because it is concatenated into the
			// selection.
			String where = "transit_stop.primaryCode = " + DatabaseUtils.sqlEscapeString(primaryCode);
			Cursor datasource = resolver.query(
					TransitDataContract.Stop.CONTENT_URI, 
					new String[] { "transit_stop._id" },
					where, null, null);
			
			if (null != datasource)
			{
				// Only exactly one matching row counts as a stop. primaryCode is UNIQUE, so the
				// result is 0 or 1.
				isTransit = (1 == datasource.getCount());
				datasource.close();
			}
		}
		
		return isTransit;
	}
	
}
