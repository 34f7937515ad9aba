package app.dictionary.handlers.toolbar;

import android.view.Menu;
import android.view.MenuItem;

import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;

/**
 * The shown word's actions in the menu (favourites, flash cards, note, sound, morphology).
 */
public class WordActions {
    /**
     * Every word-specific item; an item that is not listed here is never hidden by showIn.
     */
    public static final int[] ITEM_IDS = {R.id.favorites_add, R.id.favorites_del, R.id.flashcards_add,
            R.id.flashcards_del, R.id.note, R.id.voice, R.id.morpho};

    /** Hidden actions, or no word, take the word's items out of the menu. */
    public void showIn(Menu menu, boolean hidden, WordItem item) {
        // When actions are shown and there is a word, the menu is left exactly as it is.
        if (!hidden && item != null) {
            return;
        }
        for (int id : ITEM_IDS) {
            MenuItem menuItem = menu.findItem(id);
            // An id that this menu lacks is skipped.
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
    }
}
