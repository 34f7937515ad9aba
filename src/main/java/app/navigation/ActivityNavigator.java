package app.navigation;

/**
 * The places the drawer and the screens navigate to. ItemSelector switches on the ordinals, so the
 * order stays: 1 a row selected as a whole, 2 the current product, 3 the manage row, 7 the
 * catalogue search, 10 and 12 rows selected as a whole.
 */
public enum ActivityNavigator {
    /**
     * Append new places at the end: an insertion shifts every later ordinal, e.g. FIND_DICTIONARY
     * off 7.
     */
    UNKNOWN,
    CATALOGUE,
    MY_DICTIONARIES_PRODUCT,
    MY_DICTIONARIES_MANAGE,
    MY_DICTIONARIES,
    MY_DICTIONARY_MANAGE,
    FIND_DICTIONARY_STATE,
    FIND_DICTIONARY,
    INFO,
    INFO_SOFTWARE,
    FAVORITES,
    INFO_ACKNOWLEDGEMENTS,
    HISTORY,
    INFO_NEWS,
    INFO_RATE_APP,
    SETTINGS,
    IVS_LOGIN,
    GAMES_DOAS_QUIZ,
    NOTES,
    FLASHCARDS
}
