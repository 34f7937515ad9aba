package app.dictionary.handlers;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvibex.dictionary.AboutActivity;

import app.purchase.util.AppUtils;

public class AboutWebViewClient extends WebViewClient {
  public final AboutActivity activity;

  public AboutWebViewClient(AboutActivity activity) {
    super();
    this.activity = activity;
  }

  /**
   * Every URL goes to AppUtils.openUrl, and true stops the WebView from loading it.
   */
  @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
    AppUtils.openUrl(activity, url);
    return true;
  }
}
