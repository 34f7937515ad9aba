package com.torvibex.dictionary;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import app.catalog.ProductCatalog;
import app.common.tasks.ContentController;
import app.dictionary.handlers.AboutWebViewClient;
import app.dictionary.ui.AppSettings;

import com.oup.elt.collocations.R;
import com.torvibex.ChildDrawerActivity;

/**
 * The about screen: the catalog's about text, the app's version and where to write to. Its links
 * open outside the app. The core also asks it for the page of an article of the "about" category.
 */
public class AboutActivity extends ChildDrawerActivity {

    /** The about page, titled by the article's name (the app's name when there is none). */
    public static String buildContent(Context context, String name) {
        // The title is escaped. A null name falls back to the app's label.
        String title = TextUtils.htmlEncode(name != null ? name : context.getString(context.getApplicationInfo().labelRes));
        ProductCatalog catalog = ProductCatalog.getInstance();
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version line shows an empty version.
            version = "";
        }
        String email = AppSettings.getInstance().getSupportEmail();
        // The catalog's about body goes in as HTML, unescaped. The tagline, the version line and
        // the email are escaped.
        return "<html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width\"/></head><body>"
                + "<h1>" + title + "</h1>"
                + "<p><b>" + TextUtils.htmlEncode(catalog.getAboutTagline()) + "</b></p>"
                + catalog.getAboutBody()
                + "<p>" + TextUtils.htmlEncode(context.getString(R.string.about_version, version)) + "</p>"
                + "<p>" + TextUtils.htmlEncode(context.getString(R.string.about_contact)) + ": <a href=\"mailto:"
                + TextUtils.htmlEncode(email) + "\">" + TextUtils.htmlEncode(email) + "</a></p>"
                + "</body></html>";
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        setTitle(R.string.about_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView.setWebViewClient(new AboutWebViewClient(this));
        // A null name titles the page with the app's name.
        ContentController.loadHtml(webView, buildContent(this, null));
    }

    public WebView getWebView() {
        return webView;
    }
}
