package app.dictionary.handlers;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.torvibex.dictionary.ShareActivity;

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
      Runnable action = (Runnable) panel.getTag();
      panel.setTag(null);
      action.run();
      shareActivity.onDrawerClosed(drawerView, true);
    } else {
      shareActivity.onDrawerClosed(drawerView, false);
    }
  }
}
