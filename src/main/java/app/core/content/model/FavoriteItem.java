package app.core.content.model;

import com.evrivo.core.WordItem;

/**
 * A row of the favourites: a folder (its name) or an entry (its headword and item).
 */
public class FavoriteItem {
    public enum ItemType {
        Folder,
        Word
    }

    /**
     * A folder's name, or the text of the cursor's word column for an entry.
     */
    public final String name;
    public final ItemType type;
    /** The entry of a word row; null for a folder. */
    public final WordItem item;

    public FavoriteItem(String name, ItemType type, WordItem item) {
        this.name = name;
        this.type = type;
        this.item = item;
    }

    public ItemType getType() {
        return type;
    }
}
