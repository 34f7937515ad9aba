package app.dictionary.handlers;

import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.SettingsHideBlocksControlFragment;

import app.purchase.DialogUtils;
import app.purchase.ListType;
import app.dictionary.purchase.catalog.CatalogPrefs;
import app.catalog.Product2;

/**
 * Receives block toggles from the page script and keeps the unchecked-label list in preferences.
 */
public class HideBlocksJsBridge extends SettingsHideBlocksControlFragment.HideBlocksCallbacks {
  public final SettingsHideBlocksControlFragment fragment;

  public HideBlocksJsBridge(SettingsHideBlocksControlFragment fragment) {
    this.fragment = fragment;
    // The web view stays hidden until the panel is shown.
    SettingsHideBlocksControlFragment.getWebViewOf(fragment).setVisibility(View.INVISIBLE);
  }

  @Override public void onPanelShown() {
    SettingsHideBlocksControlFragment.getWebViewOf(fragment).setVisibility(View.VISIBLE);
    SettingsHideBlocksControlFragment.getHostActivity(fragment).refreshOptionsMenu();
  }

  /**
   * Called for the page script (hbs.changed), on the main thread; checked true removes the label
   * from the unchecked list, false adds it once.
   */
  @JavascriptInterface @Override public void onChanged(String label, boolean checked) {
    /* open the hide blocks prefs */
    Product2 product = LaunchApplication.getCurrentProduct();
    CatalogPrefs.prefs =
      ListType.getPreferences(LaunchApplication.appContext, ListType.HideBlocks, true);

    /* get unchecked blocks */
    final String key = "unc_" + product.id;
    String unchecked = CatalogPrefs.prefs.getString(key, "");
    boolean edit = false;
    if (checked) {
      /* is this one of unchecked blocks? remove */
      if (!TextUtils.isEmpty(label)) {
        // Splitting "a;b;" gives a and b, so only whole labels match.
        for (String block : unchecked.split(";")) {
          if (label.equals(block)) {
            edit = true;
            break;
          }
        }
      }
      if (edit) {
        /* update prefs */
        CatalogPrefs.prefs.edit()
          .putString(key, unchecked.replace(label + ";", ""))
          .apply();
      }
    } else {
      /* do we have that? no need to add */
      if (!TextUtils.isEmpty(label)) {
        for (String block : unchecked.split(";")) {
          if (label.equals(block)) {
            edit = true;
            break;
          }
        }
      }

      // An empty label is still appended, giving a bare ';'.
      if (!edit) {
        /* add to prefs */
        CatalogPrefs.prefs.edit()
          .putString(key, unchecked + label + ";")
          .apply();
      }
    }

    DialogUtils.trackEvent("hide_settings");
    /* update webview */
    if (SettingsHideBlocksControlFragment.getBlockListener(fragment) != null) {
      // The label is put into the script between quotes unescaped.
      SettingsHideBlocksControlFragment.getBlockListener(fragment).getWebView().loadUrl(
        "javascript:{hbs.hideAll('" + label + "', " + checked + ");}");
    }
  }
}
