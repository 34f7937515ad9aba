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

  public ShareTranslationListener(ShareActivity a1) {
    activity = a1;
  }

  @Override public boolean g() {
    return true;
  }

  @Override public void a(boolean disabled) {
    ShareActivity.c(activity).ca.setEnabled(!disabled);
  }

  @Override public boolean a() {
    return true;
  }

  @Override public void a(WordItem item) {
  }

  /**
   * Finds the selection entry whose k() and l() both match, and makes it current. If none match,
   * the selection is dropped and the label reset to da. A null item or selection does nothing.
   */
  @Override public void b(WordItem item) {
    DictionaryGroup group = ShareActivity.c(activity);
    DictionaryGroup.Selection view = group.fa;
    if (view != null && item != null) {
      Iterator iterator = view.d.b.iterator();
      while (true) {
        if (!iterator.hasNext()) {
          DictionaryGroup.Selection.a(group.fa, false);
          group.fa = null;
          group.ca.setText(group.da);
          return;
        }
        WordItem m = (WordItem) iterator.next();
        if (item.k() == m.k() && item.l() == m.l()) {
          group.fa.e = m;
          return;
        }
      }
    }
  }
}
