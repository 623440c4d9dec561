/*
 * Robolectric tests of the transit data content provider, driven through a ContentResolver and the
 * contract's URIs. Small helpers build rows (stops through PlacePointMapper, other rows from
 * key/value pairs), insert rows and take the id from the returned URI, and read one column of a
 * query into a list. Observers registered per URI record into notified, so each test can check
 * that writes notify the table URIs. The first test walks every table through insert, query,
 * update and delete. The second covers merging bulk inserts and the clear_stops call.
 */
package com.lanraren.buschecker.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.lanraren.buschecker.content.mapping.PlacePointMapper;
import com.lanraren.buschecker.datamodel.v2.TransitStop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The transit data content provider, through its URIs as the app's stores and screens use them. */
@RunWith(RobolectricTestRunner.class)
public class TransitDataProviderTest {

    /**
     * Each Robolectric test method runs in a new application, so every test starts with its own
     * resolver and stored rows.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * URIs whose observer fired, in firing order; a URI appears once per notification, so repeats
     * are expected.
     */
    private final List<Uri> notified = new ArrayList<>();

    private void observe(Uri... uris) {
        for (final Uri uri : uris) {
            // notifyForDescendants is false, so a change reported only on a row's item URI does
            // not count here; the provider must notify the table URI or an ancestor of it.
            resolver.registerContentObserver(uri, false, new ContentObserver(null) {
                @Override public void onChange(boolean selfChange) { notified.add(uri); }
            });
        }
    }

    private static ContentValues stop(String code, String name) {
        // Every test stop sits at the same fixed position; only the code and the name differ.
        return PlacePointMapper.toContentValues(new TransitStop(code, name, new LatLng(51.45, -2.59), null));
    }

    private static ContentValues values(Object... kv) {
        ContentValues values = new ContentValues();
        // Pairs are read as key then value, and every value is stored with String.valueOf, so 180
        // goes in as "180". A list of odd length throws at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) values.put((String) kv[i], String.valueOf(kv[i + 1]));
        return values;
    }

