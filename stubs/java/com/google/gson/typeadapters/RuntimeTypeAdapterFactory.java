// Stand-in for RuntimeTypeAdapterFactory of the Gson extras, with the members the app calls. The
// served gson-extras refuses to write an instance of the base type itself and to read JSON without
// the type field; the app does both (PlacePoint and its subtype TransitStop, JSON from the server).
// Writing adds the type field with the registered label, or the base class's simple name for a type
// not registered. Reading picks the subtype registered under the label, else the base type.
package com.google.gson.typeadapters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {
    private final Class<?> baseType;
    private final String typeFieldName;
    private final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

    private RuntimeTypeAdapterFactory(Class<?> baseType, String typeFieldName) {
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
        return new RuntimeTypeAdapterFactory<T>(baseType, typeFieldName);
    }

    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        labelToSubtype.put(label, type);
        subtypeToLabel.put(type, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
        if (type.getRawType() != baseType) {
            return null;
        }
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<R>() {
            @Override
            public void write(JsonWriter out, R value) throws IOException {
                Class<?> srcType = value.getClass();
                String label = subtypeToLabel.get(srcType);
                JsonObject fields = delegate(srcType).toJsonTree(value).getAsJsonObject();
                JsonObject json = new JsonObject();
                json.add(typeFieldName, new JsonPrimitive(label != null ? label : baseType.getSimpleName()));
                for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                    if (!field.getKey().equals(typeFieldName)) {
                        json.add(field.getKey(), field.getValue());
                    }
                }
                elementAdapter.write(out, json);
            }

            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement json = elementAdapter.read(in);
                Class<?> type = baseType;
                JsonElement label = json.isJsonObject() ? json.getAsJsonObject().get(typeFieldName) : null;
                if (label != null && label.isJsonPrimitive() && labelToSubtype.containsKey(label.getAsString())) {
                    type = labelToSubtype.get(label.getAsString());
                }
                @SuppressWarnings("unchecked")
                R result = (R) delegate(type).fromJsonTree(json);
                return result;
            }

            @SuppressWarnings("unchecked")
            private TypeAdapter<Object> delegate(Class<?> type) {
                return (TypeAdapter<Object>) gson.getDelegateAdapter(RuntimeTypeAdapterFactory.this, TypeToken.get(type));
            }
        }.nullSafe();
    }
}
