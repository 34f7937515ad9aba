package app.dictionary.core.list;

import java.util.Set;

/**
 * What a row is bound with besides its entry: the list's display options, the words to highlight
 * in the row (null for none) and whether the row is the list's checked one.
 */
public class BindContext {
    public final DisplayOptions options;
    public final Set<String> highlight;
    /**
     * Taken from the adapter's checkedPosition; the holder shows it as the row's activated state.
     */
    public final boolean checked;

    public BindContext(DisplayOptions options, Set<String> highlight, boolean checked) {
        this.options = options;
        this.highlight = highlight;
        this.checked = checked;
    }
}
