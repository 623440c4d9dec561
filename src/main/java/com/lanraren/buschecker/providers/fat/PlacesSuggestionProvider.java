/*
 * Serves search suggestions to Android's SearchManager. query matches the suggest URI, lowercases
 * its last path segment and asks FATPlaceSyncFetcher for up to five places near the map location.
 * It then writes one MatrixCursor row per place in SEARCH_SUGGEST_COLUMNS order, with the place's
 * serialized JSON as extra data. The fetch returns its list directly, so query waits for it before
 * answering. insert, update and delete throw UnsupportedOperationException, and getType and query
 * reject unmatched URIs with IllegalArgumentException.
 */
package com.lanraren.buschecker.providers.fat;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;
import com.lanraren.android.util.debug.DebugFlags;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.storage2.UserLocationTracker;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.google.gson.Gson;

import java.util.List;

public class PlacesSuggestionProvider extends ContentProvider
{
    public static final String AUTHORITY = MyApplication.applicationId
        + ".search_suggestion_provider";
    /**
     * The column order here must match the value order in populateCursorUsingPlaces: id, intent
     * data id, first text, second text, icon, extra data.
     */
    public static final String[] SEARCH_SUGGEST_COLUMNS = { BaseColumns._ID,
        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
        SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_ICON_1,
        SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
    };
    /**
     * With a minimum of 1, any non-empty query triggers a fetch.
     */
    private static final int mMinSearchChars = 1;

    private static final int SEARCH_SUGGEST = 1;
    private static final String LOG_TAG = PlacesSuggestionProvider.class.getSimpleName();
    private static final UriMatcher uriMatcher;
    static {
        // Create UriMatcher that can recognize
        // request based on their content
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // The bare suggest path is also matched; its last segment is the path constant itself,
        // which query treats as "no query" and answers with an empty cursor.
        uriMatcher.addURI(AUTHORITY,
                          SearchManager.SUGGEST_URI_PATH_QUERY,
                          SEARCH_SUGGEST);
        uriMatcher.addURI(AUTHORITY,
                          SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
                          SEARCH_SUGGEST);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri)
    {
        String type = null;
        switch (uriMatcher.match(uri)) {

            case SEARCH_SUGGEST:
                type = SearchManager.SUGGEST_MIME_TYPE;
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        if (DebugFlags.enabled)
            Log.d(LOG_TAG, "query = " + uri);

        switch (uriMatcher.match(uri)) {
            case SEARCH_SUGGEST:

                if (DebugFlags.enabled)
                    Log.d(LOG_TAG, "Search suggestions requested.");

                // The 3 is only an initial capacity; the cursor grows to hold as many places as
                // are returned.
                MatrixCursor cursor = new MatrixCursor(SEARCH_SUGGEST_COLUMNS,
                                                                3);

                String query = uri.getLastPathSegment().toLowerCase();

                // Example: for ".../search_suggest_query/Main" the query is "main" and a fetch
                // runs; for ".../search_suggest_query" the last segment equals the path constant,
                // so nothing is fetched.
                if (query.length() >= mMinSearchChars
                    && !query
                        .equalsIgnoreCase(SearchManager.SUGGEST_URI_PATH_QUERY)) {

                    List<PlacePoint> placePoints = null;

                    FATPlaceSyncFetcher fetcher = new FATPlaceSyncFetcher();

                    placePoints = fetcher.getPlaces(query,
                                                    UserLocationTracker
                                                        .getInstance()
                                                        .getLocation(UserLocationTracker.LocationSource.MapLocation),
                                                    5);

                    // A null fetch result gives an empty cursor rather than an error.
                    if (placePoints != null) {
                        populateCursorUsingPlaces(cursor, placePoints);
                    }
                }

                return cursor;

            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    void populateCursorUsingPlaces(MatrixCursor cursor, List<PlacePoint> placePoints)
    {
        Gson gson = PlacePoint.getPolymorphicGson();

        for (PlacePoint placePoint : placePoints) {

            // The icon is stored as a resource id converted to a string, which is a form the
            // ICON_1 column accepts.
            int icon = placePoint.placePointType
                .getResourceIdentifier(this.getContext());

            String localityName = "";
            if (!TextUtils.isEmpty(placePoint.localityName)) {
                localityName += placePoint.localityName;
            }
            // Distance is an int in kilometres. Example: locality "Springfield" with distance 3
            // gives "Springfield, 3km"; no locality gives "3km"; distance 0 or less gives just the
            // locality.
            if (placePoint.mDistance > 0) {
                if (!TextUtils.isEmpty(localityName))
                    localityName += ", ";

                localityName += Integer.toString(placePoint.mDistance) + "km";
            }

            // Every row gets the same _ID, "1"; the place's own code goes in the intent data id
            // column.
            cursor.addRow(new String[] {
                "1",
                placePoint.primaryCode, // ID
                placePoint.name,
                localityName, // Locality and distance
                Integer.toString(icon), // Icon for drop-down item => row icon
                gson.toJson(placePoint) // Serialized place as extra data

            });

        }

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }
}
