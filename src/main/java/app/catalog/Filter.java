package app.catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the items of a list that match, in their order.
 */
public abstract class Filter {
    public abstract boolean matches(Object item);

    /**
     * Returns a new list in input order and leaves the input unchanged. An empty input gives an
     * empty list.
     */
    public <T> List<T> filter(List<T> items) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (matches(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
