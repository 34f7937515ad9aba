package app.dictionary.handlers;

import android.view.View;
import android.widget.LinearLayout;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.TranslationSwipeFragment;
import com.evrivo.widget.SwitcherLayout;

import app.dictionary.handlers.toolbar.ToolbarController;

public class TranslationLayoutListener implements PurchaseDialogs.LayoutListener {
  public final TranslationSwipeFragment fragment;

  public TranslationLayoutListener(TranslationSwipeFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Hides the demo row and its divider; the header is hidden only when isHandheld() is false.
   */
  @Override public void onPageHidden() {
    SwitcherLayout c = TranslationSwipeFragment.getSwipeHolderOf(fragment).getNextPage().layout;
    c.findViewById(R.id.demo).setVisibility(View.GONE);
    c.findViewById(R.id.demo_divider).setVisibility(View.GONE);
    if (!fragment.isHandheld()) {
      TranslationSwipeFragment.getSwipeHolderOf(fragment).getNextPage().header.view.setVisibility(View.GONE);
    }
  }

  /**
   * Binds the new layout, then swaps the toolbar. When isHandheld() is false, the article toolbar
   * is replaced and its text cleared before zoom is wired to the layout.
   */
  @Override public void onPageShown(PurchaseDialogs.PendingRestore layout) {
    SwitcherLayout layout_ = TranslationSwipeFragment.getSwipeHolderOf(fragment).getCurrentPage().layout;
    TranslationSwipeFragment.findLayoutViews(fragment, layout_);
    fragment.articleView = layout.articleView;
    if (fragment.getArticleController() != null) {
      fragment.getArticleController().attach(layout.articleView);
    }
    if (fragment.isHandheld()) {
      fragment.articleViewFactory.refresh();
    } else {
      ToolbarController view = fragment.articleViewFactory;
      view.articleToolbar = layout.toolbar;
      view.articleToolbar.title.setText("");
      view.articleToolbar.clear();
    }
    fragment.getHostActivity().refreshOptionsMenu();
    TranslationSwipeFragment.initZoomControls(fragment, (View) layout_);
    TranslationSwipeFragment.enablePinchZoom(fragment, layout_);
  }
}
