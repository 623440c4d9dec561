/*
 * Exposes the app's transit SQLite tables (stops, favourites, directions requests and responses,
 * journeys, legs, scheduled calls and resource status) through content URIs. Every public method
 * runs the URI through one shared UriMatcher. The integer code it returns picks a table or a join.
 * Any code a method does not handle makes it throw UnsupportedOperationException. Reads register
 * the request URI on the returned cursor, and writes call notifyChange on that URI, so open
 * cursors refresh after a write. Writes to favourite also notify the favourite_stop URI, because
 * its joined rows depend on that table. The database helper is created in onCreate, which the
 * platform runs before the other methods.
 */
package com.lanraren.buschecker.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Date;

public class TransitDataContentProvider extends ContentProvider {

    private static final String TAG = TransitDataContentProvider.class.getSimpleName();
    /**
     * Built once when the class loads and shared read-only by every provider method.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();
    /**
     * Joins each favourite to its stop by primary code, so only favourited stops appear. Used by
     * queryFavourites for the favourite_stop URIs.
     */
    private static final SQLiteQueryBuilder STOP_FAVOURITE_JOIN_BUILDER = new SQLiteQueryBuilder();
    /**
     * Keeps every stop and attaches favourite columns where a favourite with the same primary code
     * exists, and nulls otherwise. Used for the stop URIs and assigned in the static block below.
     */
    private static final SQLiteQueryBuilder STOP_FAVOURITE_LEFT_JOIN_BUILDER;
    private TransitDatabaseHelper databaseHelper;

