package app.dictionary.handlers;

import android.view.View;
import android.widget.AbsListView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.purchase.util.AppUtils;

/**
 * Follows the words screen's drawer: while it shows, the keyboard is hidden and the list stopped;
 * once it is closed the search box gets the focus back.
 */
public class ListVisibilityListener implements DrawerLayout.DrawerListener {
  public final DictionaryWordsFragment owner;

  public ListVisibilityListener(DictionaryWordsFragment owner_) {
    this.owner = owner_;
  }

  /**
   * When visible, the list is stopped with a zero scroll and its animation cleared. When hidden,
   * focus returns to the search box.
   */
  public void onVisibilityChanged(boolean visible) {
    if (owner.searchInput == null) {
      return;
    }
    if (visible) {
      AppUtils.hideKeyboard(owner.searchInput);
      View v = owner.listView.view;
      // smoothScrollBy(0, 0) halts any fling that is still running.
      if (v instanceof AbsListView) {
        ((AbsListView) v).smoothScrollBy(0, 0);
      }
      v.clearAnimation();
    } else {
      owner.searchInput.requestFocus();
    }
  }

  @Override public void onDrawerOpened(View drawerView) {
    onVisibilityChanged(true);
  }

  @Override public void onDrawerClosed(View drawerView) {
    onVisibilityChanged(false);
  }

  @Override public void onDrawerSlide(View drawerView, float slideOffset) {
  }

  @Override public void onDrawerStateChanged(int newState) {
  }
}
