/*
 * Offers a list emptiness test that treats a null list as empty.
 */
package com.lanraren.util;

import java.util.List;

public class ListUtils {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }
}
