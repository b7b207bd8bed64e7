/*
 * Static helpers for null-tolerant equality, varargs hashing and strings of the form Name{a=1,
 * b=2}. toStringHelper returns a ToStringHelper that collects name=value entries through chained
 * add calls and joins them when toString is called.
 */
package ir.tapsell.plus;

import com.google.common.base.Preconditions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ObjectHelpers {

    /**
     * The same reference, including both null, gives true. A null first argument with a non-null
     * second gives false. Otherwise a.equals(b) decides.
     */
    public static boolean equal(Object a, Object b) {
        boolean result = true;
        if (a != b) {
            if (a != null) {
                result = a.equals(b);
                return result;
            }
            result = false;
        }
        return result;
    }

    /**
     * Order-sensitive: hash(1, 2) is 994 while hash(2, 1) is 1024, and null elements count as 0.
     */
    public static int hash(final Object... objects) {
        return Arrays.hashCode(objects);
    }

    public static ToStringHelper toStringHelper(final Object self) {
        return new ToStringHelper(self);
    }

    public static final class ToStringHelper {
        private final Object instance;
        private final List values;

        ToStringHelper(final Object self) {
            Preconditions.checkNotNull(self);
            instance = self;
            values = new ArrayList<>();
        }

        public ToStringHelper add(final String name, final Object value) {
            Preconditions.checkNotNull(name);
            // The value is turned into text at this point, so later changes to the object do not
            // show up; a null value prints as null.
            String propValStr = name + "=" + value;
            values.add(propValStr);
            return this;
        }

        /**
         * Uses the wrapped object's simple class name, so an anonymous class gives an empty
         * prefix. Entries appear in add order, separated by ", " with none after the last.
         */
        public String toString() {
            int len = values.size();

            StringBuilder builder = new StringBuilder(100);
            builder.append(instance.getClass().getSimpleName()).append('{');
            for (int i = 0; i < len; i++) {
                Object object = values.get(i);
                builder.append(object);
                if (i < len - 1) {
                    builder.append(", ");
                }
            }

            builder.append('}');
            return builder.toString();
        }
    }

}
