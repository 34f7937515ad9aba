package app.dictionary.core.list;

/**
 * What a result list was searched for, when the rows are not entries to open: spelling
 * suggestions, whose words go into the search box.
 */
public enum SearchType {
    /**
     * The only kind; a list with no special kind leaves searchType null.
     */
    SpellingSearch
}
