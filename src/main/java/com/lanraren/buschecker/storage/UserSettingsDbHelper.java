/*
 * Stores group-ID filters for each stop board as a comma-joined string in a SQLite table keyed by
 * stop ID and stop board ID. setStopBoardFilters writes the row, or deletes it for an empty list,
 * and getStopBoardFilters splits it back into an array. Both do nothing when either ID is empty.
 * Both catch database exceptions and log them only when DebugFlags.enabled is set.
 */
package com.lanraren.buschecker.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import com.lanraren.android.util.debug.DebugFlags;


import java.sql.Timestamp;

public class UserSettingsDbHelper extends SQLiteOpenHelper {

    private static final String TAG = UserSettingsDbHelper.class.getSimpleName();

    public UserSettingsDbHelper(Context context) {
        super(context, "user_settings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The composite key with ON CONFLICT REPLACE keeps at most one row per stop and board. A
        // replace inserts a fresh row, so timestamp takes the current time on each write.
        sqLiteDatabase.execSQL("CREATE TABLE stop_board_filters (stopID TEXT NOT NULL, stopBoardID TEXT NOT NULL, filter TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, PRIMARY KEY (stopID, stopBoardID) ON CONFLICT REPLACE);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // An upgrade drops all saved filters.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS stop_board_filters");
        onCreate(sqLiteDatabase);
    }

    public String[] getStopBoardFilters(String stopID, String stopBoardID) {

        String[] groupIDs = null;

        if (!TextUtils.isEmpty(stopID) && !TextUtils.isEmpty(stopBoardID)) {

            try {

                Cursor cursor = getReadableDatabase().query("stop_board_filters",
                        new String[]{"filter", "timestamp"},
                        "stopID = ? AND stopBoardID = ?", new String[]{stopID, stopBoardID},
                        null, null, null);

                if (cursor != null) {
                    // Only the first row is read; the primary key allows no more than one.
                    if (cursor.moveToFirst()) {
                        String gids = cursor.getString(0);
                        if (!TextUtils.isEmpty(gids)) {
                            groupIDs = TextUtils.split(gids, ",");
                        }
                        // Timestamp.valueOf parses SQLite's yyyy-mm-dd hh:mm:ss form and runs only
                        // with debug on. If it throws, the catch below still leaves the already
                        // split groupIDs to be returned.
                        String when = cursor.getString(1);
                        if (DebugFlags.enabled) {
                            Log.d(TAG, "stop_board_filters: stopID=" + stopID + ", stopBoardID=" + stopBoardID
                                    + " last updated at " + Timestamp.valueOf(when).toString());
                        }
                    }
                    cursor.close();
                }

            } catch (Exception e) {
                if (DebugFlags.enabled) {
                    Log.e(TAG, "Failed: getFilterOnGroupIDsFor(" + stopID + ", "
                            + stopBoardID + ")", e);
                }
            }
        }

        // Never null: no row, empty IDs, a blank filter or a caught exception all give an empty
        // array. A stored "4,7" gives {"4","7"}.
        return groupIDs == null ? new String[]{} : groupIDs;
    }

    public void setStopBoardFilters(String stopID, String stopBoardID, String[] groupIDs) {
        if (!TextUtils.isEmpty(stopID) && !TextUtils.isEmpty(stopBoardID)) {

            String groups = "";

            if (groupIDs != null) {
                // {"4","7"} becomes "4,7"; a null or empty array leaves groups empty.
                groups = TextUtils.join(",", groupIDs);
            }

            try {
                // An empty filter removes the row instead of storing a blank one, so a later read
                // returns an empty array either way.
                if (TextUtils.isEmpty(groups)) {
                    getWritableDatabase().delete("stop_board_filters",
                            "stopID = ? AND stopBoardID = ?", new String[]{stopID, stopBoardID});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("stopID", stopID);
                    values.put("stopBoardID", stopBoardID);
                    values.put("filter", groups);

                    // replace returns -1 when the row could not be written.
                    if (-1L == getWritableDatabase().replace("stop_board_filters", null, values)) {
                        if (DebugFlags.enabled) {
                            Log.e(TAG, "Failed to insert row: setFilterOnGroupIDsFor(" + stopID + ", "
                                    + stopBoardID + ")");
                        }
                    }
                }
            } catch (Exception e) {
                if (DebugFlags.enabled) {
                    Log.e(TAG, "Failed: setFilterOnGroupIDsFor(" + stopID + ", "
                            + stopBoardID + ")", e);
                }
            }

        }
    }
}
