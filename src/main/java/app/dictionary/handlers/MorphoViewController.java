/*
 * Adapts the shared ContentController to the morphology screen. Only onContentLoaded does work:
 * while the host activity is still running, it cancels any pending load on the fragment's
 * controller and puts the given HTML into that controller's web view. Word, status, article and
 * data callbacks are ignored, and the controller reports that it is never ready.
 */
package app.dictionary.handlers;

import android.view.View;
import android.webkit.WebView;

import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.TranslationMorphoFragment;
import com.evrivo.core.WordItem;

import org.json.JSONObject;

import app.dictionary.core.WordSearchController;
import app.common.tasks.ContentController;
import app.common.tasks.LoadCallback;

public class MorphoViewController extends ContentController {
  public final TranslationMorphoFragment fragment;

  public MorphoViewController(TranslationMorphoFragment fragment, ActionBarActivity activity,
                              WordSearchController searchCtrl, WebView webView,
                              boolean isTranslation) {
    super(activity, searchCtrl, webView, isTranslation);
    this.fragment = fragment;
  }

  @Override public void onWordChanged(WordItem word) {
    /* nothing to do here */
  }

  @Override public void onStatusChanged(int pos, String percentage) {
    /* nothing to do here */
  }

  /**
   * The callback argument is not kept, so no ContentCallback hears about this page load.
   */
  @Override public void onContentLoaded(String content, LoadCallback callback) {
    if (TranslationMorphoFragment.getHostActivity(fragment).isFinishing()) {
      return;
    }
    /* Load content into the web view */
    ContentController controller = TranslationMorphoFragment.getController(fragment);
    // Cancelling first stops an earlier queued load from replacing this content afterwards.
    ContentController.PendingLoad pendingLoad = controller.pendingLoad;
    if (pendingLoad != null) {
      ContentController.PendingLoad.cancel(pendingLoad);
    }
    // The target is the web view of the controller returned by the fragment, not necessarily this
    // instance's.
    ContentController.loadHtml(controller.webView, content);
  }

  @Override public void onArticleLoaded(WordItem word, String languageCode, String content,
                                        LoadCallback callback) {

  }

  /**
   * Always false, whatever has loaded.
   */
  @Override public boolean isReady() {
    return false;
  }

  @Override public void onDataReceived(JSONObject object) {
    /* Overridden, nothing to do here */
  }

  @Override public View getContentView() {
    return fragment.getRootView();
  }

  @Override public void onDestroyed() {
  }
}