    /**
     * Maps each URI pattern to a code. The hundreds digit picks the table, from 1xx for stop up to
     * 9xx for resource status. A code ending in 00 is the whole table and one ending in 01 is a
     * single row by trailing numeric id. 402 and 602 take a parent id as their last segment. '#'
     * accepts only digits and '*' accepts any one segment.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = TransitDataContract.AUTHORITY;
        matcher.addURI(authority, "stop", 100);
        matcher.addURI(authority, "stop/#", 101);

        matcher.addURI(authority, "favourite", 700);
        matcher.addURI(authority, "favourite/#", 701);
        matcher.addURI(authority, "favourite_stop", 800);
        matcher.addURI(authority, "favourite_stop/#", 801);

        matcher.addURI(authority, "directions_request", 200);
        matcher.addURI(authority, "directions_request/#", 201);
        matcher.addURI(authority, "directions_response", 300);
        matcher.addURI(authority, "directions_response/#", 301);
        matcher.addURI(authority, "journey", 400);
        matcher.addURI(authority, "journey/#", 401);
        // Example: journey/response/7 matches here, and query reads the 7 as a
        // directions_response_id. The middle segment is never read.
        matcher.addURI(authority, "journey/*/#", 402);
        matcher.addURI(authority, "leg", 500);
        matcher.addURI(authority, "leg/#", 501);
        matcher.addURI(authority, "call", 600);
        matcher.addURI(authority, "call/#", 601);
        // Example: call/any/12 selects the calls whose leg_id is 12.
        matcher.addURI(authority, "call/*/#", 602);
        matcher.addURI(authority, "resource_status", 900);
        // An all-digit resource code can match the '#' patterns and any other code matches the '*'
        // ones. Query and getType treat 901 like 903 and 902 like 904, so which pattern wins makes
        // no difference.
        matcher.addURI(authority, "resource_status/#/", 901);
        matcher.addURI(authority, "resource_status/#/full", 902);
        matcher.addURI(authority, "resource_status/*/", 903);
        matcher.addURI(authority, "resource_status/*/full", 904);
        return matcher;
    }

    static {
        // Both table expressions link transit_stop.primaryCode to favourite.primary_code; the two
        // tables spell the column differently.
        STOP_FAVOURITE_JOIN_BUILDER.setTables("favourite INNER JOIN transit_stop ON " +
                "favourite.primary_code = transit_stop.primaryCode");
        STOP_FAVOURITE_LEFT_JOIN_BUILDER = new SQLiteQueryBuilder();
        STOP_FAVOURITE_LEFT_JOIN_BUILDER.setTables(
                "transit_stop LEFT JOIN favourite ON " +
                        "transit_stop.primaryCode = favourite.primary_code");
    }

    /**
     * Only builds the helper. No database is opened here; each method asks the helper for one when
     * it runs. Returning true reports a successful start.
     */
    @Override
    public boolean onCreate() {
        databaseHelper = new TransitDatabaseHelper(getContext());
        return true;
    }

    /**
     * List URIs pass the caller's selection, arguments and sort order through. Id-based URIs (the
     * x01 codes, 402 and 602) replace the selection with a filter built from the last segment and
     * drop the caller's selection and arguments. The exception is 801, which ANDs the two.
     * Resource-code URIs add their code filter on top of the caller's selection.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        switch (URI_MATCHER.match(uri)) {
            case 100: {
                // Because this is a left join, stops without a favourite still come back, with
                // null favourite columns.
                cursor = STOP_FAVOURITE_LEFT_JOIN_BUILDER.query(databaseHelper.getReadableDatabase(),
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 101: {
                // parseId reads the last segment as a long, so the SQL gets a plain number:
                // stop/42 gives transit_stop._id = 42. The table prefix is needed because the
                // joined favourite table has its own _id column.
                long id = ContentUris.parseId(uri);
                cursor = STOP_FAVOURITE_LEFT_JOIN_BUILDER.query(databaseHelper.getReadableDatabase(),
                        projection,
                        "transit_stop._id = " + id,
                        null,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 200: {
                cursor = databaseHelper.getReadableDatabase().query("directions_request",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 201: {
                long requestId = ContentUris.parseId(uri);
                cursor = databaseHelper.getReadableDatabase().query("directions_request",
                        projection,
                        "directions_request._id = " + requestId,
                        null,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 300: {
                cursor = databaseHelper.getReadableDatabase().query("directions_response",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 301: {
                long responseId = ContentUris.parseId(uri);
                cursor = databaseHelper.getReadableDatabase().query("directions_response",
                        projection,
                        "directions_response._id = " + responseId,
                        null,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 400: {
                cursor = databaseHelper.getReadableDatabase().query("journey",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 401: {
                long id = ContentUris.parseId(uri);
                cursor = databaseHelper.getReadableDatabase().query("journey",
                        projection,
                        "_id = " + id,
                        null,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 402: {
                // The last segment is a directions response id, not a journey id, so this returns
                // every journey of that response.
                long directionsResponseId = ContentUris.parseId(uri);
                cursor = databaseHelper.getReadableDatabase().query("journey",
                        projection,
                        "directions_response_id = " + directionsResponseId,
                        null,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 500: {
                cursor = databaseHelper.getReadableDatabase().query("journey_leg",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 501: {
                long id = ContentUris.parseId(uri);
                cursor = databaseHelper.getReadableDatabase().query("journey_leg",
                        projection,
                        "_id = " + id,
                        null,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 600: {
                cursor = databaseHelper.getReadableDatabase().query("transit_stop_scheduled_call",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 601: {
                long id = ContentUris.parseId(uri);
                cursor = databaseHelper.getReadableDatabase().query("transit_stop_scheduled_call",
                        projection,
                        "_id = " + id,
                        null,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 602: {
                // Unlike the other id branches, this binds the id as an argument; the rows
                // selected are the same either way.
                long legId = ContentUris.parseId(uri);
                cursor = databaseHelper.getReadableDatabase().query("transit_stop_scheduled_call",
                        projection,
                        "leg_id = ?",
                        new String[]{String.valueOf(legId)},
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 700: {
                cursor = databaseHelper.getReadableDatabase().query("favourite",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 701: {
                long id = ContentUris.parseId(uri);
                cursor = databaseHelper.getReadableDatabase().query("favourite",
                        projection,
                        "favourite._id = " + id,
                        null,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 800: {
                // No fixed filter, so this returns all favourited stops, narrowed by the caller's
                // selection if one is given.
                cursor = queryFavourites(projection, null, selection, selectionArgs, sortOrder);
                break;
            }
            case 801: {
                // Filters on the favourite's id, not the stop's, and keeps the caller's selection
                // as well.
                long id = ContentUris.parseId(uri);
                cursor = queryFavourites(projection, "favourite._id = " + id, selection,
                        selectionArgs, sortOrder);
                break;
            }
            case 900: {
                cursor = databaseHelper.getReadableDatabase().query("resource_status",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }
            case 901:
            case 903: {
                // Segment 1 of the path is the code: resource_status/ABC gives ABC.
                String resourceCode = TransitDataContract.ResourceStatus.getResourceCodeFromUri(uri);
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("resource_status");
                // sqlEscapeString wraps the code in quotes and doubles any single quote, so O'K
                // becomes 'O''K'. SQLiteQueryBuilder ANDs this appended clause with the caller's
                // selection.
                builder.appendWhere("primary_code = " + DatabaseUtils.sqlEscapeString(resourceCode));
                cursor = builder.query(databaseHelper.getReadableDatabase(), projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case 902:
            case 904: {
                String resourceCode = TransitDataContract.ResourceStatus.getResourceCodeFromUri(uri);
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                // The query starts from transit_stop, so a row exists only if a stop has this
                // code. Its favourite and status columns are null when those rows are missing. A
                // status row with no matching stop yields an empty cursor.
                builder.setTables("("
                        + "transit_stop LEFT JOIN favourite ON transit_stop.primaryCode = favourite.primary_code)  "
                        + "LEFT JOIN resource_status ON transit_stop.primaryCode = resource_status.primary_code");
                builder.appendWhere("transit_stop.primaryCode = " + DatabaseUtils.sqlEscapeString(resourceCode));
                cursor = builder.query(databaseHelper.getReadableDatabase(), projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unsupported uri: " + uri);
            }
        }
        // Registering the request URI lets later notifyChange calls on it reach this cursor's
        // observers.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Builds the WHERE clause from an optional fixed base and the caller's selection, joined by
     * AND. The arguments bind only to '?' placeholders, so base must hold none. Example: base
     * favourite._id = 5 with selection display_order > ? gives favourite._id = 5 AND display_order
     * > ?. When both are empty the string is empty, SQLiteQueryBuilder emits no WHERE, and every
     * favourited stop is returned.
     */
    private Cursor queryFavourites(String[] projection,
                                   String base,
                                   String selection,
                                   String[] selectionArgs,
                                   String sortOrder) {
        StringBuilder where = new StringBuilder();
        if (!TextUtils.isEmpty(base)) {
            where.append(base);
        }
        if (!TextUtils.isEmpty(selection)) {
            if (where.length() != 0) where.append(" AND ");
            where.append(selection);
        }
        return STOP_FAVOURITE_JOIN_BUILDER.query(
                databaseHelper.getReadableDatabase(),
                projection,
                where.toString(),
                selectionArgs,
                null,
                null,
                sortOrder);
    }

    /**
     * Handles only the clear_stops method. It deletes stops with no favourite through the helper
     * and notifies the stop URI when at least one row was removed. Any other method name does
     * nothing. arg and extras are never read, and the result is always null.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("clear_stops".equals(method)) {
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            if (databaseHelper.deleteUnfavouritedStops(database) > 0) {
                getContext().getContentResolver().notifyChange(TransitDataContract.Stop.CONTENT_URI, null);
            }
        }
        return null;
    }

    /**
     * Inserts only through list URIs; item URIs throw. A failed insert (row id below zero) throws
     * SQLException rather than returning null. On success, the URI passed in is notified after the
     * switch.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Uri itemUri;
        switch (URI_MATCHER.match(uri)) {
            case 100: {
                long id = db.insert("transit_stop", null, contentValues);
                if (id < 0) {
                    throw new SQLException("Failed to insert row into transit_stop");
                }
                itemUri = TransitDataContract.Stop.getUriForId(id);
                break;
            }
            case 200: {
                long id = db.insert("directions_request", null, contentValues);
                if (id < 0) {
                    throw new SQLException("Failed to insert row into directions_request");
                }
                itemUri = TransitDataContract.DirectionsRequest.getUriForId(id);
                break;
            }
            case 300: {
                long id = db.insert("directions_response", null, contentValues);
                if (id < 0) {
                    throw new SQLException("Failed to insert row into directions_response");
                }
                itemUri = TransitDataContract.DirectionsResponse.getUriForId(id);
                break;
            }
            case 400: {
                long id = db.insert("journey", null, contentValues);
                if (id < 0) {
                    throw new SQLException("Failed to insert row into journey");
                }
                itemUri = TransitDataContract.Journey.getUriForId(id);
                break;
            }
            case 500: {
                long id = db.insert("journey_leg", null, contentValues);
                if (id < 0) {
                    throw new SQLException("Failed to insert row into journey_leg");
                }
                itemUri = TransitDataContract.JourneyLeg.getUriForId(id);
                break;
            }
            case 600: {
                long id = db.insert("transit_stop_scheduled_call", null, contentValues);
                if (id < 0) {
                    throw new SQLException("Failed to insert row into transit_stop_scheduled_call");
                }
                itemUri = TransitDataContract.ScheduledCall.getUriForId(id);
                break;
            }
            case 700: {
                // Defaults display_order to the current time in milliseconds, so later favourites
                // get larger values. A value supplied by the caller is kept.
                if (contentValues != null && !contentValues.containsKey("display_order")) {
                    contentValues.put("display_order", new Date().getTime());
                }
                long id = db.insert("favourite", null, contentValues);
                if (id < 0) {
                    throw new SQLException("Failed to insert row into favourite");
                }
                itemUri = TransitDataContract.Favourite.getUriForId(id);
                // favourite_stop rows come from the favourite join, so its observers are told as
                // well, in addition to the general notify below.
                getContext().getContentResolver().notifyChange(TransitDataContract.FavouriteStop.CONTENT_URI, null);
                break;
            }
            case 900: {
                long id = db.insert("resource_status", null, contentValues);
                if (id < 0) {
                    throw new SQLException("Failed to insert row into resource_status");
                }
                // The returned URI is keyed by the primary_code value rather than the row id,
                // matching the resource_status/<code> pattern that query serves.
                itemUri = TransitDataContract.ResourceStatus.getUriForResourceCode(contentValues.getAsString("primary_code"));
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return itemUri;
    }

    /**
     * Deletes only through list URIs, using the caller's selection. Item URIs such as stop/5 reach
     * the default branch and throw. A null selection deletes every row in the table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        final int count;
        switch (URI_MATCHER.match(uri)) {
            case 100: {
                count = db.delete("transit_stop",
                        selection,
                        selectionArgs);
                break;
            }
            case 200: {
                count = db.delete("directions_request",
                        selection,
                        selectionArgs);
                break;
            }
            case 300: {
                count = db.delete("directions_response",
                        selection,
                        selectionArgs);
                break;
            }
            case 400: {
                count = db.delete("journey",
                        selection,
                        selectionArgs);
                break;
            }
            case 500: {
                count = db.delete("journey_leg",
                        selection,
                        selectionArgs);
                break;
            }
            case 600: {
                count = db.delete("transit_stop_scheduled_call",
                        selection,
                        selectionArgs);
                break;
            }
            case 700: {
                count = db.delete("favourite",
                        selection,
                        selectionArgs);
                // Only notifies favourite_stop when a favourite row actually went, since the join
                // view changes only then.
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(TransitDataContract.FavouriteStop.CONTENT_URI, null);
                }
                break;
            }
            case 900: {
                count = db.delete("resource_status",
                        selection,
                        selectionArgs);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }
        // Notifies when anything was deleted, and also after a whole-table delete (null selection)
        // even if the table was already empty.
        if (selection == null || count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Mirrors delete: list URIs only, the caller's selection picks the rows, and favourite updates
     * also notify favourite_stop.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        final int count;
        switch (URI_MATCHER.match(uri)) {
            case 100: {
                count = db.update("transit_stop",
                        contentValues,
                        selection,
                        selectionArgs);
                break;
            }
            case 200: {
                count = db.update("directions_request",
                        contentValues,
                        selection,
                        selectionArgs);
                break;
            }
            case 300: {
                count = db.update("directions_response",
                        contentValues,
                        selection,
                        selectionArgs);
                break;
            }
            case 400: {
                count = db.update("journey",
                        contentValues,
                        selection,
                        selectionArgs);
                break;
            }
            case 500: {
                count = db.update("journey_leg",
                        contentValues,
                        selection,
                        selectionArgs);
                break;
            }
            case 600: {
                count = db.update("transit_stop_scheduled_call",
                        contentValues,
                        selection,
                        selectionArgs);
                break;
            }
            case 700: {
                count = db.update("favourite",
                        contentValues,
                        selection,
                        selectionArgs);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(TransitDataContract.FavouriteStop.CONTENT_URI, null);
                }
                break;
            }
            case 900: {
                count = db.update("resource_status",
                        contentValues,
                        selection,
                        selectionArgs);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }
        // Same rule as delete: notify on any changed row, or always when no selection was given.
        if (selection == null || count != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Applies a batch of favourite updates keyed by primary_code in one transaction. Each item's
     * primary_code is removed from that same ContentValues object, and the remaining keys are
     * written to favourite rows with that code. Example: {primary_code=ABC, display_order=3} sets
     * display_order to 3 where primary_code = 'ABC'. Items with a null or empty code are skipped.
     * An item holding only primary_code leaves empty values, which SQLiteDatabase.update rejects
     * with an exception. Returns the total number of rows changed.
     */
    private int updateFavouritePrimaryCodes(SQLiteDatabase db, ContentValues[] contentValues) {
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues item : contentValues) {
                final String primaryCode = item.getAsString("primary_code");
                if (!TextUtils.isEmpty(primaryCode)) {
                    item.remove("primary_code");
                    count += db.update("favourite",
                            item,
                            "primary_code = ?",
                            new String[]{primaryCode});
                }
            }
            // Reached only if no update threw; otherwise endTransaction rolls back every update in
            // the batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Stops are written in one transaction with a single notification. Favourites are updated by
     * primary code rather than inserted. Any other URI falls back to the base class, which calls
     * insert once per item.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValues) {
        int count = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case 100: {
                db.beginTransaction();
                try {
                    for (ContentValues item : contentValues) {
                        // CONFLICT_REPLACE replaces an existing row that clashes on a unique or
                        // primary key instead of failing, so loading the same stops again does not
                        // throw. Only rows that return -1 go uncounted.
                        if (-1 != db.insertWithOnConflict("transit_stop", null, item, SQLiteDatabase.CONFLICT_REPLACE)) {
                            count++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (count != 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            }
            case 700: {
                count = updateFavouritePrimaryCodes(db, contentValues);
                if (count != 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    // Notifies the favourite URI and the joined favourite_stop URI once for the
                    // whole batch.
                    getContext().getContentResolver().notifyChange(TransitDataContract.FavouriteStop.CONTENT_URI, null);
                }
                break;
            }
            default: {
                count = super.bulkInsert(uri, contentValues);
                break;
            }
        }
        return count;
    }

    /**
     * Maps each matched code to a MIME type from the contract; unknown URIs throw.
     */
    @Override
    public String getType(Uri uri) {
        final String result;
        switch (URI_MATCHER.match(uri)) {
            case 100:
                result = TransitDataContract.Stop.CONTENT_TYPE_DIR;
                break;
            case 101:
                result = TransitDataContract.Stop.CONTENT_TYPE_ITEM;
                break;
            case 200:
                result = TransitDataContract.DirectionsRequest.CONTENT_TYPE_DIR;
                break;
            case 201:
                result = TransitDataContract.DirectionsRequest.CONTENT_TYPE_ITEM;
                break;
            case 300:
                result = TransitDataContract.DirectionsResponse.CONTENT_TYPE_DIR;
                break;
            case 301:
                result = TransitDataContract.DirectionsResponse.CONTENT_TYPE_ITEM;
                break;
            case 400:
                result = TransitDataContract.Journey.CONTENT_TYPE_DIR;
                break;
            case 401:
                result = TransitDataContract.Journey.CONTENT_TYPE_ITEM;
                break;
            // Types follow the number of rows a URI can yield. 902/904 report item types, while
            // 402 and 602 filter by a response or leg id and so report dir types.
            case 402:
                result = TransitDataContract.Journey.CONTENT_TYPE_DIR;
                break;
            case 500:
                result = TransitDataContract.JourneyLeg.CONTENT_TYPE_DIR;
                break;
            case 501:
                result = TransitDataContract.JourneyLeg.CONTENT_TYPE_ITEM;
                break;
            case 600:
                result = TransitDataContract.ScheduledCall.CONTENT_TYPE_DIR;
                break;
            case 601:
                result = TransitDataContract.ScheduledCall.CONTENT_TYPE_ITEM;
                break;
            case 602:
                result = TransitDataContract.ScheduledCall.CONTENT_TYPE_DIR;
                break;
            case 700:
                result = TransitDataContract.Favourite.CONTENT_TYPE_DIR;
                break;
            case 701:
                result = TransitDataContract.Favourite.CONTENT_TYPE_ITEM;
                break;
            case 800:
                result = TransitDataContract.FavouriteStop.CONTENT_TYPE_DIR;
                break;
            case 801:
                result = TransitDataContract.FavouriteStop.CONTENT_TYPE_ITEM;
                break;
            case 900:
                result = TransitDataContract.ResourceStatus.CONTENT_TYPE_DIR;
                break;
            // 901 and 903 also report the item type, since each filters to a single resource code.
            case 901:
                result = TransitDataContract.ResourceStatus.CONTENT_TYPE_ITEM;
                break;
            case 902:
                result = TransitDataContract.ResourceStatus.CONTENT_TYPE_ITEM;
                break;
            case 903:
                result = TransitDataContract.ResourceStatus.CONTENT_TYPE_ITEM;
                break;
            case 904:
                result = TransitDataContract.ResourceStatus.CONTENT_TYPE_ITEM;
                break;
            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }
        return result;
    }
}
