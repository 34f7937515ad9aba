package app.flow.purchase.account;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.catalog.Product2;
import app.purchase.license.LicenseProvider;

import com.torvibex.ActionBarActivity;
import com.torvibex.MainNavDrawerActivity;
import com.torvibex.dictionary.LaunchApplication;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Brings the screens in line with the licences the account gives: after a change they show the
 * products' new state.
 */
public class LicenseSync {

    /** Asks the account's server for its licences again; the screens follow once it answers. */
    public void refresh() {
        // The screens are reloaded as soon as refreshSerials returns.
        LicenseProvider.instance.refreshSerials(LaunchApplication.instance, true);
        reload();
    }

    /** The account licensed the added products and took back the removed ones. */
    public void update(List<? extends Product2> added, List<? extends Product2> removed) {
        // The added and removed lists are not read; any change reloads every screen.
        reload();
    }

    /** The open screens and the drawer show the licences as they are now. */
    public void reload() {
        ActionBarActivity.visit(new ActionBarActivity.ActivityVisitor() {
            @Override
            public boolean visit(int id, WeakReference<Activity> ref) {
                Activity activity = ActionBarActivity.getActivity(ref);
                // Only active ActionBarActivity screens refresh; other screens, and references
                // already cleared, are skipped.
                if (activity instanceof ActionBarActivity && ((ActionBarActivity) activity).isActive()) {
                    ((ActionBarActivity) activity).refresh();
                }
                return true;
            }
        });
        // The drawer is told by a local broadcast, which stays inside this app.
        LocalBroadcastManager.getInstance(LaunchApplication.instance)
                .sendBroadcast(new Intent(MainNavDrawerActivity.ACTION_UPDATE_DRAWER));
    }
}
