package app.dictionary.ui;

import app.catalog.Component;

import java.util.Comparator;
import java.util.List;

/**
 * Orders sound bases by their place in a priority list of base codes; unlisted ones go last.
 */
public class SoundDbComparator implements Comparator<Component> {
    public final List<String> priority;

    public SoundDbComparator(DictionaryGroup settings, List<String> priority) {
        this.priority = priority;
    }

    @Override
    public int compare(Component first, Component second) {
        return Integer.compare(rank(first), rank(second));
    }

    private int rank(Component component) {
        int index = priority.indexOf(component.productId);
        // Unlisted codes rank at priority.size(), after every listed one and equal to each other;
        // e.g. priority [a, b] gives a 0, b 1, c 2.
        return index < 0 ? priority.size() : index;
    }
}
