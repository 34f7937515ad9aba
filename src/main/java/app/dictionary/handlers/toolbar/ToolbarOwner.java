package app.dictionary.handlers.toolbar;

import android.content.Context;

import com.evrivo.widget.WebView;
import com.torvibex.ActionBarActivity;

import app.common.tasks.ContentController;
import app.dictionary.core.WordSearchController;

/**
 * A screen part whose toolbars a ToolbarController keeps.
 */
public interface ToolbarOwner {
    Context getOwnerContext();

    ActionBarActivity getHostActivity();

    /** Whether the owner is on a handheld's translation screen. */
    boolean isHandheld();

    /**
     * The app's own com.evrivo.widget.WebView, not android.webkit.WebView.
     */
    WebView getContentView();

    ContentController getArticleController();

    WordSearchController getController();
}
