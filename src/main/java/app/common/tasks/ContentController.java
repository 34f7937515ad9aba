package app.common.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dictionary.core.WordSearchController;
import app.dictionary.tasks.ArticleData;
import app.dictionary.tasks.ResultView;
import app.dictionary.ui.AppSettings;
import app.tasks.ArticleLink;
import app.tasks.OpenWordLink;
import app.tasks.ResultCallback;
import app.tasks.ScrollToHighlight;
import app.tasks.SelectRange;
import app.tasks.SendMail;
import app.tasks.ShareApp;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.torvibex.dictionary.WebImage;

import org.json.JSONObject;

import java.util.LinkedList;

/**
 * The controller of an article WebView. It is the ResultView the WordSearchController renders
 * articles for: it opens items (keeping a back and forward history), receives the rendered article
 * and hands it to its screen through the abstract hooks, loads HTML into the WebView, and answers
 * the page's script (object "shdd": links, mail, share, selection, the page buttons).
 */
public abstract class ContentController extends ResultView {
    /** onStatusChanged code: the word has no entry. */
    public static final int STATUS_NO_MATCH = 1;
    /** The base URL pages are loaded with; the page script's links use the dict: scheme. */
    public static final String BASE_URL = "file:///android_asset/";

    public final WordSearchController controller;
    public WebView webView;
    /** A controller of a secondary view (popup, settings preview), which keeps no history. */
    public final boolean secondary;
    /**
     * When null, followed links open in this controller instead of going to the screen.
     */
    public LinkListener listener;
    public WordItem currentWord;
    public ArticleData article;
    public String html;
    /**
     * Only one is held at a time. The next onPageFinished runs it once and clears it.
     */
    public PendingLoad pendingLoad;
    /**
     * Like pendingLoad, it is called once at the next page finish and then cleared.
     */
    public LoadCallback callback;
    public ContentCallback contentCallback;
    /**
     * One Host per controller, so the page script's calls come back to this controller.
     */
    public final Host host = new Host(this);
    /**
     * push and pop work on the head, so the most recent item is first.
     */
    public final LinkedList<WordItem> backStack = new LinkedList<>();
    public final LinkedList<WordItem> forwardStack = new LinkedList<>();

    /** Follows a link of the article: the screen opens its target. */
    public interface LinkListener {
        void onLink(ArticleLink link);
    }

    /** The screen's side of a load: whether it can still change its views, and the load's steps. */
    public interface ContentCallback {
        boolean canUpdate();

        void onLoaded();

        void onError();

        void scheduleUpdate();
    }

    /** Work to run once the page is loaded (such as restoring the scroll position); cancellable. */
    public static class PendingLoad implements Runnable {
        public final Runnable task;
        public boolean cancelled;

        public PendingLoad(Runnable task) {
            this.task = task;
        }

