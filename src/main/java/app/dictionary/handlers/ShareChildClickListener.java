package app.dictionary.handlers;

import android.view.View;
import android.widget.ExpandableListView;

import com.torvibex.dictionary.ShareActivity;

public class ShareChildClickListener implements ExpandableListView.OnChildClickListener {
  public final ShareActivity activity;

  public ShareChildClickListener(ShareActivity a) {
    activity = a;
  }

  /**
   * Applies the child's action, then invalidates the list so the changed state shows, and passes
   * g() to h().
   */
  @Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    ShareActivity.DrawerChild child = ShareActivity.f(activity).getChild(groupPosition, childPosition);
    child.d.a(child);
    ShareActivity.f(activity).notifyDataSetInvalidated();
    ShareActivity.h(activity).a(ShareActivity.g(activity));
    // Returning true marks the click as consumed.
    return true;
  }
}
