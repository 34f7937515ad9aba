/*
 * Visitor over the registered activities that removes the entry of any activity whose weak
 * reference has been cleared, returning true for every entry.
 */
package app.ui.flow;

import android.app.Activity;

import com.torvibex.ActionBarActivity;

import java.lang.ref.WeakReference;

public class WeakActivityRemover implements ActionBarActivity.ActivityVisitor {

    public WeakActivityRemover(ActionBarActivity activity) {
    }

    @Override
    public boolean visit(int id, WeakReference<Activity> ref) {
        if (ActionBarActivity.getActivity(ref) == null) {
            ActionBarActivity.activities.remove(id);
        }

        return true;
    }

}
