package com.lanraren.android.util.collections;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Index of the first element the predicate accepts; -1 when none does or the list is null.
     */
    public static <T> int indexOf(List<? extends T> list, Predicate<? super T> predicate) {
        if (list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (predicate.apply(list.get(i))) return i;
        }
        return -1;
    }

    /**
     * Whether any element is accepted; false for a null collection.
     */
    public static <T> boolean anyMatch(Collection<? extends T> collection, Predicate<? super T> predicate) {
        if (collection == null) return false;
        for (T item : collection) {
            if (predicate.apply(item)) return true;
        }
        return false;
    }

    /**
     * The first key whose value equals the given value, or null.
     */
    public static <K, V> K findKey(Map<K, V> map, V value) {
        if (map == null) return null;
        for (Map.Entry<K, V> entry : map.entrySet()) {
            V candidate = entry.getValue();
            if (candidate == null ? value == null : candidate.equals(value)) return entry.getKey();
        }
        return null;
    }
}
