package com.torvibex.container;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.dictionary.core.SearchPrefs;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;

import java.lang.ref.WeakReference;

/**
 * Hosts the font settings. Extra "w": the width of the settings content, which this screen keeps.
 * Its static refresh() (the article's pinch zoom calls it) rules out the app's screen base, whose
 * refresh() is an instance method.
 */
public class SettingsFontActivity extends AppCompatActivity {
    /**
     * Weak, so the static does not keep a closed screen alive. It starts empty, so refresh() does
     * nothing before any font screen opens.
     */
    private static WeakReference<SettingsFontActivity> shown = new WeakReference<>(null);

    /** The font size changed elsewhere: an open font screen shows it. */
    public static void refresh() {
        SettingsFontActivity activity = shown.get();
        // A screen being closed is not updated.
        if (activity != null && !activity.isFinishing()) {
            SettingsFontFragment fragment = activity.getFontFragment();
            if (fragment != null) {
                // The fragment is looked up on each call, so after a restore the restored fragment
                // gets the size.
                fragment.showSize(SearchPrefs.fontSize);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsActivity.showSubScreen(this, R.string.settings_font_title, new SettingsFontFragment(), savedInstanceState);
        // Each new font screen replaces the reference, and an older one still open is no longer
        // updated.
        shown = new WeakReference<>(this);
        ActionBarActivity.applyTheme(this);
    }

    public SettingsFontFragment getFontFragment() {
        return (SettingsFontFragment) getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes, going back to the screen that opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
