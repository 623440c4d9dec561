/*
 * Builds the list of favourite stops as StopDescriptor objects from one of two stored formats,
 * chosen by a version number. Version 2 reads a file of JSON BusStop fragments separated by
 * "#NEXT#" and adds a migration prefix to each id. Version 3 maps the TransitStop objects held by
 * FavoriteStopStore. Any other version gives null.
 */
package com.lanraren.buschecker.markers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanraren.common.R;
import com.lanraren.android.util.common.ColorParser;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.migrate.BusStop;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.internal.StopDescriptor;
import com.lanraren.buschecker.storage2.FavoriteStopStore;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class StopLoader {

    final private static String TAG = StopLoader.class.getSimpleName();

    /**
     * Returns null for versions other than 2 and 3, and for version 3 when the store returns null.
     * Version 2 always returns a list, though it may be empty.
     */
    public static List<StopDescriptor> loadStops(Context context, int version) {
        List<StopDescriptor> result = null;

        if (2 == version) {
            result = loadFavouritesV2(context);
        } else if (3 == version) {

            List<TransitStop> favouriteStops = FavoriteStopStore.getInstance().getStops();

            if (null != favouriteStops) {
                result = new ArrayList<>(favouriteStops.size());

                for (TransitStop stop : favouriteStops) {
                    result.add(new StopDescriptor(stop.primaryCode, stop.nickname,
                            stop.isUserDefinedFavorite ? stop : null));
                }
            }
        }

        return result;
    }

    public static List<StopDescriptor> loadFavouritesV2(Context context) {

        final String fileNameForVersion2 = FavoriteStopStore.fileNameForIndex(2);
        if (DebugFlags.enabled) Log.i(TAG, "Loading favourites for version 2 from file " + fileNameForVersion2);

        return parseLegacyStops(ColorParser.readFile(context, fileNameForVersion2));
    }

    public static List<StopDescriptor> parseLegacyStops(String fileContentJson) {
        ArrayList<StopDescriptor> result = new ArrayList<>();

        if (!TextUtils.isEmpty(fileContentJson)) {
            // Stops are separated by #NEXT#
            String[] jsonFragments = fileContentJson.split("#NEXT#");

            // convert json into object tree
            Gson gson = new Gson();

            for (String json : jsonFragments) {
                try {
                    // A malformed fragment is logged and skipped, and a null result from Gson is
                    // skipped too, so one bad entry does not lose the others.
                    BusStop stop = gson.fromJson(json, BusStop.class);
                    if (stop != null) {
                        // The stored id becomes the prefix string from the
                        // prodOptions_stopIdMigrationPrefix resource followed by the id, so id 123
                        // becomes that prefix followed by 123.
                        result.add(new StopDescriptor(MyApplication.instance.getContext().getString(R.string.prodOptions_stopIdMigrationPrefix) + stop.id, stop.nickname, null));
                    }
                } catch (JsonSyntaxException e) {
                    if (DebugFlags.enabled) Log.e(TAG, "Failed to parse BusStop from Json: " + e.toString());
                }
            }
        }

        return result;
    }


}
