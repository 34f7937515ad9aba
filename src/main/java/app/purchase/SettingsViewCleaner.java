package app.purchase;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.dictionary.ui.AppSettings;

import com.torvibex.MainNavDrawerActivity;
import com.torvibex.container.SettingsFragment;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.WordsActivity;

/**
 * Finishes the activity when it cannot be shown, otherwise removes the settings view
 * unless it belongs to a navigation drawer activity that lists the settings section.
 * <p>
 * Depends upon AppSettings.*, WordsActivity.*, SettingsFragment.* and MainNavDrawerActivity.*
 */

public class SettingsViewCleaner implements Runnable {
    public final Activity activity;

    public SettingsViewCleaner(final SettingsFragment fragment, final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        View rootView;
        ViewParent settings_view;
        boolean state;

        // An activity that cannot start for the current dictionary is finished instead.
        if (WordsActivity.canStart(this.activity, LaunchApplication.getCurrentController().getCurrentDictionary())) {
            rootView = this.activity.findViewById(SettingsFragment.SETTINGS_VIEW_ID);
            settings_view = null;

            if (rootView != null) {
                settings_view = rootView.getParent();
            }

            // The view stays only when its parent is a ViewGroup, the host is a navigation drawer
            // activity, and settings is a navigation section.
            state = settings_view instanceof ViewGroup
                && this.activity instanceof MainNavDrawerActivity
                && AppSettings.getInstance().getNavigationSections().contains(AppSettings.Section.SETTINGS_FRGM);

            if (!state) {
                if (rootView != null) {
                    ((ViewGroup) settings_view).removeView(rootView);
                }
            }
        } else {
            // Finishes the activity because it cannot start with the current dictionary.
            this.activity.finish();
        }
    }
}
