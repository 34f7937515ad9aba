package app.common.ui.favourites;

/**
 * Hears changes of the favourites, through the FavouritesRegistry.
 */
public interface FavouritesListener {
    /** Rows fromIndex to toIndex of a favourites list changed. */
    void onRangeChanged(int fromIndex, int toIndex);

    /** An entry was added to the favourites (added) or taken out. */
    void onFavouritesToggled(boolean added);
}
