/*
 * Adapts the shared ContentController to the hide-blocks control screen. onArticleLoaded clears
 * the fragment's loading state and stores localized content. onContentLoaded records the content
 * as the current label, loads it into the block controller's web view with the given callback
 * attached, and tells the block listener. Word, status and data callbacks are ignored, and the
 * controller is never ready.
 */
package app.dictionary.handlers;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.SettingsHideBlocksControlFragment;
import com.evrivo.core.WordItem;

import org.json.JSONObject;

import app.dictionary.core.WordSearchController;
import app.common.tasks.ContentController;
import app.common.tasks.LoadCallback;
import app.dictionary.ui.AppSettings;

public class SettingsHideBlocksController extends ContentController {
  public final SettingsHideBlocksControlFragment fragment;

  public SettingsHideBlocksController(SettingsHideBlocksControlFragment fragment,
                                      ActionBarActivity activity,
                                      WordSearchController searchCtrl, WebView webView,
                                      boolean hiddenPanel) {
    super(activity, searchCtrl, webView, hiddenPanel);
    this.fragment = fragment;
  }

  @Override public void onWordChanged(WordItem word) {
    // do nothing here
  }

  @Override public void onStatusChanged(int pos, String percentage) {
    /* noop */
  }

  /**
   * Returns early while the host activity is finishing, so no fragment state is touched then.
   */
  @Override public void onArticleLoaded(WordItem word, String languageCode,
                                        String content, LoadCallback callback) {
    if (SettingsHideBlocksControlFragment.getHostActivity(fragment).isFinishing()) {
      return;
    }
    // Loading is cleared before the empty check, so an empty article still ends the loading state
    // but stores no content.
    SettingsHideBlocksControlFragment.setLoading(fragment, false);
    if (TextUtils.isEmpty(content)) {
      return;
    }
    // Content is localized through AppSettings before it is stored on the fragment.
    String localized = AppSettings.getInstance().localize(content);
    SettingsHideBlocksControlFragment.setContent(fragment, localized);
  }

  @Override public void onContentLoaded(final String content, LoadCallback callback) {
    if (SettingsHideBlocksControlFragment.getHostActivity(fragment).isFinishing()) {
      return;
    }

    // The whole content string is stored as the fragment's current label.
    SettingsHideBlocksControlFragment.setCurrentLabel(fragment, content);
    ContentController controller = SettingsHideBlocksControlFragment.getBlockController(fragment);
    // Cancelling any queued load first keeps it from replacing this page after the load below.
    ContentController.PendingLoad pendingLoad = controller.pendingLoad;
    if (pendingLoad != null) {
      ContentController.PendingLoad.cancel(pendingLoad);
    }
    // The callback hears when the page is in (the control script starts then).
    controller.callback = callback;
    ContentController.loadHtml(controller.webView, content);
    // The listener is told after the load starts, with the same content string. A null listener is
    // skipped.
    if (SettingsHideBlocksControlFragment.getBlockListener(fragment) != null) {
      SettingsHideBlocksControlFragment.getBlockListener(fragment).onBlockChanged(content);
    }
  }

  /**
   * Always false, whatever has loaded.
   */
  @Override public boolean isReady() {
    return false;
  }

  @Override public void onDataReceived(JSONObject object) {
    /* skip */
  }

  @Override public View getContentView() {
    return fragment.getRootView();
  }

  @Override public void onDestroyed() {
  }
}
