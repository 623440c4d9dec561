package com.lanraren.android.util.collections;

/**
 * A test on one element, used with CollectionUtils. Takes the place of the hidden platform
 * interface com.android.internal.util.Predicate, which the android-all jar does not hold.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
