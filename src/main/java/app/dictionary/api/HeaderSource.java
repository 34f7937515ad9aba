package app.dictionary.api;

/**
 * The header of an engine's base (a sound base or a morphology base): its size, its strings and
 * the language it is for.
 */
public interface HeaderSource {
    int getWordCount();

    /**
     * A string of the header table, by column and row.
     */
    String getHeaderString(int column, int row);

    /** The packed 4-letter code of the base's language. */
    int getLanguageCode();
}
