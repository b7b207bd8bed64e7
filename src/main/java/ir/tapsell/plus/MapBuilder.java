/*
 * Collects map entries and produces a MapFieldSchema wrapping an unmodifiable view of them.
 */
package ir.tapsell.plus;

import java.util.Collections;
import java.util.HashMap;

public final class MapBuilder {
    private HashMap map = new HashMap<>();

    public final MapFieldSchema build() {
        if (this.map == null) {
            throw new IllegalStateException("cannot call build() twice");
        }
        MapFieldSchema result = new MapFieldSchema(Collections.unmodifiableMap(this.map), null);
        // Clearing the field makes a second call to build throw instead of producing a second
        // schema over the same map.
        this.map = null;
        return result;
    }
}
