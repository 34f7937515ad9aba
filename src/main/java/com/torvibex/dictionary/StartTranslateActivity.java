package com.torvibex.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.catalog.Product2;
import app.dictionary.core.WordSearchController;
import app.dictionary.tasks.ArticleData;
import app.dictionary.tasks.ResultView;
import app.openapi.DictionaryLoader;
import app.tasks.ResultCallback;
import app.ui.flow.DictionaryLaunchInfo;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;

/**
 * The article screen other apps open, e.g. from the open API's "not found" snackbar. Extras: client
 * (who asks), query (what: the open API sends "look_elsewhere"), value (the word) and
 * not_widget_feature. It shows the article of the word in the app's selected direction, else where
 * the word is elsewhere in the dictionary (another direction, the articles it is in), else the
 * nearest entry. Without a bought dictionary the app's start screen opens instead.
 */
public class StartTranslateActivity extends AppCompatActivity {
    public WebView articleView;
    private ArticleResult result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String word = getIntent().getStringExtra("value");
        Product2 product = LaunchApplication.getCurrentProduct();
        // Without a word, a current product or an available one, the app's start screen opens.
        // NEW_TASK lets it start from a screen other apps launched.
        if (TextUtils.isEmpty(word) || product == null || !product.isAvailable()) {
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
            return;
        }

        articleView = new WebView(this);
        setContentView(articleView);
        setTitle(word);
        ActionBarActivity.applyTheme(this);

        WordSearchController controller = LaunchApplication.getCurrentController();
        // The controller's state is kept only when it is ready and the loaded base is the one
        // opened last. Otherwise the product is opened afresh.
        if (controller.isReady() && DictionaryLoader.currentBase().equals(LaunchApplication.openedBase)) {
            // takes up the direction the open API may have selected
            controller.restoreDictionaryState();
        } else {
            LaunchApplication.selectProduct(product, DictionaryLaunchInfo.forProduct(product));
        }
        result = new ArticleResult(this);
        // The result view is set before any word is sent, so the article reaches this screen's web
        // view.
        controller.setResultView(result);

        Dictionary dictionary = controller.getCurrentDictionary();
        int list = DictionaryLoader.selectedList(controller.dictionarySet);
        // The app's selected list is the one searched first.
        dictionary.selectWordlist(list);
        int index = DictionaryLoader.find(dictionary, word);
        WordItem item = index >= 0 ? dictionary.getItem(null, index, false, false)
                : DictionaryLoader.findElsewhere(dictionary, word, list);
        // Selected again after the search, so the list sent below is current whatever list the
        // search looked in.
        dictionary.selectWordlist(list);
        if (item != null) {
            controller.sendWordMessage(item.getText(), item.getListIndex(), item.getIndex(), null);
        } else {
            // Nothing found anywhere: the typed word goes with index -1 and the selected list.
            controller.sendWordMessage(word, list, -1, null);
        }
    }

    @Override
    protected void onDestroy() {
        WordSearchController controller = LaunchApplication.getCurrentController();
        // Cleared only while it is still this screen's, so a result view another screen has set
        // stays.
        if (result != null && controller.resultView == result) {
            controller.setResultView(null);
        }
        super.onDestroy();
    }

    /** Shows the controller's article in the screen's web view. */
    static class ArticleResult extends ResultView {
        ArticleResult(Activity activity) {
            super(activity);
        }

        private StartTranslateActivity screen() {
            return (StartTranslateActivity) activity;
        }

        @Override
        public boolean isCached() {
            return false;
        }

        @Override
        public void showItem(WordItem item) {
            activity.setTitle(item.getText());
        }

        @Override
        public void showText(int listId, String word) {
            // The word is not shown. The no-match text is HTML-escaped, since it is loaded as a
            // page.
            screen().articleView.loadDataWithBaseURL(null, TextUtils.htmlEncode(
                    activity.getString(R.string.no_match)), "text/html", "utf-8", null);
        }

        @Override
        public void showArticle(String html, ArticleData data) {
            screen().articleView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }

        @Override
        public void deliver(WordItem item, int listIndex, String word, ResultCallback listener) {
            // A word the article asks for is sent by text with index -1, so the controller looks
            // it up in that list.
            LaunchApplication.getCurrentController().sendWordMessage(word, listIndex, -1, null);
        }

        @Override
        public void deliver(String word, ResultCallback listener) {
            WordSearchController controller = LaunchApplication.getCurrentController();
            controller.sendWordMessage(word, controller.getCurrentDictionary().getCurrentWordlistIndex(), -1, null);
        }
    }
}
