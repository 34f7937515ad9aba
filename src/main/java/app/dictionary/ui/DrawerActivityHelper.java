package app.dictionary.ui;

import app.dictionary.core.WordSearchController;

import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.WordsActivity;

/**
 * Which words screens count as dictionary screens, for the profiles' search states and row styles.
 */
public class DrawerActivityHelper {

    /** The words screen is a dictionary screen while it shows a dictionary (not a phrasebook or game). */
    public static boolean isDictionaryScreen(WordsActivity activity) {
        // The type is read from the app's current controller, not from the activity; a null
        // activity is never a dictionary screen.
        return activity != null
                && LaunchApplication.getCurrentController().getCurrentType() == WordSearchController.ProductType.DICTIONARY;
    }
}
