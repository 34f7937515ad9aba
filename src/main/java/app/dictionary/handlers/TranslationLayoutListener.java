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
   * Hides the demo row and its divider; the b view is hidden only when s() is false.
   */
  @Override public void a() {
    LinearLayout c = TranslationSwipeFragment.getSwipeHolderOf(fragment).b().c;
    c.findViewById(R.id.demo).setVisibility(View.GONE);
    c.findViewById(R.id.demo_divider).setVisibility(View.GONE);
    if (!fragment.s()) {
      TranslationSwipeFragment.getSwipeHolderOf(fragment).b().a.b.setVisibility(View.GONE);
    }
  }

  /**
   * Binds the new layout, then swaps the toolbar. When s() is false, the article toolbar is
   * replaced and its text cleared before zoom is wired to the layout.
   */
  @Override public void a(PurchaseDialogs.ArticleLayout layout) {
    SwitcherLayout layout_ = TranslationSwipeFragment.getSwipeHolderOf(fragment).a().c;
    TranslationSwipeFragment.bindLayoutViews(fragment, layout_);
    fragment.ma = layout.b;
    if (fragment.s()) {
      fragment.Y.d();
    } else {
      ToolbarController view = fragment.Y;
      view.d = layout.a;
      view.d.l.m.setText("");
      view.d.l.f();
    }
    fragment.Ja();
    TranslationSwipeFragment.initZoomControls(fragment, (View) layout_);
    TranslationSwipeFragment.enablePinchZoomFor(fragment, layout_);
  }
}
