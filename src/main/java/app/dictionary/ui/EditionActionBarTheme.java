package app.dictionary.ui;

import app.purchase.ActionBarTheme;

/**
 * The action bar theme of EditionSettings: the one standard theme in the colour of the current
 * product.
 */
public class EditionActionBarTheme extends ActionBarTheme {

    public EditionActionBarTheme(EditionSettings settings, int selected, ThemeOption[] options, int defaultBackground) {
        // The settings are not passed on; the base theme gets only the selection, options and
        // default background.
        super(selected, options, defaultBackground);
    }
}
