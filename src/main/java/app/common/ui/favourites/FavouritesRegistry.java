package app.common.ui.favourites;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The listeners of the favourites. While it dispatches, listeners that register or unregister are
 * kept in additions and removals, which apply once the dispatch is over.
 */
public class FavouritesRegistry {
    public final Set<FavouritesListener> listeners = new LinkedHashSet<>();
    public final Set<FavouritesListener> additions = new LinkedHashSet<>();
    public final Set<FavouritesListener> removals = new LinkedHashSet<>();
    public boolean dispatching;

    public void register(FavouritesListener listener) {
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
