package app.common.ui.favourites;

/**
 * Told when favourites change.
 */
public interface FavouritesListener {
    void onRangeChanged(int fromIndex, int toIndex);

    void onFavouritesToggled(boolean added);
}
