package app.dictionary.handlers;

import android.view.View;
import android.widget.AbsListView;

import app.navigation.DrawerBase;
import app.purchase.util.AppUtils;

public class ListVisibilityListener implements DrawerBase.VisibilityListener {
  public final DictionaryWordsFragment owner;

  public ListVisibilityListener(DictionaryWordsFragment owner_) {
    this.owner = owner_;
  }

  /**
   * When visible, the list is stopped with a zero scroll and its animation cleared. When hidden,
   * focus returns to the fa field.
   */
  @Override public void a(boolean visible) {
    if (visible) {
      AppUtils.a(owner.fa);
      View v = owner.ba.a;
      // smoothScrollBy(0, 0) halts any fling that is still running.
      if (v instanceof AbsListView) {
        ((AbsListView) v).smoothScrollBy(0, 0);
      }
      v.clearAnimation();
    } else {
      owner.fa.requestFocus();
    }
  }
}
