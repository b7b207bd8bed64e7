/*
 * Holds an ordered list of JSON items and lets callers iterate over it. Two arrays are equal when
 * their element lists are equal. Reading it as a string works only when it holds exactly one
 * element.
 */
package ir.tapsell.plus;

import java.util.ArrayList;
import java.util.Iterator;

public final class JsonElementArray extends JsonItem implements Iterable<JsonItem> {
    private final ArrayList<JsonItem> elements = new ArrayList<>();

    private JsonItem getSingleElement() {
        int size = this.elements.size();
        if (size == 1) {
            return this.elements.get(0);
        }
        // For example, an empty array reports "size 0" in the exception message.
        throw new IllegalStateException("Array must have size 1, but has size " + size);
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || ((obj instanceof JsonElementArray) && ((JsonElementArray) obj).elements.equals(this.elements));
    }

    @Override
    public int hashCode() {
        return this.elements.hashCode();
    }

    @Override
    public Iterator<JsonItem> iterator() {
        return this.elements.iterator();
    }

    @Override
    public String getAsString() {
        return getSingleElement().getAsString();
    }


    public void add(JsonItem item) {
        if (item == null) {
            // A null item is stored as the shared JSON null item, so the list itself never holds a
            // Java null.
            item = JsonNullItem.INSTANCE;
        }
        elements.add(item);
    }
}
