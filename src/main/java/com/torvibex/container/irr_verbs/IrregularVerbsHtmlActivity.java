/*
 * Shows the bundled irregular-verbs HTML table in a WebView built in code, and swaps in a verb's
 * dictionary article when one of its word links is tapped. Links go through the WebViewClient to
 * an ArticleOpener that has this activity as its Target; showsArticle records that showArticle has
 * replaced the table, and onBackPressed uses it to reload the table instead of leaving.
 */
package com.torvibex.container.irr_verbs;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.catalog.ProductCatalog;
import app.common.tasks.ContentController;

import com.oup.elt.collocations.R;
import com.torvibex.ChildDrawerActivity;
import com.torvibex.container.ArticleOpener;

/**
 * The table of irregular verbs, where the catalog turns it on ("irr_verbs"). A verb opens its
 * dictionary entry in the same view; Back returns to the table.
 */
public class IrregularVerbsHtmlActivity extends ChildDrawerActivity implements ArticleOpener.Target {
    public static final String PAGE = "file:///android_asset/irr_verbs/irregular_verbs.html";
    private static final String LINK_WORD = "word:";

    private WebView webView;
    private ArticleOpener opener;
    private boolean showsArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any view is built, so a product without the table closes at once and
        // nothing below runs.
        if (!ProductCatalog.getInstance().irregularVerbs) {
            finish();
            return;
        }
        setTitle(R.string.irr_verbs_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = new WebView(this);
        setContentView(webView);
        opener = new ArticleOpener(this, this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(LINK_WORD)) {
                    opener.openWord(url.substring(LINK_WORD.length()));
                }
                // Every URL is consumed, so the WebView never navigates by itself; only word:
                // links act, e.g. word:went calls openWord("went"), and any other link is ignored.
                return true;
            }
        });
        webView.loadUrl(PAGE);
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void showArticle(String html) {
        showsArticle = true;
        ContentController.loadHtml(webView, html);
    }

    @Override
    public void onBackPressed() {
        if (showsArticle) {
            showsArticle = false;
            webView.loadUrl(PAGE);
        } else {
            super.onBackPressed();
        }
    }
}
