package com.lanraren.android.common.util;

public final class TypeUtils {

    private TypeUtils() {
    }

    /**
     * The object as the given type when it is an instance of it; null otherwise, and for null.
     */
    public static <T> T castOrNull(Object object, Class<T> type) {
        return type.isInstance(object) ? type.cast(object) : null;
    }
}
