package com.lanraren.buschecker.markers;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GeoUriParser {

    private static GeoUriParser instance;

    private GeoUriParser() {
    }

    public static GeoUriParser getInstance() {
        if (instance == null) {
            instance = new GeoUriParser();
        }
        return instance;
    }

    public GeoPoint parse(Uri uri) {
        GeoPoint point = null;

        // Callers must check for a null result, which is returned for a null URI or any non-geo
        // scheme.
        if (uri != null && uri.getScheme().equals("geo")) {
            // Skips the four characters of "geo:".
            String data = uri.toString().substring(4);

            if (data.length() > 0) {
                point = new GeoPoint();

                // "0,0?q=" marks the form whose query holds either coordinates or an address.
                if (data.startsWith("0,0?q=")) {
                    // query URL --scenario detected
                    String query = data.substring("0,0?q=".length());

                    // Need to decode/unescape URI
                    try {
                        query = URLDecoder.decode(query, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        // encoding not supported -- eat the exception
                        e.printStackTrace();
                    }

                    // If we were unable to extract coordinates, the query should be a string (address)
                    if (!parseCoordinates(query, point)) {
                        point.query = query;
                    } else {
                        // An optional label is read from between the first "(" and the last ")".
                        if (query.indexOf("(") > -1) {
                            try {
                                String label = query.substring(query.indexOf("(") + 1, query.lastIndexOf(")"));
                                if (label.trim().length() > 0) {
                                    point.label = label;
                                }
                            } catch (StringIndexOutOfBoundsException e) {
                                // Couldn't extract the label, ignore it
                            }
                        }
                    }
                } else {
                    // Try to read coordinates
                    parseCoordinates(data, point);
                }
            }
        }

        return point;
    }

    /** Attempts to parse lat/long pair out of given string
     *
     * @param latLongString Should contain follow these rules:
     *   -Start with latitude value
     *   -Followed by a comma
     *   -Followed by longitude value
     *   -Everything after the latitude/longitude value can be ignored
     * @param point A GeoPoint instance to write results to
     * @return True if parsing was successful, false if not. On a number format failure the latitude is reset to null
     */
    private static boolean parseCoordinates(String latLongString, GeoPoint point) {
        // Extract latitude
        String lat, lng;

        try {
            lat = latLongString.substring(0, latLongString.indexOf(","));
        } catch (StringIndexOutOfBoundsException e) {
            return false;
        }

        // find first char that isn't part of a floating point number
        int commaPos = latLongString.indexOf(",");
        // Longitude ends at the first character that cannot belong to a number, so "1,2?z=3"
        // yields "2".
        int offset = commaPos + 1;
        while (offset < latLongString.length()) {
            char charAt = latLongString.charAt(offset);
            if ((charAt == '-' || charAt == '+' || charAt == '.' || Character.isDigit(charAt)))
                offset++;
            else
                break;
        }

        try {
            lng = latLongString.substring(lat.length() + 1, offset);
        } catch (StringIndexOutOfBoundsException e) {
            return false;
        }

        try {
            point.latitude = Double.parseDouble(lat);
            point.longitude = Double.parseDouble(lng);
            return true;
        } catch (NumberFormatException e) {
            // Make sure failed attempts don't leave object in partially-finished state
            point.latitude = null;
            return false;
        }
    }

    /**
     * Either coordinates or a query is filled; latitude is null when coordinate parsing failed.
     */
    public class GeoPoint {
        public Double latitude;
        public Double longitude;
        public String label;
        public String query;
    }
}
