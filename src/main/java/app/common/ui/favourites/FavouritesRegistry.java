package app.common.ui.favourites;

import com.evrivo.core.WordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites as the screens use them: the store the app's storage registers (the favourites
 * store; until one is registered nothing is a favourite and nothing is kept), and the listeners
 * told when an entry is added or removed.
 */
public class FavouritesRegistry {
    /** What the registry needs of the favourites store, under the store's own names. */
    public interface Store {
        boolean contains(WordItem item);

        boolean addItem(WordItem item);

        boolean removeItem(WordItem item);
    }

    public Store store;
    public final List<FavouritesListener> listeners = new ArrayList<>();
    /** Set while the listeners are told; changes to the listeners wait in additions and removals. */
    public boolean dispatching;
    public final List<FavouritesListener> additions = new ArrayList<>();
    public final List<FavouritesListener> removals = new ArrayList<>();

    public boolean isFavourite(WordItem item) {
        return store != null && item != null && store.contains(item);
    }

    public boolean add(WordItem item) {
        return store != null && store.addItem(item);
    }

    public boolean remove(WordItem item) {
        return store != null && store.removeItem(item);
    }

    /** Tells the listeners an entry was added (or removed). */
    public void notifyToggled(boolean added) {
        dispatching = true;
        try {
            for (FavouritesListener listener : new ArrayList<>(listeners)) {
                listener.onFavouritesToggled(added);
            }
        } finally {
            dispatching = false;
        }
        listeners.removeAll(removals);
        removals.clear();
        for (FavouritesListener listener : additions) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        additions.clear();
    }
}
