package app.dictionary.handlers;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.TranslationSwipeFragment;
import com.evrivo.core.WordItem;

import org.json.JSONObject;

import app.dictionary.core.WordSearchController;
import app.purchase.DialogUtils;
import app.purchase.util.ResourceUtils;
import app.tasks.BaseArticleCallbacks;
import app.tasks.ArticleCallbacks;
import app.tasks.LoadCallback;
import app.dictionary.ui.AppSettings;
import app.dictionary.core.TranslateArgs;

/**
 * Forwards article events to the wrapped callbacks, adding behaviour tied to the owning swipe
 * fragment where a handler needs it.
 */
public class ArticleBridge extends BaseArticleCallbacks {
  public final TranslationSwipeFragment fragment;
  public final ArticleCallbacks callbacks;

  public ArticleBridge(TranslationSwipeFragment fragment, ActionBarActivity activity,
      WordSearchController controller, PurchaseDialogs dialogs, boolean b, TranslationSwipeFragment.SwipeListener listener,
      ArticleCallbacks articleCallbacks) {
    super(activity, controller, dialogs, b, listener);
    this.fragment = fragment;
    callbacks = articleCallbacks;
  }

  @Override public void a(int b, String m) {
    callbacks.a(b, m);
  }

  /**
   * In handheld mode, after forwarding, focus goes back to the words list's field if that fragment
   * is the one currently attached.
   */
  @Override public void a(WordItem item) {
    callbacks.a(item);
    if (DialogUtils.handheldMode) {
      int f = ResourceUtils.f("words_fragment_in");
      // A non-positive id means the resource is absent, so the lookup is skipped.
      if (f > 0) {
        Fragment wordsFragment = fragment.v().n().a(f);
        if (wordsFragment instanceof DictionaryWordsFragment) {
          ((DictionaryWordsFragment) wordsFragment).fa.requestFocus();
        }
      }
    }
  }

  @Override public void a(WordItem item, String first, String second,
      LoadCallback callback) {
    callbacks.a(item, first, second, callback);
  }

  @Override public void a(String text, LoadCallback callback) {
    callbacks.a(text, callback);
    // The filter is rebuilt from the current word on every text load; with no word or no B()
    // value, default arguments are used.
    WordItem m = j;
    TranslationSwipeFragment.setWordFilter(fragment, m != null &&
        m.B() != null ? new TranslateArgs(m.B()) : new TranslateArgs());
    // The favourites flag is consumed once; while it is set and the j() setting is off, swiping
    // and running heads stay disabled for this article.
    if (TranslationSwipeFragment.getWordFilter(fragment).fromFavourites) {
      TranslationSwipeFragment.getWordFilter(fragment).fromFavourites = false;
      if (!AppSettings.z().j()) {
        TranslationSwipeFragment.getWordFilter(fragment).swipeAllow = false;
        TranslationSwipeFragment.getWordFilter(fragment).showRunningHeads = false;
      }
    }
  }

  @Override public void a(JSONObject object) {
    callbacks.a(object);
  }

  @Override public void b() {
    callbacks.b();
  }

  @Override public boolean c() {
    return true;
  }

  @Override public void e() {
    callbacks.e();
  }

  @Override public View g() {
    return fragment.S();
  }

  @Override public void l() {
    callbacks.l();
  }

  @Override public void m() {
    callbacks.m();
  }

  @Override public void n() {
    callbacks.n();
  }
}
