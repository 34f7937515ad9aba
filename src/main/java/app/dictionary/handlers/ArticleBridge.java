/*
 * Connects a TranslationFragment to the content controller's events. A word change resets the
 * fragment and shows progress. It then tags the word view, posts a delayed show task and tells the
 * fragment's listener. When content arrives, the text and extra tasks run first, and the HTML is
 * loaded into the web bridge's WebView only when the fragment is not loading. JSON data and
 * refreshes run on the UI thread, and the favourites, voice and morphology commands are sent to
 * the fragment as menu actions.
 */
package app.dictionary.handlers;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItem;
import androidx.fragment.app.Fragment;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.TranslationFragment;
import com.torvibex.dictionary.TranslationSwipeFragment;
import com.evrivo.core.WordItem;

import org.json.JSONObject;

import app.common.tasks.ContentController;
import app.common.tasks.LoadCallback;
import app.dictionary.core.WordSearchController;
import app.dictionary.ui.AppSettings;

public class ArticleBridge extends ContentController {
    public final TranslationFragment fragment;

    public ArticleBridge(final TranslationFragment fragment, final ActionBarActivity activity,
                         final WordSearchController controller, final WebView view,
                         final boolean about, final ContentController.LinkListener listener) {
        super(activity, controller, view, about, listener);
        this.fragment = fragment;
    }

    /**
     * Progress is hidden on every status change, even when no listener is set to hear about the
     * error.
     */
    @Override
    public void onStatusChanged(final int error, final String msg) {
        fragment.setProgressVisible(false);
        if (fragment.getListener() != null) {
            fragment.getListener().onArticleError(error, msg);
        }
    }

    public boolean isAvailable() {
        return false;
    }

    /** The bridge loads articles as soon as it is made. */
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public View getContentView() {
        return fragment.getContentView();
    }

    /**
     * Both the word change and the listener call are skipped while the fragment reports it is
     * loading.
     */
    @Override
    public void onWordChanged(final WordItem item) {
        if (TranslationFragment.isLoading(fragment)) {
            return;
        }

        TranslationFragment.resetState(fragment);

        fragment.setProgressVisible(true);
        // The header is shown only when the new word's text equals the word of the day's text, and
        // only when the translation_fragment slot holds a swipe fragment; otherwise nothing is
        // changed.
        if (AppSettings.getInstance().isWordOfDayEnabled()) {
            Fragment translationFragment =
                    fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.translation_fragment);
            if (translationFragment instanceof TranslationSwipeFragment) {
                View swipeTranslationView =
                        ((TranslationSwipeFragment) translationFragment).getSwipeHolder().getCurrentPage().layout;
                TextView header = (TextView) swipeTranslationView.findViewById(R.id.header_word_of_day);
                header.setVisibility(item.getText().equals(TranslationFragment.getWordOfDay().getText()) ? View.VISIBLE : View.GONE);
            }
        }
        // The word is stored as the view's tag before ShowWordDelayedTask is posted to run 1111 ms
        // later on the fragment's handler.
        fragment.wordView.setTag(item);
        TranslationFragment.getHandler(fragment).postDelayed(new ShowWordDelayedTask(this), 1111L);

        // The current word is replaced only if one is already set, so a null current word stays
        // null here.
        if (TranslationFragment.getCurrentWord(fragment) != null) {
            TranslationFragment.setCurrentWord(fragment, item);
        }

        if (fragment.getListener() != null) {
            fragment.getListener().showWord(item);
        }
    }

    @Override
    public void onArticleLoaded(WordItem item, String languageCode, String xhtml, LoadCallback callback) {
        // The load callback is kept on the translation holder only when the fragment has one;
        // otherwise it is dropped.
        TranslationFragment.showTranslationFor(fragment, item, xhtml, languageCode);
        if (TranslationFragment.getTranslationHolder(fragment) != null) {
            TranslationFragment.getTranslationHolder(fragment).callback = callback;
        }
    }

    @Override
    public void onContentLoaded(final String url, final LoadCallback callback) {
// do not even attempt at loading if fragment has been destroyed or activity has finished
        if (TranslationFragment.isDestroyedFlag(fragment) || fragment.getActivity().isFinishing()
                || !fragment.getArticleController().isReady()) {
            return;
        }

        // Both tasks run at once on this thread through call(), and their results are stored even
        // when the loading check below ends the method.
        TranslationFragment.setTranslationText(fragment, new TranslationTextTask(this, url).call());
        TranslationFragment.setTranslationExtra(fragment, new TranslationExtraTask(this, url).call());

        if (TranslationFragment.isLoading(fragment)) {
            return;
        }

        // Progress and state are cleared only for a load that was not overtaken by another one.
        TranslationFragment.hideProgress(fragment);
        TranslationFragment.clearState(fragment);

        // Any load still pending on the web bridge is cancelled before this URL is loaded into the
        // bridge's WebView.
        ContentController bridge = fragment.getWebBridge();
        ContentController.PendingLoad task = bridge.pendingLoad;
        if (task != null) {
            ContentController.PendingLoad.cancel(task);
        }
        ContentController.loadHtml(bridge.webView, url);

        // The callback is set on the web bridge after loadHtml, and the listener is given the
        // bridge's current word rather than this controller's.
        fragment.getWebBridge().callback = callback;
        if (fragment.getListener() != null) {
            fragment.getListener().onTranslationLoaded(fragment.getWebBridge().currentWord);
        }
    }

    @Override
    public void onDataReceived(final JSONObject object) {
        // Data that arrives while the fragment is loading, destroyed or has no live activity is
        // dropped.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()
                || TranslationFragment.isDestroyedFlag(fragment) || TranslationFragment.isLoading(fragment)) {
            return;
        }

        // runOnUiThread runs the task at once when called on the UI thread, and posts it
        // otherwise.
        fragment.getActivity().runOnUiThread(new JsonResultTask(this, object));
    }

    /**
     * Each command builds a bare ActionMenuItem carrying only the item id, so sendAction treats it
     * like a tap on that menu item.
     */
    @Override
    public void addToFavorites() {
        fragment.sendAction(new ActionMenuItem(fragment.getActivity(), 0,
                R.id.favorites_add, 0, 0, null));
    }

    @Override
    public void removeFromFavorites() {
        fragment.sendAction(new ActionMenuItem(fragment.getActivity(), 0,
                R.id.favorites_del, 0, 0, null));
    }

    @Override
    public void speakWord() {
        fragment.sendAction(new ActionMenuItem(fragment.getActivity(), 0,
                R.id.voice, 0, 0, null));
    }

    @Override
    public void showMorphology() {
        fragment.sendAction(new ActionMenuItem(fragment.getActivity(), 0,
                R.id.morpho, 0, 0, null));
    }

    @Override
    public void refreshView() {
        // The same liveness checks as onDataReceived apply, except that a loading fragment still
        // gets its refresh.
        if (fragment.getActivity() == null || TranslationFragment.isDestroyedFlag(fragment)
                || fragment.getActivity().isFinishing()) {
            return;
        }

        fragment.getActivity().runOnUiThread(new RefreshViewTask(this));
    }

}