        /**
         * Only marks the load, which then skips its task when run. load must not be null.
         */
        public static void cancel(PendingLoad load) {
            load.cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled) {
                task.run();
            }
        }
    }

    /** What the article page's script calls (as "shdd"); each call is run on the main thread. */
    public static class Host {
        public final ContentController viewer;

        public Host(ContentController viewer) {
            this.viewer = viewer;
        }

        /**
         * JavascriptInterface methods are called on a WebView thread, so each call is moved to the
         * main thread before it touches views.
         */
        private void post(Runnable task) {
            viewer.activity.runOnUiThread(task);
        }

        /** A cross-reference: its text and the class ("S" + style) of the span it is in. */
        @JavascriptInterface
        public void openWord(String word, String styleId) {
            post(new OpenWordLink(this, word, styleId));
        }

        @JavascriptInterface
        public void sendMail(String address, String body) {
            post(new SendMail(this, address, body));
        }

        @JavascriptInterface
        public void shareApp() {
            post(new ShareApp(this));
        }

        @JavascriptInterface
        public void select(int start, int end) {
            post(new SelectRange(this, start, end));
        }

        @JavascriptInterface
        public void scrollToHighlight(int start, int end) {
            post(new ScrollToHighlight(this, start, end));
        }

        /** A picture of the article: it opens in the picture viewer. */
        @JavascriptInterface
        public void openImage(String url) {
            post(new ShowPicture(viewer, url));
        }

        @JavascriptInterface
        public void addToFavorites() {
            post(new Action(viewer, Action.ADD_FAVOURITE));
        }

        @JavascriptInterface
        public void removeFromFavorites() {
            post(new Action(viewer, Action.REMOVE_FAVOURITE));
        }

        @JavascriptInterface
        public void speak() {
            post(new Action(viewer, Action.SPEAK));
        }

        @JavascriptInterface
        public void morphology() {
            post(new Action(viewer, Action.MORPHOLOGY));
        }
    }

    /** Opens a picture of the article in the picture viewer (WebImage, extras "tag" and "url"). */
    public static class ShowPicture implements Runnable {
        public final ContentController viewer;
        public final String url;

        public ShowPicture(ContentController viewer, String url) {
            this.viewer = viewer;
            this.url = url;
        }

        @Override
        public void run() {
            viewer.activity.startActivity(new Intent(viewer.activity, WebImage.class)
                    .putExtra("tag", "img").putExtra("url", url));
        }
    }

    /** A page button's action, on the main thread. */
    public static class Action implements Runnable {
        public static final int ADD_FAVOURITE = 0;
        public static final int REMOVE_FAVOURITE = 1;
        public static final int SPEAK = 2;
        public static final int MORPHOLOGY = 3;
        public final ContentController viewer;
        public final int action;

        public Action(ContentController viewer, int action) {
            this.viewer = viewer;
            this.action = action;
        }

        @Override
        public void run() {
            switch (action) {
                case ADD_FAVOURITE:
                    viewer.addToFavorites();
                    break;
                case REMOVE_FAVOURITE:
                    viewer.removeFromFavorites();
                    break;
                case SPEAK:
                    viewer.speakWord();
                    break;
                // Any other code, not only MORPHOLOGY, shows the morphology.
                default:
                    viewer.showMorphology();
                    break;
            }
        }
    }

    /** Ends a load: runs the pending work and tells the callback of the load and the screen. */
    public class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The field is cleared before the work runs, so work that sets a new pending load
            // keeps it for the next page.
            PendingLoad load = pendingLoad;
            if (load != null) {
                pendingLoad = null;
                load.run();
            }
            // Cleared before the call, so each callback fires once, and a callback that starts
            // another load can set a new one.
            LoadCallback loaded = callback;
            if (loaded != null) {
                callback = null;
                loaded.onPageLoaded(url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // True keeps dict: links from loading in the WebView; other URLs load normally.
            return openUrl(url);
        }
    }

    /** Passes the loaded page on to the screen. */
    public class ScreenCallback implements LoadCallback {
        @Override
        public void onPageLoaded(String url) {
            // The screen is told only while it can still update its views.
            ContentCallback screen = contentCallback;
            if (screen != null && screen.canUpdate()) {
                screen.onLoaded();
            }
        }
    }

    public ContentController(Activity activity, WordSearchController controller, WebView webView, boolean secondary) {
        // No link listener, so links open in this controller.
        this(activity, controller, webView, secondary, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public ContentController(Activity activity, WordSearchController controller, WebView webView, boolean secondary,
                             LinkListener listener) {
        super(activity);
        this.controller = controller;
        this.secondary = secondary;
        this.listener = listener;
        attach(webView);
    }

    /** Shows articles in webView from now on (the swipe fragment's page changed). */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void attach(WebView webView) {
        this.webView = webView;
        // A null WebView is accepted and only recorded; nothing is set up on it.
        if (webView != null) {
            // JavaScript must be on for the page script and the shdd interface to work.
            webView.getSettings().setJavaScriptEnabled(true);
            // Every JavascriptInterface method of host becomes callable from the page as
            // shdd.<method>.
            webView.addJavascriptInterface(host, "shdd");
            webView.setWebViewClient(new PageClient());
        }
    }

    // The screen's hooks.

    /** An item is being loaded. */
    public abstract void onWordChanged(WordItem word);

    /** A load ended without an article (STATUS_NO_MATCH: message is the word). */
    public abstract void onStatusChanged(int status, String message);

    /** HTML to show in the WebView. */
    public abstract void onContentLoaded(String content, LoadCallback callback);

    /** The rendered article of word. */
    public abstract void onArticleLoaded(WordItem word, String languageCode, String content, LoadCallback callback);

    /** Whether the controller's screen can show articles now. */
    public abstract boolean isReady();

    /** A result the page's script sends. */
    public abstract void onDataReceived(JSONObject object);

    /** The view the article is shown in. */
    public abstract View getContentView();

    public void onDestroyed() {
    }

    public void addToFavorites() {
    }

    public void removeFromFavorites() {
    }

    public void speakWord() {
    }

    public void showMorphology() {
    }

    public void refreshView() {
    }

    // Opening items.

    /** Opens item, the current item goes to the back history. */
    public void open(WordItem item) {
        // Null is ignored and leaves the history unchanged.
        if (item == null) {
            return;
        }
        // Secondary controllers keep no history. A new item also drops the forward history, as in
        // a browser.
        if (currentWord != null && !secondary) {
            backStack.push(currentWord);
            forwardStack.clear();
        }
        load(item);
    }

    /** Loads item's article without touching the history. */
    public void load(WordItem item) {
        currentWord = item;
        // Sets ResultView's current item too, so showArticle finds the item through either field.
        currentItem = item;
        // Registers this view before the lookup starts, so the search controller's answer comes
        // here.
        controller.setResultView(this);
        showItem(item);
        controller.lookUpWord(item);
    }

    /** Opens the article of the entry wordIndex of list listIndex, as a link does. */
    public void loadArticle(Dictionary dictionary, int listIndex, int wordIndex, String label) {
        // Without a dictionary, the list's own dictionary is used.
        Dictionary source = dictionary != null ? dictionary : controller.getDictionaryForList(listIndex);
        WordItem item = source.getItemAt(listIndex, wordIndex);
        // An index with no item opens nothing.
        if (item != null) {
            // An empty or null label keeps the item's own label.
            if (!TextUtils.isEmpty(label)) {
                item.setLabel(label);
            }
            open(item);
        }
    }

    public boolean canGoBack() {
        return !backStack.isEmpty();
    }

    public boolean canGoForward() {
        return !forwardStack.isEmpty();
    }

    /** Shows the previous item; false when there is none. */
    public boolean goBack() {
        if (backStack.isEmpty()) {
            return false;
        }
        // Back from C with back [B, A] shows B, leaving back [A] and forward [C]. load does not
        // touch the history.
        if (currentWord != null) {
            forwardStack.push(currentWord);
        }
        load(backStack.pop());
        return true;
    }

    public boolean goForward() {
        if (forwardStack.isEmpty()) {
            return false;
        }
        // The mirror of goBack: the current item goes onto the back history before the next one
        // loads.
        if (currentWord != null) {
            backStack.push(currentWord);
        }
        load(forwardStack.pop());
        return true;
    }

    /**
     * A URL the page opens. "dict:/<dictionary id>?lang=<language id>#<word>" opens the word's
     * entry (in the list of that language, else in the current item's list); other URLs are left
     * to the WebView. True when handled.
     */
    public boolean openUrl(String url) {
        // For "dict:/x?lang=y#house", the word is "house" and the language is "y".
        Uri uri = Uri.parse(url);
        if (!"dict".equals(uri.getScheme())) {
            return false;
        }
        String word = uri.getFragment();
        // A dict: link without a word is still consumed, so the WebView never tries to load it.
        if (TextUtils.isEmpty(word)) {
            return true;
        }
        WordItem target = controller.lookupWord(word, uri.getQueryParameter("lang"));
        // The word is looked up in the current item's list only when the language lookup found
        // nothing; with no current item, this step is skipped.
        if (target == null && currentWord != null) {
            Dictionary dictionary = controller.getDictionaryForList(currentWord.getListIndex());
            target = AppSettings.getInstance().findWord(dictionary, word, -1, currentWord.getListIndex());
        }
        if (target != null) {
            ArticleLink link = new ArticleLink(word, target.getListIndex(), target.getGlobalIndex());
            // The label is the word as written in the link.
            link.label = word;
            // With a listener the screen opens the link; without one, the target opens here and
            // enters the history.
            if (listener != null) {
                listener.onLink(link);
            } else {
                open(target);
            }
        }
        // Dict links are always consumed, even when no entry is found.
        return true;
    }

    /** Selects the range start..end of the current item's text. */
    public void select(WordItem item, int start, int end, ResultCallback callback) {
        // A null item means the current item. With neither, nothing is selected and callback is
        // not called.
        WordItem word = item != null ? item : currentWord;
        if (word != null) {
            word.setSelectionStart(start);
            word.selectionEnd = end;
            if (callback != null) {
                callback.onResult(word);
            }
        }
    }

    /** Loads HTML into a WebView. */
    public static void loadHtml(WebView webView, String content) {
        // Relative paths in content resolve against the app's assets; the content is read as UTF-8
        // HTML.
        webView.loadDataWithBaseURL(BASE_URL, content, "text/html", "utf-8", null);
    }

    // ResultView: what the WordSearchController tells.

    @Override
    public boolean isCached() {
        return false;
    }

    @Override
    public void showItem(WordItem item) {
        // Sets both current fields, as load does, before telling the screen.
        currentItem = item;
        currentWord = item;
        onWordChanged(item);
        if (contentCallback != null && contentCallback.canUpdate()) {
            contentCallback.scheduleUpdate();
        }
    }

    @Override
    public void showText(int listId, String word) {
        // A no-match answer ends the load: loading is cleared before the screen is told.
        loading = false;
        onStatusChanged(STATUS_NO_MATCH, word);
        if (contentCallback != null && contentCallback.canUpdate()) {
            contentCallback.onError();
        }
    }

    @Override
    public void showArticle(String html, ArticleData data) {
        this.html = html;
        this.article = data;
        // Prefers ResultView's item, then this controller's. With neither, the language code
        // passed on is null.
        WordItem word = currentItem != null ? currentItem : currentWord;
        // Each article gets a new ScreenCallback, which tells the screen once its page has loaded.
        onArticleLoaded(word, word != null ? word.getLanguageCode() : null, html, new ScreenCallback());
    }

    @Override
    public void deliver(WordItem item, int listIndex, String word, ResultCallback listener) {
        Dictionary dictionary = controller.getDictionaryForList(listIndex);
        // item is not used: the word is looked up in the list's dictionary.
        listener.onResult(AppSettings.getInstance().findWord(dictionary, word, -1, listIndex));
    }

    @Override
    public void deliver(String word, ResultCallback listener) {
        // Without a current item, list 0 is searched.
        int listIndex = currentWord != null ? currentWord.getListIndex() : 0;
        deliver(currentWord, listIndex, word, listener);
    }
}
