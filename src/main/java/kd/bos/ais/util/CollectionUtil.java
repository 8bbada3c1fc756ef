/*
 * Treats a null collection and an empty one alike.
 */
package kd.bos.ais.util;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
