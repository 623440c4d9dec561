/*
 * Creates and versions the local SQLite store for stops, favourites, journeys and resource
 * statuses, and keeps it small by deleting stops that nothing needs. onCreate builds all eight
 * tables at version 2, while onUpgrade brings a version 1 store to the same shape by adding
 * resource_status and the hasResourceStatus column. Each writable open turns on foreign keys and
 * then runs autoPurgeIfDue. That method reads the last purge time from shared preferences and
 * calls deleteUnfavouritedStops once ten or more whole days have passed. markPurged writes the
 * time under the same preferences name and key that autoPurgeIfDue reads.
 */
package com.lanraren.buschecker.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;

import java.util.Date;

public class TransitDatabaseHelper extends SQLiteOpenHelper
{
	private static final String logTag = TransitDatabaseHelper.class.getSimpleName();
	/**
	 * Kept only to reach shared preferences in autoPurgeIfDue and markPurged.
	 */
	private Context context;
	
	/**
	 * Shared by onCreate and the 1 to 2 upgrade so both paths build the same table. A row with an
	 * existing _id or primary_code replaces the old one, and timestamp defaults to the insert time
	 * in Unix seconds, which the mapper multiplies by 1000 when it reads it.
	 */
	private final String createResourceStatusSql = "CREATE TABLE resource_status (" +
			"_id INTEGER NOT NULL PRIMARY KEY ON CONFLICT REPLACE, primary_code TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " +
			"status_text TEXT, timestamp INTEGER(4) NOT NULL DEFAULT (strftime('%s','now')));";
	
