package app.dictionary.core.list;

/**
 * How the rows of a list show their entries: the headword alone, or with its second line (the word
 * class, variant 3).
 */
public class DisplayOptions {
    public enum Mode {
        HEADWORD,
        FULL
    }

    /**
     * FULL by default: rows show their second line unless switched to HEADWORD.
     */
    public Mode mode = Mode.FULL;
}
