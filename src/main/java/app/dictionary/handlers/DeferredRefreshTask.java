/*
 * Runs as a delayed step after WordLoadCallback.scheduleUpdate. It reads the owner's captured word
 * and fragment, and acts only while the fragment can still update and the article controller still
 * shows that word. It then records whether the word has an article, refreshes the options menu and
 * tells the content listener.
 */
package app.dictionary.handlers;

import com.torvibex.dictionary.TranslationFragment;

public class DeferredRefreshTask implements Runnable {
  public final WordLoadCallback owner;

  public DeferredRefreshTask(WordLoadCallback owner) {
    this.owner = owner;
  }

  @Override public void run() {
    if (!owner.canUpdate()) {
      return;
    }
    // Only if the controller still shows the same word
    if (owner.currentWord != null && owner.currentWord == owner.fragment.getArticleController().currentWord) {
      // The flag is stored on the fragment before the menu refresh, so the rebuilt menu can
      // reflect it.
      boolean hasArticle = owner.currentWord.hasArticle();
      TranslationFragment.setHasArticle(owner.fragment, hasArticle);
      // Without an article the menu is left as it is.
      if (hasArticle) {
        owner.fragment.getHostActivity().refreshOptionsMenu();
      }
      // The content listener may be absent, so it is looked up and null-checked before
      // notifyChanged.
      if (TranslationFragment.getContentListener(owner.fragment) != null) {
        TranslationFragment.getContentListener(owner.fragment).notifyChanged();
      }
    }
  }
}
