/*
 * Defines the content URIs and MIME types that clients use to reach the transit data provider,
 * with one nested class per table or joined view. Every URI is built from the same AUTHORITY that
 * the provider's UriMatcher registers, so each path appended here lines up with a pattern there.
 * The id helpers produce single-row URIs. ResourceStatus builds and parses URIs keyed by a
 * resource code instead of a row id.
 */
package com.lanraren.buschecker.content;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lanraren.buschecker.MyApplication;

import java.util.List;

/**
 * Contract between ContentProvider and its clients.
 */
public class TransitDataContract {

    /**
     * Derived from the application id, so the authority changes with it. The provider's matcher
     * and every URI and MIME type below share this value.
     */
    public static final String AUTHORITY = MyApplication.applicationId + ".transit_data_provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Stop URIs. The provider serves them from transit_stop left-joined with favourite.
     */
    public static final class Stop implements BaseColumns {

        public static final Uri CONTENT_URI = TransitDataContract.CONTENT_URI.buildUpon()
                .appendPath("stop")
                .build();

        /**
         * Directory and item MIME types follow the vnd.android.cursor.dir and
         * vnd.android.cursor.item convention, with the authority and path as the subtype. The
         * provider's getType returns them.
         */
        public static final String CONTENT_TYPE_DIR =
                "vnd.android.cursor.dir/" + AUTHORITY + "/stop";

        public static final String CONTENT_TYPE_ITEM =
                "vnd.android.cursor.item/" + AUTHORITY + "/stop";

        public static Uri getUriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * The path segment is call, which the provider maps to the transit_stop_scheduled_call table.
     */
    public static final class ScheduledCall implements BaseColumns {

        public static final Uri CONTENT_URI = TransitDataContract.CONTENT_URI.buildUpon()
                .appendPath("call")
                .build();

        public static final String CONTENT_TYPE_DIR =
                "vnd.android.cursor.dir/" + AUTHORITY + "/call";

        public static final String CONTENT_TYPE_ITEM =
                "vnd.android.cursor.item/" + AUTHORITY + "/call";

        public static Uri getUriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class Favourite implements BaseColumns {
        public static final Uri CONTENT_URI = TransitDataContract.CONTENT_URI.buildUpon()
                .appendPath("favourite")
                .build();

        public static final String CONTENT_TYPE_DIR =
                "vnd.android.cursor.dir/" + AUTHORITY + "/favourite";

        public static final String CONTENT_TYPE_ITEM =
                "vnd.android.cursor.item/" + AUTHORITY + "/favourite";

        public static Uri getUriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * Does not implement BaseColumns and has no id helper. The provider also uses this URI as the
     * target of change notifications when favourite rows change.
     */
    public static final class FavouriteStop {
        public static final Uri CONTENT_URI = TransitDataContract.CONTENT_URI.buildUpon()
                .appendPath("favourite_stop")
                .build();

        public static final String CONTENT_TYPE_DIR =
                "vnd.android.cursor.dir/" + AUTHORITY + "/favourite_stop";

        public static final String CONTENT_TYPE_ITEM =
                "vnd.android.cursor.item/" + AUTHORITY + "/favourite_stop";
    }

    public static final class ResourceStatus implements BaseColumns {
        public static final Uri CONTENT_URI = TransitDataContract.CONTENT_URI.buildUpon()
                .appendPath("resource_status")
                .build();

        public static final String CONTENT_TYPE_DIR =
                "vnd.android.cursor.dir/" + AUTHORITY + "/resource_status";

        public static final String CONTENT_TYPE_ITEM =
                "vnd.android.cursor.item/" + AUTHORITY + "/resource_status";

        /**
         * Keys the URI by resource code rather than row id: ABC gives .../resource_status/ABC.
         * appendPath encodes the code, so a code containing '/' or spaces still forms one segment.
         */
        public static Uri getUriForResourceCode(String resourceCode) {
             return CONTENT_URI.buildUpon().appendPath(resourceCode).build();
        }

        /**
         * Adds a trailing full segment, as in .../resource_status/ABC/full. For this URI the
         * provider returns the stop joined with its favourite and status.
         */
        public static Uri getFullUriForResourceCode(String resourceCode) {
            return CONTENT_URI.buildUpon().appendPath(resourceCode).appendPath("full").build();
        }

        /**
         * getPathSegments returns decoded segments, so this undoes the encoding done by the
         * builders above. Segment 0 is resource_status and segment 1 is the code. The bare
         * directory URI has only one segment and gives null.
         */
        public static String getResourceCodeFromUri(Uri uri) {
            final List<String> segments = uri.getPathSegments();
            if (segments.size() > 1) {
                return segments.get(1);
            } else {
                return null;
            }
        }
    }

    /**
     * The provider also matches journey/<any>/<responseId> under this path to list a response's
     * journeys.
     */
    public static final class Journey implements BaseColumns {

        public static final Uri CONTENT_URI = TransitDataContract.CONTENT_URI.buildUpon()
                .appendPath("journey")
                .build();

        public static final String CONTENT_TYPE_DIR =
                "vnd.android.cursor.dir/" + AUTHORITY + "/journey";

        public static final String CONTENT_TYPE_ITEM =
                "vnd.android.cursor.item/" + AUTHORITY + "/journey";

        public static Uri getUriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * The path segment is leg; the provider reads and writes the journey_leg table.
     */
    public static final class JourneyLeg implements BaseColumns {

        public static final Uri CONTENT_URI = TransitDataContract.CONTENT_URI.buildUpon()
                .appendPath("leg")
                .build();

        public static final String CONTENT_TYPE_DIR =
                "vnd.android.cursor.dir/" + AUTHORITY + "/leg";

        public static final String CONTENT_TYPE_ITEM =
                "vnd.android.cursor.item/" + AUTHORITY + "/leg";

        public static Uri getUriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class DirectionsResponse implements BaseColumns {

        public static final Uri CONTENT_URI = TransitDataContract.CONTENT_URI.buildUpon()
                .appendPath("directions_response")
                .build();

        public static final String CONTENT_TYPE_DIR =
                "vnd.android.cursor.dir/" + AUTHORITY + "/directions_response";

        public static final String CONTENT_TYPE_ITEM =
                "vnd.android.cursor.item/" + AUTHORITY + "/directions_response";

        public static Uri getUriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class DirectionsRequest implements BaseColumns {

        public static final Uri CONTENT_URI = TransitDataContract.CONTENT_URI.buildUpon()
                .appendPath("directions_request")
                .build();

        public static final String CONTENT_TYPE_DIR =
                "vnd.android.cursor.dir/" + AUTHORITY + "/directions_request";

        public static final String CONTENT_TYPE_ITEM =
                "vnd.android.cursor.item/" + AUTHORITY + "/directions_request";

        public static Uri getUriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
}