    private List<String> strings(Uri uri, String column, String sort) {
        List<String> out = new ArrayList<>();
        // A null sort leaves row order to the provider; try-with-resources closes the cursor even
        // when an assertion inside the loop fails.
        try (Cursor c = resolver.query(uri, null, null, null, sort)) {
            while (c.moveToNext()) out.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        return out;
    }

    private long insert(Uri dir, ContentValues values) {
        // parseId reads the numeric last path segment of the URI the provider returns for the new
        // row.
        return ContentUris.parseId(resolver.insert(dir, values));
    }

    @Test
    public void tablesAreWrittenReadAndObservedThroughTheirUris() {
        // Observers are registered before any write, so every notification from this test is
        // captured.
        observe(TransitDataContract.Stop.CONTENT_URI, TransitDataContract.Favourite.CONTENT_URI, TransitDataContract.FavouriteStop.CONTENT_URI,
                TransitDataContract.ResourceStatus.CONTENT_URI, TransitDataContract.Journey.CONTENT_URI);
        long quay = insert(TransitDataContract.Stop.CONTENT_URI, stop("BRS:1001", "Centre Quay"));
        long broad = insert(TransitDataContract.Stop.CONTENT_URI, stop("BRS:1002", "Broad Street"));
        insert(TransitDataContract.Favourite.CONTENT_URI, values("primary_code", "BRS:1001", "nickname", "Work"));

        // stops come with their favourite columns (null when not a favourite); favourite stops are the favourites only
        assertEquals(java.util.Arrays.asList("Work", null), strings(TransitDataContract.Stop.CONTENT_URI, "nickname", "transit_stop._id"));
        assertEquals(java.util.Arrays.asList("Centre Quay"), strings(TransitDataContract.FavouriteStop.CONTENT_URI, "name", null));
        assertEquals(java.util.Arrays.asList("Broad Street"), strings(TransitDataContract.Stop.getUriForId(broad), "name", null));
        // Update returns the number of rows changed. Favourites are matched on primary_code here,
        // while the stop update on the next statement uses primaryCode.
        assertEquals(1, resolver.update(TransitDataContract.Favourite.CONTENT_URI, values("nickname", "Office"), "primary_code = ?", new String[] { "BRS:1001" }));
        assertEquals(java.util.Arrays.asList("Office"), strings(TransitDataContract.FavouriteStop.CONTENT_URI, "nickname", null));
        assertEquals(1, resolver.update(TransitDataContract.Stop.CONTENT_URI, values("name", "Broad St"), "primaryCode = ?", new String[] { "BRS:1002" }));

        // The status row is keyed by the stop code. The full URI also joins in the favourite,
        // whose nickname is "Office" after the earlier update.
        resolver.insert(TransitDataContract.ResourceStatus.CONTENT_URI, values("primary_code", "BRS:1001", "status_text", "12 spaces"));
        assertEquals(java.util.Arrays.asList("12 spaces"), strings(TransitDataContract.ResourceStatus.getUriForResourceCode("BRS:1001"), "status_text", null));
        assertEquals(java.util.Arrays.asList("Office"), strings(TransitDataContract.ResourceStatus.getFullUriForResourceCode("BRS:1001"), "nickname", null));

        // Each row points at the ones before it: the journey at the response and both stops, the
        // leg at the journey, and the call at the leg and a stop.
        long request = insert(TransitDataContract.DirectionsRequest.CONTENT_URI, values("time", 1777620660, "arrive_by", 0, "origin", "{}", "destination", "{}"));
        long response = insert(TransitDataContract.DirectionsResponse.CONTENT_URI, values("status", "1", "source_name", "Local timetable"));
        long journey = insert(TransitDataContract.Journey.CONTENT_URI, values("directions_response_id", response, "origin_id", quay, "destination_id", broad, "duration", 180));
        long leg = insert(TransitDataContract.JourneyLeg.CONTENT_URI, values("journey_id", journey, "origin_id", quay, "destination_id", broad, "line_name", "72"));
        long call = insert(TransitDataContract.ScheduledCall.CONTENT_URI, values("leg_id", leg, "stop_id", broad, "arrive_at", 1777620720));
        // Values were stored as strings, so a zero reads back as "0".
        assertEquals(java.util.Arrays.asList("0"), strings(TransitDataContract.DirectionsRequest.getUriForId(request), "arrive_by", null));
        assertEquals(java.util.Arrays.asList("Local timetable"), strings(TransitDataContract.DirectionsResponse.getUriForId(response), "source_name", null));
        assertEquals(java.util.Arrays.asList("180"), strings(TransitDataContract.Journey.getUriForId(journey), "duration", null));
        assertEquals(java.util.Arrays.asList("72"), strings(TransitDataContract.JourneyLeg.getUriForId(leg), "line_name", null));
        assertEquals(java.util.Arrays.asList("1777620720"), strings(TransitDataContract.ScheduledCall.getUriForId(call), "arrive_at", null));
        // The leg path under ScheduledCall selects the calls of one leg; here that is the single
        // call inserted above.
        assertEquals(java.util.Arrays.asList("1777620720"), strings(TransitDataContract.ScheduledCall.CONTENT_URI.buildUpon()
                .appendPath("leg").appendPath(String.valueOf(leg)).build(), "arrive_at", null));
        // A null selection updates every leg; exactly one exists, so the count is 1.
        assertEquals(1, resolver.update(TransitDataContract.JourneyLeg.CONTENT_URI, values("line_name", "1"), null, null));
        // Deletes run from the rows that reference others up to the rows they reference, and each
        // table holds exactly one row at this point.
        for (Uri dir : new Uri[] { TransitDataContract.ScheduledCall.CONTENT_URI, TransitDataContract.JourneyLeg.CONTENT_URI,
                TransitDataContract.Journey.CONTENT_URI, TransitDataContract.DirectionsResponse.CONTENT_URI, TransitDataContract.DirectionsRequest.CONTENT_URI }) {
            assertEquals(dir.toString(), 1, resolver.delete(dir, null, null));
        }

        assertEquals(1, resolver.delete(TransitDataContract.Favourite.CONTENT_URI, "primary_code = ?", new String[] { "BRS:1001" }));
        // Both stops go in one delete, with no selection; the favourite on quay was removed just
        // before.
        assertEquals(2, resolver.delete(TransitDataContract.Stop.CONTENT_URI, null, null));
        // Each observed table URI must have been notified at least once by the writes above.
        for (Uri uri : new Uri[] { TransitDataContract.Stop.CONTENT_URI, TransitDataContract.Favourite.CONTENT_URI,
                TransitDataContract.FavouriteStop.CONTENT_URI, TransitDataContract.ResourceStatus.CONTENT_URI, TransitDataContract.Journey.CONTENT_URI }) {
            assertTrue(uri + " was not notified: " + notified, notified.contains(uri));
        }
    }

    @Test
    public void bulkInsertAndClearStopsKeepFavourites() {
        // These rows are written before any observer is registered, so later notifications come
        // only from the calls below.
        resolver.bulkInsert(TransitDataContract.Stop.CONTENT_URI, new ContentValues[] { stop("BRS:1001", "Centre Quay"), stop("BRS:1002", "Broad Street") });
        resolver.insert(TransitDataContract.Favourite.CONTENT_URI, values("primary_code", "BRS:1001", "nickname", "Work"));
        observe(TransitDataContract.Stop.CONTENT_URI, TransitDataContract.FavouriteStop.CONTENT_URI);

        // stops sent again replace the cached rows; the favourite stays joined to its stop
        assertEquals(2, resolver.bulkInsert(TransitDataContract.Stop.CONTENT_URI,
                new ContentValues[] { stop("BRS:1001", "Centre Quay (C1)"), stop("BRS:1003", "Old Market") }));
        // The favourite, still keyed by BRS:1001, now joins to the renamed stop.
        assertEquals(java.util.Arrays.asList("Centre Quay (C1)"), strings(TransitDataContract.FavouriteStop.CONTENT_URI, "name", null));
        // favourites sent in bulk update the stored ones by primary code and add none
        assertEquals(1, resolver.bulkInsert(TransitDataContract.Favourite.CONTENT_URI,
                new ContentValues[] { values("primary_code", "BRS:1001", "nickname", "Office"), values("primary_code", "BRS:9999", "nickname", "Gone") }));
        assertEquals(java.util.Arrays.asList("Office"), strings(TransitDataContract.Favourite.CONTENT_URI, "nickname", null));

        // a stored journey keeps its stops
        long market = insert(TransitDataContract.Stop.CONTENT_URI, stop("BRS:1004", "Temple Meads"));
        long response = insert(TransitDataContract.DirectionsResponse.CONTENT_URI, values("status", "1"));
        insert(TransitDataContract.Journey.CONTENT_URI, values("directions_response_id", response, "origin_id", market, "destination_id", market));

        // Emptied so the check below counts only notifications from clear_stops.
        notified.clear();
        assertNull(resolver.call(TransitDataContract.CONTENT_URI, "clear_stops", null, null));
        // Only the favourite's stop (BRS:1001) and the journey's stop (BRS:1004) remain, sorted by
        // primaryCode; BRS:1002 and BRS:1003 are cleared.
        assertEquals(java.util.Arrays.asList("BRS:1001", "BRS:1004"), strings(TransitDataContract.Stop.CONTENT_URI, "primaryCode", "primaryCode"));
        assertTrue(notified.contains(TransitDataContract.Stop.CONTENT_URI));
    }
}
