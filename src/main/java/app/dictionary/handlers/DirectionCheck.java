package app.dictionary.handlers;

import android.app.Activity;

import app.dictionary.core.WordSearchController;

import com.evrivo.core.Dictionary;

/**
 * Whether the words screen offers to switch the dictionary's direction.
 */
public final class DirectionCheck {
    /**
     * Not instantiable; only the static check is used.
     */
    private DirectionCheck() {
    }

    /** Only a dictionary that has a list in the other direction can be switched. */
    public static boolean check(Activity activity, Dictionary dictionary, WordSearchController controller) {
        // A null dictionary, or one without a paired list, offers no switch.
        return dictionary != null && dictionary.hasPairedList();
    }
}
