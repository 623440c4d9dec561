/*
 * Carries the user's location through Gson, with a custom adapter that writes a Location as a flat
 * JSON object of a few named fields and reads it back.
 */
package com.lanraren.advertising.data;

import android.location.Location;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * What an ad request may tell about the user: the last known location, when there is one.
 */
public class FATAdRequestUserInfo {
    /**
     * Gson uses this adapter for this field instead of reflecting over Location's own fields.
     */
    @JsonAdapter(LocationAdapter.class)
    public Location location;

    /**
     * Writes a location as its provider, coordinates, accuracy and time only; the rest of
     * Location (its extras bundle) is not written.
     */
    static class LocationAdapter extends TypeAdapter<Location> {
        @Override
        public void write(JsonWriter out, Location value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            out.name("provider").value(value.getProvider());
            out.name("latitude").value(value.getLatitude());
            out.name("longitude").value(value.getLongitude());
            // Accuracy is written only when set, so a read-back Location has an accuracy only if
            // the original did.
            if (value.hasAccuracy()) out.name("accuracy").value(value.getAccuracy());
            out.name("time").value(value.getTime());
            out.endObject();
        }

        @Override
        public Location read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Starts with no provider; a non-null provider entry in the JSON replaces it.
            Location location = new Location((String) null);
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // A JSON null for any field is consumed and ignored, leaving that property at its
                // default.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                } else if ("provider".equals(name)) {
                    location.setProvider(in.nextString());
                } else if ("latitude".equals(name)) {
                    location.setLatitude(in.nextDouble());
                } else if ("longitude".equals(name)) {
                    location.setLongitude(in.nextDouble());
                } else if ("accuracy".equals(name)) {
                    // Accuracy is a float on Location, so the double read here is narrowed.
                    location.setAccuracy((float) in.nextDouble());
                } else if ("time".equals(name)) {
                    location.setTime(in.nextLong());
                } else {
                    // Values under unknown names are skipped so the reader stays positioned at the
                    // next name.
                    in.skipValue();
                }
            }
            in.endObject();
            return location;
        }
    }
}
