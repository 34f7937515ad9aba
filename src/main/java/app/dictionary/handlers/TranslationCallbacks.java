/*
 * Wraps a second ContentController and passes every article event to it. It adds focus handling on
 * word changes in handheld mode, and it rebuilds the swipe fragment's word filter after each load.
 * Its WebView comes from the dialogs' current page when it is built, and its content view is the
 * swipe fragment's root view.
 */
package app.dictionary.handlers;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.TranslationSwipeFragment;
import com.evrivo.core.WordItem;

import org.json.JSONObject;

import app.common.tasks.ContentController;
import app.common.tasks.LoadCallback;
import app.dictionary.core.WordSearchController;
import app.purchase.DialogUtils;
import app.purchase.util.ResourceUtils;
import app.dictionary.ui.AppSettings;
import app.dictionary.core.TranslateArgs;

/**
 * The swipe fragment's article controller: forwards article events to the wrapped callbacks, adding behaviour tied to the owning swipe
 * fragment where a handler needs it.
 */
public class TranslationCallbacks extends ContentController {
  public final TranslationSwipeFragment fragment;
  public final ContentController callbacks;

  public TranslationCallbacks(TranslationSwipeFragment fragment, ActionBarActivity activity,
      WordSearchController controller, PurchaseDialogs dialogs, boolean b, TranslationSwipeFragment.SwipeListener listener,
      ContentController articleCallbacks) {
    // The article WebView is read from the current page once, when this controller is made.
    super(activity, controller, dialogs.getCurrentPage().articleView, b, listener);
    this.fragment = fragment;
    callbacks = articleCallbacks;
  }

  @Override public void onStatusChanged(int b, String m) {
    callbacks.onStatusChanged(b, m);
  }

  @Override public void onWordChanged(WordItem item) {
    callbacks.onWordChanged(item);
    // The search box gets focus only in handheld mode, and only when the words_fragment_in id
    // resolves to a positive value and that slot holds a DictionaryWordsFragment.
    if (DialogUtils.handheldMode) {
      int f = ResourceUtils.getId("words_fragment_in");
      if (f > 0) {
        Fragment wordsFragment = fragment.getActivity().getSupportFragmentManager().findFragmentById(f);
        if (wordsFragment instanceof DictionaryWordsFragment) {
          ((DictionaryWordsFragment) wordsFragment).searchInput.requestFocus();
        }
      }
    }
  }

  @Override public void onArticleLoaded(WordItem item, String first, String second,
      LoadCallback callback) {
    callbacks.onArticleLoaded(item, first, second, callback);
  }

  @Override public void onContentLoaded(String text, LoadCallback callback) {
    callbacks.onContentLoaded(text, callback);
    // This reads the current word of this controller, not the wrapped one. A missing word or
    // missing translate args gives a fresh default TranslateArgs instead of a copy.
    WordItem m = currentWord;
    TranslationSwipeFragment.setWordFilter(fragment, m != null &&
        m.getTranslateArgs() != null ? new TranslateArgs(m.getTranslateArgs()) : new TranslateArgs());
    // The favourites flag is consumed once; while it is set and the setting is off, swiping
    // and running heads stay disabled for this article.
    if (TranslationSwipeFragment.getWordFilter(fragment).mFromFavourites) {
      TranslationSwipeFragment.getWordFilter(fragment).mFromFavourites = false;
      if (!AppSettings.getInstance().isSwipeInFavouritesEnabled()) {
        TranslationSwipeFragment.getWordFilter(fragment).mSwipeAllow = false;
        TranslationSwipeFragment.getWordFilter(fragment).mShowRunningHeads = false;
      }
    }
  }

  @Override public void onDataReceived(JSONObject object) {
    callbacks.onDataReceived(object);
  }

  @Override public void addToFavorites() {
    callbacks.addToFavorites();
  }

  /**
   * Always reports ready, so loads are never refused for readiness here.
   */
  @Override public boolean isReady() {
    return true;
  }

  @Override public void removeFromFavorites() {
    callbacks.removeFromFavorites();
  }

  @Override public View getContentView() {
    return fragment.getRootView();
  }

  @Override public void speakWord() {
    callbacks.speakWord();
  }

  @Override public void showMorphology() {
    callbacks.showMorphology();
  }

  @Override public void refreshView() {
    callbacks.refreshView();
  }
}
