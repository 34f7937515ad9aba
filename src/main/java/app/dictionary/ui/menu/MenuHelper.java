package app.dictionary.ui.menu;

import app.purchase.util.ResourceUtils;

import com.oup.elt.collocations.R;

/**
 * Menu entries that open a screen: their titles.
 */
public final class MenuHelper {
    private MenuHelper() {
    }

    /** A menu entry: its title, and what selecting it does. */
    public interface Listener {
        String getTitle();

        void onSelected();
    }

    public static String getFavoritesTitle() {
        // The title is read through ResourceUtils, so callers need no Context.
        return ResourceUtils.getString(R.string.shdd_menu_favorites);
    }
}
