package com.lanraren.buschecker.content.mapping;

import android.content.ContentValues;
import android.util.Log;

import com.lanraren.buschecker.datamodel.v2.ResourceStatus;

import java.util.Date;

public class ResourceStatusMapper
{
	private static final String logTag = ResourceStatusMapper.class.getSimpleName();
	
	
	/**
	 * True only for a non-null timestamp newer than 60 seconds before now. For example, a
	 * timestamp 59 s old is recent and one 61 s old is not.
	 */
	public static boolean isRecent(Date aTimestamp)
	{
		boolean isRecent = false;
		
		if (aTimestamp != null)
		{
			long now = new Date().getTime();
			long checkTime = now - 60000;	// so let's see if it is less than a minute old.
			// Unlike the rest of the file, this logs on every call without checking
			// DebugFlags.enabled.
			Log.i(logTag, "Comparing with time: " + checkTime);
			isRecent = (aTimestamp.getTime() > checkTime);
		}
		
		return isRecent;
	}
	
	/**
	 * A null status gives empty ContentValues. The table's own defaults fill _id and timestamp.
	 */
	public static ContentValues toContentValues(ResourceStatus status)
	{
		ContentValues values = new ContentValues();
		
		if (null != status)
		{
			values.put("primary_code", status.primaryCode);
			values.put("status_text", status.statusText);
		}
		
		return values;
	}
}
