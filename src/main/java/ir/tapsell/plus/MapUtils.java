/*
 * Map helpers: a lookup that does not throw and an equality check by entry sets.
 */
package ir.tapsell.plus;

import java.util.Map;

public abstract class MapUtils {
    static Object safeGet(Map map, Object obj) {
        // A null map still throws NullPointerException here. Only failures from get itself become
        // null, so null covers an absent key, a null value and an unsupported key alike.
        map.getClass();
        try {
            return map.get(obj);
        } catch (ClassCastException | NullPointerException unused) {
            return null;
        }
    }

    static boolean mapEquals(Map map, Object obj) {
        if (map == obj)
            return true;
        if (obj instanceof Map) {
            // Equal when both maps hold the same key-value pairs, whatever their implementation.
            return map.entrySet().equals(((Map) obj).entrySet());
        }
        return false;
    }
}
