/*
 * Reacts to favourite toggles by re-registering itself with the shared favourites registry,
 * invalidating the activity's options menu and refreshing the fragment's favourites state. Range
 * changes are ignored.
 */
package app.dictionary.handlers;

import com.torvibex.dictionary.TranslationFragment;

import app.dictionary.ui.AppSettings;
import app.common.ui.favourites.FavouritesListener;
import app.common.ui.favourites.FavouritesRegistry;

public class FavouritesChangeListener implements FavouritesListener {
  public final TranslationFragment fragment;

  public FavouritesChangeListener(TranslationFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onRangeChanged(int fromIndex, int toIndex) {
    /* noop */
  }

  @Override public void onFavouritesToggled(boolean added) {
    FavouritesRegistry favouritesRegistry =
      AppSettings.getInstance().getFavouritesRegistry();
    // While the registry is dispatching, this listener takes itself out of the registry's removals
    // set. Otherwise it queues itself in additions.
    if (favouritesRegistry.dispatching) {
      favouritesRegistry.removals.remove(this);
    } else {
      favouritesRegistry.additions.add(this);
    }
    // requireActivity throws if the fragment is not attached at this point.
    fragment.requireActivity().invalidateOptionsMenu();
    TranslationFragment.refreshFavourites(fragment);
  }
}
