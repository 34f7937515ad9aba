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

  @Override public void a(View drawerView) {
    // Sets full slide progress, as if the drawer were fully open.
    a(1.0F);
    if (e) {
      b(h);
    }

    // b() is called only when the Jc() setting is on.
    if (AppSettings.z().Jc()) {
      ShareActivity.b(shareActivity);
    }

    shareActivity.r();
    shareActivity.onDrawerOpened(drawerView);
    ShareActivity.f(shareActivity).notifyDataSetInvalidated();
  }

  /**
   * An action stored as the g() view's tag runs once on close, and the tag is cleared so it cannot
   * run twice.
   */
  @Override public void b(View drawerView) {
    a(0.0F);
    if (e) {
      b(g);
    }

    if (ShareActivity.g(shareActivity).getTag() instanceof Runnable) {
      ((Runnable) ShareActivity.g(shareActivity).getTag()).run();
      ShareActivity.g(shareActivity).setTag(null);
      ShareActivity.a(shareActivity, true);
    } else {
      ShareActivity.a(shareActivity);
    }

    shareActivity.onDrawerClosed(drawerView);
    if (shareActivity.isFinishing()) {
    }
  }
}
