/*
 * Listens for favourites broadcasts and brings the translation screen in line with them. It
 * rebuilds the host's options menu, then pushes the current word's favourite state into the
 * article page by script.
 */
package app.dictionary.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvibex.dictionary.TranslationFragment;
import com.evrivo.core.WordItem;

import app.common.tasks.ContentController;

public class FavouritesBroadcastReceiver extends BroadcastReceiver {
  public final TranslationFragment fragment;

  public FavouritesBroadcastReceiver(TranslationFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onReceive(Context context, Intent intent) {
    // The menu is refreshed even when no word is shown, before the early return below.
    fragment.getHostActivity().refreshOptionsMenu();
    WordItem currentWord = TranslationFragment.getCurrentWord(fragment);
    if (currentWord == null) {
      return;
    }

    ContentController controller = fragment.getArticleController();
    boolean isFavourite = TranslationFragment.getFavourites(fragment).isFavourite(currentWord);
    // The boolean is written into the script text, so a favourite word produces
    // "javascript:updateAddToFavouritesBlock(true)" and any other word produces "...(false)".
    controller.webView.loadUrl("javascript:updateAddToFavouritesBlock(" + isFavourite + ")");
  }
}
