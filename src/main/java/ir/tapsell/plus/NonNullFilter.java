/*
 * Singleton mapper that takes a List and returns a new ArrayList with the same elements in order,
 * dropping nulls. The input list is not modified. A non-List argument throws ClassCastException.
 */
package ir.tapsell.plus;

import java.util.ArrayList;
import java.util.List;

public final class NonNullFilter implements ResultMapper {

    public static final NonNullFilter INSTANCE = new NonNullFilter();

    private NonNullFilter() {}

    @Override
    public final Object apply(Object item) {
        List unfiltered = (List) item;
        List filtered = new ArrayList();
        for (Object o : unfiltered) {
            Object data = o;
            if (data != null) filtered.add(data);
        }
        return filtered;
    }
}
