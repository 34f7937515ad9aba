package app.dictionary.handlers;

import com.torvibex.dictionary.ShareActivity;
import com.torvibex.dictionary.TranslationFragment;
import com.evrivo.core.WordItem;

import java.util.Iterator;

/**
 * Keeps the share activity's dictionary selection matched to the word that was loaded.
 */
public class ShareTranslationListener extends TranslationFragment.Listener {
  public final ShareActivity activity;

  public ShareTranslationListener(ShareActivity activity) {
    this.activity = activity;
  }

  public boolean g() {
    return true;
  }

  public void a(boolean disabled) {
    activity.selectionPanel.button.setEnabled(!disabled);
  }

  public boolean a() {
    return true;
  }

  @Override public void showWord(WordItem item) {
  }

  /**
   * Finds the offered word whose list and entry both match, and makes it current. If none match,
   * the selection is dropped and the label reset to the shared text. A null item or selection does
   * nothing.
   */
  @Override public void onTranslationLoaded(WordItem item) {
    DictionaryGroup group = activity.selectionPanel;
    WordItem view = group.current;
    if (view != null && item != null) {
      Iterator<WordItem> iterator = group.words.iterator();
      while (true) {
        if (!iterator.hasNext()) {
          group.listView.clearChoices();
          group.current = null;
          group.button.setText(group.defaultLabel);
          return;
        }
        WordItem m = iterator.next();
        if (item.getListIndex() == m.getListIndex() && item.getGlobalIndex() == m.getGlobalIndex()) {
          group.current = m;
          return;
        }
      }
    }
  }
}
