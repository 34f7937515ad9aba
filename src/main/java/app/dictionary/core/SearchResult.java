package app.dictionary.core;

import app.search.BaseFormGroup;

import com.evrivo.core.WordItem;

/**
 * What a headword lookup found for a text: the entry equal to it, the closest entry, the base-form
 * groups the morphology gave and the entry of the first base form that is a headword.
 */
public class SearchResult {
    /**
     * The text that was looked up.
     */
    public final String word;
    /** The entry equal to the text; -1 when there is none. */
    public final int exactIndex;
    /** The entry nearest to the text; -1 only in an empty list. */
    public final int closestIndex;
    /** The entry of the first base form that matched a headword; -1 for none. */
    public int index = -1;
    /** Every base form equals the text itself. */
    public boolean exactMatch;
    public boolean hasVariants;
    /** The lookup is complete: callers show the item's own entry rather than resume at index. */
    public boolean done;
    /**
     * Null until the morphology's groups are filled in.
     */
    public BaseFormGroup[] groups;
    /** The entries equal to the text, when they were asked for. */
    public WordItem[] wordItems;

    /**
     * index starts at -1, and exactMatch and done start false, until the lookup fills them in.
     */
    public SearchResult(String word, int exactIndex, int closestIndex) {
        this.word = word;
        this.exactIndex = exactIndex;
        this.closestIndex = closestIndex;
    }
}
