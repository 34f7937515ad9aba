/*
 * Saves the news notification switch and then asks the notification center to refresh with the
 * stored context.
 */
package app.purchase;

import android.content.Context;
import android.widget.CompoundButton;

import com.torvibex.container.SettingsActivity;
import com.torvibex.container.SettingsFragment;

import sdk.news.NotificationCenter;

public class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final Context context;

    public SettingsToggleListener(final SettingsFragment fragment, final Context context) {
        this.context = context;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The setting is stored before the refresh is requested. NewsNotificationConfig.canShowAds
        // reads this same setting.
        SettingsActivity.setNewsNotificationsEnabled(b);
        NotificationCenter.getInstance()
            .refresh(this.context);
    }
}