	public TransitDatabaseHelper(Context context)
	{
		// The framework compares this version 2 with the stored version to choose between onCreate
		// and onUpgrade.
		super(context, "fat_transit.db", null, 2);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDb)
	{
		// These run after transit_stop is created, since each names that table.
		String[] stopIndexStatements = new String[] {
				"CREATE INDEX IDXBusStopsAdditionalCode ON transit_stop(additionalCode ASC);",
				"CREATE INDEX IDXBusStopsLatitude ON transit_stop(latitude ASC);",
				"CREATE INDEX IDXBusStopsLongitude ON transit_stop(longitude ASC);"
		};
		
		// Transit Stop
		sqliteDb.execSQL("CREATE TABLE transit_stop (_id INTEGER NOT NULL PRIMARY KEY, primaryCode TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, discriminator TEXT, name TEXT, localityName TEXT, latitude NUMERIC, longitude NUMERIC, bearing NUMERIC, placePointType NUMERIC, stopMode NUMERIC, additionalCode TEXT, arrivalsProviders NUMERIC, routeIDs TEXT, routeNames TEXT, stopIndicator TEXT, towards TEXT, isClosed BOOLEAN, hideFromGeoSearch BOOLEAN, userDefFave BOOLEAN, servicesAsJSON TEXT, smsCode TEXT, hasResourceStatus BOOLEAN);");
		for (String statement : stopIndexStatements) { sqliteDb.execSQL(statement); }
		
		// Favourite
		sqliteDb.execSQL("CREATE TABLE favourite (_id INTEGER NOT NULL PRIMARY KEY ON CONFLICT REPLACE, nickname TEXT, primary_code TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, display_order  INTEGER(4) NOT NULL,   FOREIGN KEY (primary_code) REFERENCES transit_stop (primaryCode) );");
		
		// JourneyLeg
		sqliteDb.execSQL("CREATE TABLE journey_leg (_id INTEGER NOT NULL PRIMARY KEY, line_colour NUMERIC, line_name TEXT, headsign TEXT, stopcall_times_ok BOOLEAN, vehicle_type NUMERIC, polyline TEXT, distance NUMERIC, duration NUMERIC, summary_html TEXT, arrive_at INTEGER(4), depart_at INTEGER(4), journey_id INTEGER NOT NULL, reference_stop_id INTEGER, destination_id INTEGER NOT NULL, origin_id INTEGER NOT NULL,  FOREIGN KEY (journey_id) REFERENCES journey (_id),  FOREIGN KEY (reference_stop_id) REFERENCES transit_stop (_id),  FOREIGN KEY (destination_id) REFERENCES transit_stop (_id),  FOREIGN KEY (origin_id) REFERENCES transit_stop (_id)); ");
		
		// TransitStopScheduledCall
		sqliteDb.execSQL("CREATE TABLE transit_stop_scheduled_call (_id INTEGER NOT NULL PRIMARY KEY,arrive_at INTEGER(4), depart_at INTEGER(4), leg_id INTEGER NOT NULL, stop_id INTEGER NOT NULL,  FOREIGN KEY (leg_id) REFERENCES journey_leg (_id),  FOREIGN KEY (stop_id) REFERENCES transit_stop (_id)); ");
		
		// DirectionsResponse
		sqliteDb.execSQL("CREATE TABLE directions_response (_id INTEGER PRIMARY KEY,status TEXT, source_name TEXT, warnings_html TEXT, attributes_html TEXT );");
		
		// Journey
		sqliteDb.execSQL("CREATE TABLE journey (_id INTEGER PRIMARY KEY,depart_at INTEGER(4), arrive_at INTEGER(4), summary_html TEXT, duration NUMERIC, directions_response_id INTEGER NOT NULL, origin_id INTEGER NOT NULL, destination_id INTEGER NOT NULL,  FOREIGN KEY (directions_response_id) REFERENCES directions_response (_id),  FOREIGN KEY (origin_id) REFERENCES transit_stop (_id),  FOREIGN KEY (destination_id) REFERENCES transit_stop (_id)); ");
		
		// DirectionsRequest
		sqliteDb.execSQL("CREATE TABLE directions_request (_id INTEGER NOT NULL PRIMARY KEY ON CONFLICT REPLACE, time INTEGER(4) NOT NULL, arrive_by INTEGER(1), options TEXT, origin TEXT, destination TEXT );");
		
		// ResourceStatus
		sqliteDb.execSQL(createResourceStatusSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDb, int oldVersion, int newVersion)
	{
		// Only the exact step from 1 to 2 runs any statements; any other version pair leaves the
		// schema as it is.
		if (1 == oldVersion && 2 == newVersion)
		{
			// Create the new resource_status table
			sqliteDb.execSQL(createResourceStatusSql);
			
			// Add a Has Resource Status flag to the stop table
			sqliteDb.execSQL("ALTER TABLE transit_stop ADD COLUMN hasResourceStatus BOOLEAN;");
			
			// Remove any stops that are not favourites
			deleteUnfavouritedStops(sqliteDb);
		}
	}
	
	@Override
	public void onOpen(SQLiteDatabase sqliteDb)
	{
		super.onOpen(sqliteDb);
		
		// Turn on referential integrity
		if (!sqliteDb.isReadOnly())
		{
			sqliteDb.execSQL("PRAGMA foreign_keys=ON;");
			
			// Now that we are opening a writable DB, consider whether to Auto-Purge the DB of old records
			autoPurgeIfDue(sqliteDb);
		}
	}
	
	private void autoPurgeIfDue(SQLiteDatabase sqliteDb)
	{
		if (DebugFlags.enabled) { Log.i(logTag, "Checking whether to Auto Purge DB"); }
		SharedPreferences prefs = context.getSharedPreferences("fat_transit_purge", Context.MODE_PRIVATE);
		// -1 is the default when no purge time has ever been stored, which selects the first-open
		// branch.
		long prevPurgeLog = prefs.getLong("fat_transit_purge", -1);
		boolean isTimeToPurge = false;
		
		if (-1 == prevPurgeLog)
		{
			if (DebugFlags.enabled) { Log.i(logTag, "Never purged DB; setting initial marker."); }
			// The first open only records the time and deletes nothing, so the first real purge
			// comes ten days later.
			markPurged();
		}
		else
		{
			Date prevPurgeDateTime = new Date(prevPurgeLog);
			Date now = new Date();
			long millisecondsInADay = 1000 * 60 * 60 * 24;
			// Integer division counts whole days only: with 86,400,000 ms per day, a gap of 9.9
			// days gives 9 and no purge, while 10.0 days gives 10 and a purge. If the clock moves
			// backwards the result is negative and no purge runs.
			long daysDelta = (now.getTime() - prevPurgeDateTime.getTime()) / millisecondsInADay;
			
			if (DebugFlags.enabled) { Log.i(logTag, String.format("Last purged DB %d days ago", daysDelta)); }
			isTimeToPurge = (daysDelta >= 10);
			
			if (isTimeToPurge)
			{
				if (DebugFlags.enabled) { Log.i(logTag, "Purging database."); }
				deleteUnfavouritedStops(sqliteDb);
				if (DebugFlags.enabled) { Log.i(logTag, "Purged database."); }
				// Runs only after deleteUnfavouritedStops returns. If it throws, the stored time
				// stays old, and the purge is tried again on the next writable open.
				markPurged();
			}
			else
			{
				if (DebugFlags.enabled) { Log.i(logTag, "No need to purge."); }
			}
		}		
	}
	
	/**
	 * Deletes every transit_stop row whose primaryCode is not a favourite and that no stored journey,
	 * leg or call refers to, inside one transaction, and returns the number of rows deleted.
	 */
	public int deleteUnfavouritedStops(SQLiteDatabase sqliteDb)
	{
		int numDeleted = 0;
		// The delete is committed only if setTransactionSuccessful is reached. An exception while
		// reading favourites or deleting rolls it back in finally and propagates to the caller.
		sqliteDb.beginTransaction();
		try
		{
			StringBuilder primaryCodes = new StringBuilder();
			Cursor faveStopCodes = sqliteDb.query(
					"favourite", 
					new String[] { "favourite.primary_code" },
					null, null, null, null, null);
			if (null != faveStopCodes)
			{
				if (faveStopCodes.moveToFirst())
				{
					do
					{
						if (0 != primaryCodes.length()) { primaryCodes.append(","); }
						// Each code is quoted and escaped by sqlEscapeString and joined with
						// commas, so codes A and B give 'A','B'.
						primaryCodes.append(DatabaseUtils.sqlEscapeString(faveStopCodes.getString(0)));
					}
					while (faveStopCodes.moveToNext());
				}
				
				faveStopCodes.close();
			}
			
			// Delete any stops that are not favourited, where the StopPrimaryCode does not appear in the list of Favourites
			if (primaryCodes.length() > 0)
			{
				// The NOT IN wrapper is added only when at least one favourite code was read.
				primaryCodes.insert(0, "transit_stop.primaryCode NOT IN (");
				primaryCodes.append(")");
			}
			// Stops that stored journeys, legs or calls refer to stay, as foreign keys are on. With
			// no favourites only this clause is left, so every other stop row is deleted.
			if (primaryCodes.length() > 0) { primaryCodes.append(" AND "); }
			primaryCodes.append("transit_stop._id NOT IN (SELECT origin_id FROM journey UNION SELECT destination_id FROM journey" +
					" UNION SELECT origin_id FROM journey_leg UNION SELECT destination_id FROM journey_leg" +
					" UNION SELECT reference_stop_id FROM journey_leg WHERE reference_stop_id IS NOT NULL" +
					" UNION SELECT stop_id FROM transit_stop_scheduled_call)");
			String where = primaryCodes.toString();
			// A null argument array is passed because every value is already inlined into the
			// where text. The count of deleted rows becomes the return value.
			numDeleted = sqliteDb.delete("transit_stop", where, null);
			sqliteDb.setTransactionSuccessful();
		}
		finally
		{
			sqliteDb.endTransaction();
		}
		
		if (DebugFlags.enabled) { Log.i(logTag, "Deleted " + numDeleted + " TransitStops from the local database"); }
		
		return numDeleted;
	}
	
	private void markPurged()
	{
		SharedPreferences prefs = context.getSharedPreferences("fat_transit_purge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("fat_transit_purge", new Date().getTime());
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background, so autoPurgeIfDue sees the new time on its next call.
		editor.apply();
	}

}
