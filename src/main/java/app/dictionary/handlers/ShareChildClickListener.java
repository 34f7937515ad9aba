/*
 * Handles taps on a child row in the share screen's drawer list by passing the row's item to the
 * activity, then refreshing the list and closing the drawer.
 */
package app.dictionary.handlers;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.core.view.GravityCompat;

import app.navigation.DrawerItem;

import com.torvibex.dictionary.ShareActivity;

public class ShareChildClickListener implements ExpandableListView.OnChildClickListener {
  public final ShareActivity activity;

  public ShareChildClickListener(ShareActivity activity) {
    this.activity = activity;
  }

  /**
   * Applies the child's action, then invalidates the list so the changed state shows, and closes
   * the drawer.
   */
  @Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    // The item is looked up in the adapter by group and child position.
    DrawerItem child = activity.getDrawerAdapter().getChild(groupPosition, childPosition);
    activity.onDrawerChildSelected(child);
    activity.getDrawerAdapter().notifyDataSetInvalidated();
    activity.drawerLayout.closeDrawer(GravityCompat.START);
    // Returning true marks the click as handled.
    return true;
  }
}
