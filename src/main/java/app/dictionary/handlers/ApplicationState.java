package app.dictionary.handlers;

/**
 * The words screen's word list as the input actions know it: the screen whose search box they fill
 * (DictionaryWordsFragment is the one).
 */
public interface ApplicationState {
}
