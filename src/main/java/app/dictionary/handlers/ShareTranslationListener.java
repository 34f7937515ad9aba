package app.dictionary.handlers;

import com.torvibex.dictionary.ShareActivity;
import com.torvibex.dictionary.TranslationFragment;
import com.evrivo.core.WordItem;

/**
 * Keeps the share activity's word selection matched to the word that was loaded.
 */
public class ShareTranslationListener extends TranslationFragment.Listener {
  public final ShareActivity activity;

  public ShareTranslationListener(ShareActivity a1) {
    activity = a1;
  }

  /** The selection button waits while a word loads. */
  @Override public void showWord(WordItem item) {
    activity.selectionPanel.button.setEnabled(false);
  }

  @Override public void onArticleError(int error, String message) {
    activity.selectionPanel.button.setEnabled(!activity.selectionPanel.words.isEmpty());
  }

  /**
   * Finds the offered word whose list and entry both match, and makes it current. If none match
   * (a link led elsewhere), the selection is dropped and the label reset to the shared text. A
   * null item does nothing.
   */
  @Override public void onTranslationLoaded(WordItem item) {
    DictionaryGroup group = activity.selectionPanel;
    group.button.setEnabled(true);
    if (item == null) {
      return;
    }
    for (WordItem m : group.words) {
      if (item.getListIndex() == m.getListIndex() && item.getGlobalIndex() == m.getGlobalIndex()) {
        group.select(m);
        return;
      }
    }
    group.select(null);
  }
}
