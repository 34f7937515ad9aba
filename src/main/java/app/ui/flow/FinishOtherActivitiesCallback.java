/*
 * Visitor over the registered activities that finishes every live activity except the market
 * activity it was built with.
 */
package app.ui.flow;

import android.app.Activity;

import com.torvibex.ActionBarActivity;
import com.torvibex.OpenMarketActivity;

import java.lang.ref.WeakReference;

public class FinishOtherActivitiesCallback implements ActionBarActivity.ActivityVisitor {

    public final OpenMarketActivity activity;

    public FinishOtherActivitiesCallback(OpenMarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean visit(int id, WeakReference<Activity> ref) {
        Activity ref2 = ActionBarActivity.getActivity(ref);

        // A cleared weak reference yields null and is skipped, and true is returned for every
        // entry.
        if (ref2 != null && ref2 != this.activity) {
            ref2.finish();

            String debugMessage = "finishing activity: " + ref2.getLocalClassName();
        }

        return true;
    }
}
