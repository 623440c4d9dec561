/*
 * Converts ad definitions to and from JSON wrapped in a type tag, so that a value read through the
 * base type comes back as its concrete subclass. serialize writes the tag and has the context
 * write the fields of the runtime class, and deserialize reads the tag and asks the context for
 * that subclass. Because serialize hands the context the runtime subclass, the adapter works only
 * while it is registered for the base type alone; a hierarchy registration would send that inner
 * call back here without end.
 */
package com.lanraren.android.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lanraren.advertising.data.FATAdDefinition;
import com.lanraren.advertising.data.FATAdMobAdDefinition;
import com.lanraren.advertising.data.FATInternalAdDefinition;

import java.lang.reflect.Type;

/**
 * Writes an ad definition as {"type": "admob" or "internal", "data": {its fields}} so that it
 * reads back as the same subclass. An unknown type reads as null.
 */
public class AdDefinitionTypeAdapter implements JsonSerializer<FATAdDefinition>, JsonDeserializer<FATAdDefinition> {
    static final String TYPE = "type";
    static final String DATA = "data";
    static final String ADMOB = "admob";
    static final String INTERNAL = "internal";

    @Override
    public JsonElement serialize(FATAdDefinition src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // Any definition that is not the AdMob subclass, including any other subclass, is tagged
        // internal and so reads back as the internal class.
        object.addProperty(TYPE, src instanceof FATAdMobAdDefinition ? ADMOB : INTERNAL);
        // Passing src.getClass() rather than typeOfSrc makes the context write the subclass's own
        // fields and not only those of the base type.
        object.add(DATA, context.serialize(src, src.getClass()));
        return object;
    }

    @Override
    public FATAdDefinition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonObject()) throw new JsonParseException("Ad definition is not an object");
        JsonObject object = json.getAsJsonObject();
        JsonElement type = object.get(TYPE);
        JsonElement data = object.get(DATA);
        // A missing key fails the whole parse, whereas an unrecognised type value falls through to
        // the null return below.
        if (type == null || data == null) throw new JsonParseException("Ad definition lacks type or data");
        if (ADMOB.equals(type.getAsString())) return context.deserialize(data, FATAdMobAdDefinition.class);
        if (INTERNAL.equals(type.getAsString())) return context.deserialize(data, FATInternalAdDefinition.class);
        return null;
    }
}
