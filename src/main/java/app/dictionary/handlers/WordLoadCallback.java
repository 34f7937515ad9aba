/*
 * Drives article loading for the translation fragment through a shared state: the captured
 * currentWord and the pending flag. scheduleUpdate captures the controller's word and posts
 * DeferredRefreshTask after 277 ms and DeferredApplyTask after 1111 ms. Either onLoaded or the
 * delayed apply task then calls applyWord, which renders the word only once per schedule and only
 * while the controller still shows it.
 */
package app.dictionary.handlers;

import android.os.Bundle;

import com.torvibex.container.Utils;
import com.torvibex.dictionary.TranslationFragment;
import com.evrivo.core.WordItem;

import app.common.tasks.ContentController;
import app.common.tasks.ContentController.ContentCallback;
import app.dictionary.handlers.article.panel.ArticleHolder;
import app.dictionary.handlers.article.panel.ArticlePresenter;
import app.dictionary.purchase.util.ViewUtils;

public class WordLoadCallback implements ContentCallback {
  public final TranslationFragment fragment;
  /**
   * Captured in scheduleUpdate. The delayed tasks compare it by reference with the controller's
   * current word.
   */
  public WordItem currentWord;
  /**
   * Set once applyWord renders, and reset by scheduleUpdate. It keeps onLoaded and the delayed
   * apply task from rendering the same word twice.
   */
  public boolean pending;

  public WordLoadCallback(TranslationFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Every step that updates the UI is gated on this: the fragment must be attached, its view must
   * not be destroyed, and the host must not be finishing.
   */
  @Override public boolean canUpdate() {
    return !TranslationFragment.isDetached(fragment) && !TranslationFragment.isViewDestroyed(fragment)
      && !fragment.getHostActivity().isFinishing();
  }

  @Override public void onLoaded() {
    if (!canUpdate()) {
      return;
    }
    applyWord();
    TranslationFragment.finishLoad(fragment);
  }

  /**
   * This runs without the canUpdate check that onLoaded uses.
   */
  @Override public void onError() {
    ViewUtils.showErrorView(fragment.getRootView());
    fragment.setContentShown(true);
  }

  /**
   * For example, if scheduleUpdate captures word W at t=0 and onLoaded fires at 500 ms, W is
   * applied then and the 1111 ms task finds pending set and returns. If onLoaded never comes, that
   * task applies W itself.
   */
  @Override public void scheduleUpdate() {
    /* remember the word being loaded */
    pending = false;
    currentWord = fragment.getArticleController().currentWord;
    TranslationFragment.getUiHandler(fragment).postDelayed(new DeferredRefreshTask(this), 277);
    /* apply the word after a longer delay */
    TranslationFragment.getUiHandler(fragment).postDelayed(new DeferredApplyTask(this), 1111);
  }

  /**
   * Stops when the word was already applied, or when the controller has moved to another word
   * since scheduleUpdate.
   */
  public final void applyWord() {
    if (pending) {
      return;
    }

    if (currentWord == null || currentWord != fragment.getArticleController().currentWord) {
      return;
    }
    /* do not render same word twice */
    pending = true;
    Bundle options = new Bundle();
    /* carry over the flags, if present */
    if (fragment.args.containsKey("flags")) {
      options.putBundle("flags",
        fragment.args.getBundle("flags"));
    }
    fragment.args = Utils.createItemArguments(currentWord, options);
    TranslationFragment.setCurrentWord(fragment, currentWord);
    TranslationFragment.loadWordContent(fragment, currentWord);
    ArticleHolder holder = fragment.holder;
    ContentController controller = fragment.getArticleController();
    ArticlePresenter presenter = holder.presenter;
    if (presenter != null) {
      presenter.update();
      ArticlePresenter currentPresenter = holder.presenter;
      boolean canGoBack = controller.canGoBack();
      boolean canGoForward = controller.canGoForward();
      currentPresenter.navigation.setNavigationEnabled(canGoBack, canGoForward);
    }
    if (TranslationFragment.getContentListener(fragment) != null) {
      TranslationFragment.getContentListener(fragment).notifyChanged();
    }
    TranslationFragment.refreshUi(fragment);
    // When setContentShown(false) returns false, the empty state is shown.
    if (!fragment.setContentShown(false)) {
      TranslationFragment.showEmptyState(fragment);
    }
  }
}
