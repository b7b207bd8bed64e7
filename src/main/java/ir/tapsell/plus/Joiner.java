/*
 * Joins the items of an Iterable into a StringBuilder with a separator.
 */
package ir.tapsell.plus;

import java.util.Iterator;

public abstract class Joiner {
    static final CharSequence toCharSequence(Object o) {
        // Throws NullPointerException for a null element before toString is reached.
        o.getClass();
        return (o instanceof CharSequence) ? (CharSequence) o : o.toString();
    }

    public static final StringBuilder appendTo(StringBuilder builder, Iterable parts, String separator) {
        Iterator iterator = parts.iterator();
        // The separator goes only between elements, so [a, b, c] with "," gives "a,b,c". An empty
        // iterable leaves the builder unchanged.
        if (iterator.hasNext()) {
            builder.append(toCharSequence(iterator.next()));
            while (iterator.hasNext()) {
                builder.append(separator);
                builder.append(toCharSequence(iterator.next()));
            }
        }
        return builder;
    }
}
