package app.dictionary.handlers;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.torvibex.dictionary.ShareActivity;

import app.dictionary.ui.AppSettings;

/**
 * Drawer toggle that drives the share activity's state on open and close.
 */
public class ShareDrawerListener extends ActionBarDrawerToggle {
  public final ShareActivity shareActivity;

  public ShareDrawerListener(ShareActivity owner, Activity activity, DrawerLayout drawer,
      int i, int i1) {
    super(activity, drawer, i, i1);
    shareActivity = owner;
  }

  @Override public void onDrawerOpened(View drawerView) {
    super.onDrawerOpened(drawerView);
    // collapseWords() is called only when the setting is on.
    if (AppSettings.getInstance().collapsesShareWordsOnDrawer()) {
      ShareActivity.collapseWords(shareActivity);
    }

    shareActivity.onDrawerOpened(drawerView);
    shareActivity.getDrawerAdapter().notifyDataSetInvalidated();
  }

  /**
   * An action stored as the drawer panel's tag runs once on close, and the tag is cleared so it
   * cannot run twice.
   */
  @Override public void onDrawerClosed(View drawerView) {
    super.onDrawerClosed(drawerView);
    View panel = shareActivity.getDrawerPanel();
    if (panel.getTag() instanceof Runnable) {
      ((Runnable) panel.getTag()).run();
      panel.setTag(null);
      shareActivity.onDrawerClosed(drawerView, true);
    } else {
      shareActivity.onDrawerClosed(drawerView, false);
    }

    if (shareActivity.isFinishing()) {
    }
  }
}
