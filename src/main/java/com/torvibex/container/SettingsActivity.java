package com.torvibex.container;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.navigation.ActivityNavigator;
import app.purchase.DialogUtils;
import app.purchase.SettingsViewCleaner;

import com.oup.elt.collocations.R;
import com.torvibex.MainNavDrawerActivity;

/**
 * The settings screen, opened from the drawer: the rows of SettingsFragment.
 */
public class SettingsActivity extends MainNavDrawerActivity {
    /** Preference: whether news may be shown as notifications; on until the user turns it off. */
    public static final String KEY_NEWS_NOTIFICATIONS = "news_notifications";

    public static boolean isNewsNotificationsEnabled() {
        return DialogUtils.getPreferences().getBoolean(KEY_NEWS_NOTIFICATIONS, true);
    }

    public static void setNewsNotificationsEnabled(boolean enabled) {
        // apply() saves in the background, and later reads in this process already see the new
        // value.
        DialogUtils.getPreferences().edit().putBoolean(KEY_NEWS_NOTIFICATIONS, enabled).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setTitle(R.string.drawer_settings);
        // Only on a first start, since a restored fragment comes back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_container, new SettingsFragment())
                    .commitNow();
        }
    }

    /** The width of the settings content, which the font and My View screens lay out to (extra "w"). */
    public int getContentWidth() {
        View content = findViewById(R.id.settings_container);
        // 0 without a container, and also before the first layout pass. Sub-screens treat 0 as
        // keeping the layout's own width.
        return content != null ? content.getWidth() : 0;
    }

    /**
     * Sets up a settings sub-screen (font, My View): the settings layout at the width of the
     * settings content (extra "w"), a back arrow, and the fragment on a first start.
     */
    static void showSubScreen(AppCompatActivity screen, int titleId, Fragment fragment, Bundle savedInstanceState) {
        screen.setContentView(R.layout.settings_activity);
        screen.setTitle(titleId);
        screen.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // For example, a settings content 720 px wide makes the sub-screen's content 720 px wide
        // too.
        int width = screen.getIntent().getIntExtra("w", 0);
        if (width > 0) {
            // Set right after setContentView, before the first layout pass, so the new width is
            // used when it is measured.
            screen.findViewById(R.id.settings_container).getLayoutParams().width = width;
        }
        if (savedInstanceState == null) {
            screen.getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_container, fragment)
                    .commitNow();
        }
    }

    @Override
    public ActivityNavigator currentType() {
        return ActivityNavigator.SETTINGS;
    }

    /** After a change of products the screen is finished when no dictionary can be used any more. */
    @Override
    public void refresh() {
        super.refresh();
        new SettingsViewCleaner(getSettingsFragment(), this).run();
    }

    public SettingsFragment getSettingsFragment() {
        return (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }
}
