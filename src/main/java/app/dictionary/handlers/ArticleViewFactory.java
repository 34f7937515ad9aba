/*
 * Toolbar controller for the swipe fragment: rather than building a toolbar, it reuses the one on
 * the swipe holder's current page.
 */
package app.dictionary.handlers;

import android.view.View;

import com.torvibex.dictionary.TranslationSwipeFragment;
import com.evrivo.widget.WebView;

import app.dictionary.handlers.toolbar.ArticleToolbar;
import app.dictionary.handlers.toolbar.ToolbarController;
import app.dictionary.handlers.toolbar.ToolbarOwner;

public class ArticleViewFactory extends ToolbarController {
  public final TranslationSwipeFragment fragment;

  @Override
  public ArticleToolbar createArticleToolbar(View view, WebView webView,
      View.OnClickListener listener) {
    // The view, WebView and listener arguments are ignored.
    return TranslationSwipeFragment.getSwipeHolderOf(fragment).getCurrentPage().toolbar;
  }

  public ArticleViewFactory(TranslationSwipeFragment fragment, ToolbarOwner owner) {
    super(owner);
    this.fragment = fragment;
  }
}
