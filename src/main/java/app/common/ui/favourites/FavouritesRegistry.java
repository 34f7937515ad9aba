package app.common.ui.favourites;

import com.evrivo.core.WordItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The favourites as the screens use them: the store the app's storage registers (until one is
 * registered nothing is a favourite and nothing is kept), and the listeners told of changes. While
 * it dispatches, listeners that register or unregister are kept in additions and removals, which
 * apply once the dispatch is over.
 */
public class FavouritesRegistry {
    /** What the registry needs of the favourites store, under the store's own names. */
    public interface Store {
        boolean contains(WordItem item);

        boolean addItem(WordItem item);

        boolean removeItem(WordItem item);
    }

    /**
     * Null until the app's storage registers one; isFavourite, add and remove then all answer
     * false and nothing is kept.
     */
    public Store store;
    public final Set<FavouritesListener> listeners = new LinkedHashSet<>();
    public final Set<FavouritesListener> additions = new LinkedHashSet<>();
    public final Set<FavouritesListener> removals = new LinkedHashSet<>();
    public boolean dispatching;

    public boolean isFavourite(WordItem item) {
        // A null item answers false without asking the store.
        return store != null && item != null && store.contains(item);
    }

    public boolean add(WordItem item) {
        return store != null && store.addItem(item);
    }

    public boolean remove(WordItem item) {
        return store != null && store.removeItem(item);
    }

    public void register(FavouritesListener listener) {
        // During a dispatch the change waits. A register cancels a pending unregister of the same
        // listener, and the reverse.
        if (dispatching) {
            removals.remove(listener);
            additions.add(listener);
        } else {
            listeners.add(listener);
        }
    }

    public void unregister(FavouritesListener listener) {
        if (dispatching) {
            additions.remove(listener);
            removals.add(listener);
        } else {
            listeners.remove(listener);
        }
    }

    /** Tells every listener that an entry was added or taken out. */
    public void dispatchToggled(boolean added) {
        // Iterates a copy, so listeners that register or unregister during the loop don't change
        // who hears this dispatch.
        List<FavouritesListener> current = new ArrayList<>(listeners);
        dispatching = true;
        try {
            for (FavouritesListener listener : current) {
                listener.onFavouritesToggled(added);
            }
        } finally {
            dispatching = false;
            listeners.removeAll(removals);
            listeners.addAll(additions);
            removals.clear();
            additions.clear();
        }
    }
}
