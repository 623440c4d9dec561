/*
 * Static helpers that read and write favourites through the content provider. Favourite rows hold
 * primary_code with an optional nickname and display_order, and FavouriteStop joins them with stop
 * rows. Codes that PlacePointLookup reports as transit stops are favourited by inserting only a
 * favourite row. Other places are first written as stop rows by saveFavourite and then linked by a
 * favourite row. Removal deletes the favourite row and any user-defined stop row with the same
 * code in one batch, and neither removal path touches the "HOME_PRIMARY_CODE" entry. Reads turn
 * cursor rows back into PlacePoint objects through PlacePointMapper.
 */
package com.lanraren.buschecker.storage2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lanraren.android.common.util.TypeUtils;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.config.RemoteSettingsManager;
import com.lanraren.buschecker.content.PlacePointLookup;
import com.lanraren.buschecker.content.TransitDataContract;
import com.lanraren.buschecker.content.TransitDataContract.Favourite;
import com.lanraren.buschecker.content.TransitDataContract.Stop;
import com.lanraren.buschecker.content.mapping.PlacePointMapper;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.TransitStop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FavouritesStore {

    private final static String LOG_TAG = FavouritesStore.class.getSimpleName();


    /**
     * True when at least one favourite row has this code; only the id column is fetched.
     * String.valueOf turns a null code into the text "null", so the query then searches for that
     * literal value.
     */
    public static boolean isFavourite(Context context, String primaryCode) {
        boolean isFave = false;
        Cursor cursor = context.getContentResolver().query(Favourite.CONTENT_URI,
                new String[]{"favourite._id"},
                "favourite.primary_code = ?",
                new String[]{String.valueOf(primaryCode)},
                null);

        // A null cursor from the resolver is treated as not a favourite.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                isFave = true;
            }

            cursor.close();
        }

        return isFave;
    }

    /**
     * Returns the new state: true means the place is now a favourite. For the home code the
     * removal branch does nothing, yet false is still returned.
     */
    public static boolean toggleFavourite(Context context, PlacePoint favoritePoint) {

        final boolean isFavourite = FavouritesStore.isFavourite(context, favoritePoint.primaryCode);
        if (isFavourite) {
            FavouritesStore.removeFavourite(context, favoritePoint.primaryCode);
        } else if (PlacePointLookup.isTransitStop(context, favoritePoint.primaryCode)) {
            FavouritesStore.addFavourite(context, favoritePoint.primaryCode);
        } else {
            FavouritesStore.saveFavourite(context, favoritePoint, true);
        }

        return !isFavourite;
    }

    /**
     * display_order is each item's position in the list, so for [A, B, C] A gets 0 and C gets 2,
     * all sent in one bulkInsert. A null or empty list writes nothing.
     */
    public static void addFavouritesInOrder(Context context, List<PlacePoint> orderedFaves) {
        if (orderedFaves == null || orderedFaves.size() == 0) {
            return;
        }

        int iterator = 0;
        ContentValues[] favouriteValues = new ContentValues[orderedFaves.size()];
        for (PlacePoint stop : orderedFaves) {
            ContentValues favouriteValue = new ContentValues(2);
            favouriteValue.put("primary_code", stop.primaryCode);
            favouriteValue.put("display_order", iterator);
            favouriteValues[iterator++] = favouriteValue;
        }

        context.getContentResolver().bulkInsert(Favourite.CONTENT_URI, favouriteValues);
    }

    public static void addFavourite(Context context, String primaryCode) {
        insertFavourite(context, primaryCode, null);
    }

    public static void insertFavourite(Context context, String primaryCode, String nickname) {
        ContentValues values = new ContentValues(2);
        values.put("primary_code", primaryCode);
        // A null or empty nickname is left out of the values, so the column keeps whatever the
        // provider stores by default.
        if (!TextUtils.isEmpty(nickname)) {
            values.put("nickname", nickname);
        }
        context.getContentResolver().insert(Favourite.CONTENT_URI, values);
        if (DebugFlags.enabled) Log.d(LOG_TAG, "Inserted favorite with primaryCode " + primaryCode);
    }

    /**
     * Unlike insertFavourite, the nickname is put even when null, and no display_order is set.
     */
    public static void addFavourites(Context context, Collection<PlacePoint> stops) {
        if (stops == null || stops.size() == 0) {
            return;
        }
        ContentValues[] favouriteValues = new ContentValues[stops.size()];
        int i = 0;
        for (PlacePoint stop : stops) {
            final ContentValues favouriteValue = new ContentValues(2);
            favouriteValue.put("primary_code", stop.primaryCode);
            favouriteValue.put("nickname", stop.nickname);
            favouriteValues[i++] = favouriteValue;
        }

        context.getContentResolver().bulkInsert(Favourite.CONTENT_URI, favouriteValues);
    }

    public static void removeFavourite(Context context, String primaryCode) {
        // The home entry is skipped silently, and the caller is not told.
        if ("HOME_PRIMARY_CODE".equals(primaryCode)) {
            // Home shouldn't be removed by this code
        } else {
            // Both deletes go in one batch: the favourite row, and the stop row only if it is
            // user-defined (userDefFave = 1). Other stop rows with the same code are kept.
            ArrayList<ContentProviderOperation> operations = new ArrayList<>(2);
            operations.add(ContentProviderOperation.newDelete(Favourite.CONTENT_URI)
                    .withSelection("favourite.primary_code = ?", new String[]{String.valueOf(primaryCode)})
                    .build());
            operations.add(ContentProviderOperation.newDelete(Stop.CONTENT_URI)
                    .withSelection("transit_stop.userDefFave = 1"
                            + " AND transit_stop.primaryCode = ?", new String[]{String.valueOf(primaryCode)})
                    .build());
            try {
                context.getContentResolver().applyBatch(TransitDataContract.AUTHORITY, operations);
            } catch (Exception e) {
                if (DebugFlags.enabled) Log.e(LOG_TAG, "Failed to removeFavourite " + primaryCode, e);
            }
        }
    }

    public static void clearNonHomeFavourites(Context context) {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>(2);
        // Builds the literal selection "primary_code != 'HOME_PRIMARY_CODE'" with no arguments.
        operations.add(ContentProviderOperation.newDelete(Favourite.CONTENT_URI)
                .withSelection(String.format("%s != '%s'", "primary_code", "HOME_PRIMARY_CODE"), null)
                .build());

        // Selection becomes "userDefFave = 1 AND primaryCode != 'HOME_PRIMARY_CODE'", so only
        // user-defined stop rows other than home are deleted.
        operations.add(ContentProviderOperation.newDelete(Stop.CONTENT_URI)
                .withSelection(String.format("%s = 1 AND %s != '%s'", "userDefFave", "primaryCode", "HOME_PRIMARY_CODE"), null)
                .build());

        try {
            context.getContentResolver().applyBatch(TransitDataContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            if (DebugFlags.enabled) Log.e(LOG_TAG, "Failed to clearStopsApartFromHome", e);
        }
    }

    /**
     * Returns null for a null or empty code, or when no joined row matches; otherwise the first
     * matching row.
     */
    public static PlacePoint getFavourite(Context context, String primaryCode) {
        PlacePoint stop = null;

        if (!TextUtils.isEmpty(primaryCode)) {
            Cursor stopCursor = context.getContentResolver().query(TransitDataContract.FavouriteStop.CONTENT_URI,
                    null,
                    "favourite.primary_code = ?",
                    new String[]{primaryCode},
                    null);

            if (stopCursor != null) {
                if (stopCursor.moveToFirst()) {
                    stop = PlacePointMapper.readPlacePoint(stopCursor, null);
                }

                stopCursor.close();
            }
        }
        return stop;
    }

    public static void addUserFavourite(Context context, PlacePoint userFave) {
        addUserFavouriteWithHomeFirst(context, userFave, false);
    }

    /**
     * Sets isUserDefinedFavorite on the caller's own object before saving, so the change is
     * visible to the caller.
     */
    public static void addUserFavouriteWithHomeFirst(Context context, PlacePoint userFave, boolean insertHomeFirst) {

        if (userFave == null) {
            return;
        }

        if (TextUtils.isEmpty(userFave.primaryCode)) {
            if (DebugFlags.enabled) Log.w(LOG_TAG, "Failed to add User Favorite - incorrect primaryCode " + userFave.toString());
            return;
        }

        userFave.isUserDefinedFavorite = true;
        saveFavourite(context, userFave, insertHomeFirst);
    }

    /**
     * Writes the stop row first, then inserts or updates the favourite row. The code is read back
     * from the stop values under "primaryCode", while the favourite table uses "primary_code".
     */
    public static void saveFavourite(Context context, PlacePoint userFave, boolean insertHomeFirst) {

        if (userFave == null) {
            return;
        }

        if (TextUtils.isEmpty(userFave.primaryCode)) {
            if (DebugFlags.enabled) Log.w(LOG_TAG, "Failed to add User Favorite - incorrect primaryCode " + userFave.toString());
            return;
        }

        ContentValues stopValues = PlacePointMapper.toContentValues(userFave);
        context.getContentResolver().insert(TransitDataContract.Stop.CONTENT_URI, stopValues);
        final String nickname = userFave.getNickname();
        final String primaryCode = stopValues.getAsString("primaryCode");

        ContentValues fixed = new ContentValues();
        fixed.put("primary_code", primaryCode);
        if (!TextUtils.isEmpty(nickname)) {
            fixed.put("nickname", nickname);
        }

        // An existing favourite is updated in place: the nickname is replaced only when the new
        // one is non-empty, and display_order is kept.
        if (isFavourite(context, primaryCode)) {
            // we've added the nickname
            context.getContentResolver().update(
                    TransitDataContract.Favourite.CONTENT_URI,
                    fixed,
                    "favourite.primary_code = ?",
                    new String[]{String.valueOf(primaryCode)});
        } else {
            // Only a home place saved with insertHomeFirst gets display_order 0; other new rows
            // get no explicit order.
            if (userFave.isHome() && insertHomeFirst) {
                fixed.put("display_order", 0L);
            }
            context.getContentResolver().insert(TransitDataContract.Favourite.CONTENT_URI, fixed);
        }
    }

    /**
     * Rows are sorted by display_order ascending. A null context or null cursor gives an empty
     * list, never null.
     */
    public static List<PlacePoint> getFavourites(Context context) {
        List<PlacePoint> stops = null;

        if (context != null) {
            Cursor stopCursor = context.getContentResolver().query(TransitDataContract.FavouriteStop.CONTENT_URI,
                    null,
                    null,
                    null,
                    "display_order ASC");

            if (stopCursor != null) {
                stops = PlacePointMapper.readAll(stopCursor);

                stopCursor.close();
            }
        }

        return stops == null ? new ArrayList<PlacePoint>(0) : stops;
    }

    /**
     * Collects the primaryCode of every joined row with userDefFave = 0, in no set order. The
     * result is empty when there are no rows.
     */
    public static List<String> getNonUserDefinedCodes(Context context) {
        List<String> codes = null;

        if (context != null) {
            Cursor stopCursor = context.getContentResolver().query(TransitDataContract.FavouriteStop.CONTENT_URI,
                    new String[]{"primaryCode"},
                    "userDefFave = 0",
                    null,
                    null);

            if (stopCursor != null) {
                if (stopCursor.moveToFirst()) {
                    codes = new ArrayList<>(10);
                    do {
                        codes.add(stopCursor.getString(0));
                    } while (stopCursor.moveToNext());
                }

                stopCursor.close();
            }
        }

        return codes == null ? new ArrayList<String>(0) : codes;
    }

    /**
     * Applies the selection from buildFavouriteSelection and keeps only rows that map to a
     * TransitStop; other PlacePoint kinds are dropped. Column indexes are worked out once per
     * cursor rather than once per row.
     */
    public static List<TransitStop> getFavouriteStops(Context context) {
        List<TransitStop> stops = new ArrayList<>();

        if (context != null) {
            Cursor stopCursor = context.getContentResolver().query(TransitDataContract.FavouriteStop.CONTENT_URI,
                    null,
                    buildFavouriteSelection(),
                    null,
                    "display_order ASC");

            if (stopCursor != null) {
                if (stopCursor.moveToFirst()) {
                    PlacePointMapper.ColumnIndexes columnIndexes = PlacePointMapper.createColumnIndexes(stopCursor);
                    do {
                        PlacePoint place = PlacePointMapper.readPlacePoint(stopCursor, columnIndexes);
                        TransitStop stop = TypeUtils.castOrNull(place, TransitStop.class);
                        if (stop != null) {
                            stops.add(stop);
                        }
                    } while (stopCursor.moveToNext());
                }

                stopCursor.close();
            }
        }

        return stops;
    }

    /**
     * With displayable modes "1,3" the result is "userDefFave = 0 AND (stopMode IN (1,3) OR
     * hasResourceStatus = 1)"; with none it is just "userDefFave = 0". The modes text is pasted in
     * unescaped, so it must already be a comma-separated SQL list.
     */
    protected static String buildFavouriteSelection() {

        StringBuilder builder = new StringBuilder();
        builder.append("userDefFave");
        builder.append(" = 0");

        final String stopModes = RemoteSettingsManager.getInstance().getSettings2().getDisplayableStopModes();
        if (!TextUtils.isEmpty(stopModes)) {
            builder.append(" AND (");
            builder.append("stopMode");
            builder.append(" IN (");
            builder.append(stopModes);
            builder.append(") OR ");
            builder.append("hasResourceStatus");
            builder.append(" = 1)");
        }

        return builder.toString();
    }

}
