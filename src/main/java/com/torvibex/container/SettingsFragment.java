/*
 * Builds the settings screen from one inflated layout: onViewCreated wires the news switch, the
 * font and hide-blocks rows, the theme row when the profile gives a theme, and one row per Option,
 * shown or hidden by the profile's set. Keyed Option rows keep their switch state in
 * SharedPreferences through bindOption, which finds the switch with findSwitch. onResume sets
 * whether the spelling row is visible from the languages in the statistics table. Tapping that row
 * runs openSpellStatistics, which opens SpellStatsActivity directly or after the user picks a
 * language.
 */
package com.torvibex.container;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.dictionary.ui.AppSettings;
import app.purchase.ActionBarTheme;
import app.purchase.DialogUtils;
import app.purchase.FontSettingsClickListener;
import app.purchase.MyViewOpener;
import app.purchase.SettingsToggleListener;
import app.purchase.ThemeOptionClickListener;
import app.purchase.ToggleClickListener;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.SettingsHideBlocksActivity;

import java.util.EnumSet;
import java.util.List;

/**
 * The rows of the settings screen. The news, font, theme, hide-blocks and spelling rows are always
 * there (theme: when the profile offers themes; spelling: when there are statistics); the others
 * are the options the settings profile lists (AppSettings.getSettingsItems).
 */
public class SettingsFragment extends Fragment {
    /** The settings view, which SettingsViewCleaner removes where settings are not a section. */
    public static final int SETTINGS_VIEW_ID = R.id.settings_view;

    /** The rows a settings profile may list. */
    public enum Option {
        /**
         * Each constant's rowId must name a view in settings_fragment, because onViewCreated uses
         * the found row without a null check; a non-null key also requires that row to be a
         * ViewGroup with a switch as a direct child.
         */
        HIGHLIGHT("settings_highlight", R.id.settings_highlight),
        /**
         * Rows without a key only get their visibility from the loop in onViewCreated; their taps
         * are wired separately there.
         */
        MY_VIEW(null, R.id.settings_my_view),
        EXAMPLES_SPEAKERS("settings_speakers_visibility", R.id.settings_examples_speakers),
        GA_ADJUSTMENT("settings_ga_adjustment", R.id.settings_ga_adjustment),
        PRIVACY_POLICY_AFTER_GA_ADJUSTMENT(null, R.id.settings_privacy_policy);

        /** The preference an on/off row keeps its state in (on until turned off); null for other rows. */
        public final String key;
        public final int rowId;

        Option(String key, int rowId) {
            this.key = key;
            this.rowId = rowId;
        }
    }

    /**
     * Assigned in onViewCreated, so it is null until the view exists.
     */
    private CompoundButton newsToggle;

    /**
     * Returns null if called before onViewCreated has run.
     */
    public static CompoundButton getToggle(SettingsFragment fragment) {
        return fragment.newsToggle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        newsToggle = (CompoundButton) view.findViewById(R.id.settings_news_switch);
        // The stored state is set before the listener is attached, so showing it does not fire
        // SettingsToggleListener.
        newsToggle.setChecked(SettingsActivity.isNewsNotificationsEnabled());
        newsToggle.setOnCheckedChangeListener(new SettingsToggleListener(this, getActivity()));
        view.findViewById(R.id.settings_news).setOnClickListener(new ToggleClickListener(this));

        view.findViewById(R.id.settings_font).setOnClickListener(new FontSettingsClickListener(this));
        view.findViewById(R.id.settings_hide_blocks).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), SettingsHideBlocksActivity.class)));

        View themeRow = view.findViewById(R.id.settings_theme);
        // A null theme hides the row with GONE; otherwise the theme is loaded before its name and
        // preview are used.
        ActionBarTheme theme = AppSettings.getInstance().getActionBarTheme();
        if (theme == null) {
            themeRow.setVisibility(View.GONE);
        } else {
            TextView themeTitle = (TextView) view.findViewById(R.id.settings_theme_title);
            View themePreview = view.findViewById(R.id.settings_theme_preview);
            theme.load(getActivity());
            themeTitle.setText(getString(R.string.settings_themes_title) + " - " + theme.themeName);
            theme.updateView(false, themePreview);
            themeRow.setOnClickListener(new ThemeOptionClickListener(this, theme, themeTitle, themePreview));
        }

        EnumSet<Option> options = AppSettings.getInstance().getSettingsItems();
        SharedPreferences preferences = DialogUtils.getPreferences();
        // Loops over every Option rather than the profile's set, so rows the profile leaves out
        // are hidden explicitly instead of keeping the layout's default visibility.
        for (Option option : Option.values()) {
            View row = view.findViewById(option.rowId);
            row.setVisibility(options.contains(option) ? View.VISIBLE : View.GONE);
            // Hidden keyed rows are bound too; binding only reads the preference and attaches
            // listeners, so nothing is written until a switch flips.
            if (option.key != null) {
                bindOption(row, preferences, option.key);
            }
        }
        final MyViewOpener myViewOpener = new MyViewOpener(this);
        view.findViewById(R.id.settings_my_view).setOnClickListener(v -> myViewOpener.run());
        // Each tap builds a new dialog; the OK button has no listener, so it only dismisses.
        view.findViewById(R.id.settings_privacy_policy).setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setTitle(R.string.privacy_policy_title)
                .setMessage(R.string.privacy_policy_text)
                .setPositiveButton(R.string.ok, null)
                .show());

        view.findViewById(R.id.settings_spell_stats).setOnClickListener(v -> openSpellStatistics());
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // Checked on every resume, so the row follows the statistics table each time this
            // screen returns to the front; getView is null when there is no view yet.
            view.findViewById(R.id.settings_spell_stats).setVisibility(
                    !SpellStatsActivity.getLanguages(getActivity()).isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** The spelling statistics of a language: the one there is, or the one the user picks. */
    private void openSpellStatistics() {
        final List<String> languages = SpellStatsActivity.getLanguages(getActivity());
        // One language opens directly, and several show a picker whose item index maps back into
        // the same list. An empty list does nothing.
        if (languages.size() == 1) {
            openSpellStatistics(languages.get(0));
        } else if (!languages.isEmpty()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.settings_spell_stats_title)
                    .setItems(languages.toArray(new String[0]), (dialog, which) -> openSpellStatistics(languages.get(which)))
                    .show();
        }
    }

    private void openSpellStatistics(String language) {
        startActivity(new Intent(getActivity(), SpellStatsActivity.class)
                .putExtra(SpellStatsActivity.EXTRA_LANGUAGE, language));
    }

    /** An on/off row: its switch shows and keeps the preference; tapping the row flips it. */
    private static void bindOption(View row, final SharedPreferences preferences, final String key) {
        final CompoundButton toggle = findSwitch((ViewGroup) row);
        // A missing preference reads as true, so a keyed option is on until turned off.
        toggle.setChecked(preferences.getBoolean(key, true));
        // Attached after the initial setChecked so that showing the stored value does not write it
        // back; apply saves asynchronously.
        toggle.setOnCheckedChangeListener((button, checked) -> preferences.edit().putBoolean(key, checked).apply());
        // Flipping the switch from a row tap fires the listener above, which saves the new value.
        row.setOnClickListener(v -> toggle.setChecked(!toggle.isChecked()));
    }

    private static CompoundButton findSwitch(ViewGroup row) {
        // Only direct children are searched, and the first CompoundButton found is used.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof CompoundButton) {
                return (CompoundButton) row.getChildAt(i);
            }
        }
        // A keyed row without a direct-child switch fails here, during onViewCreated.
        throw new IllegalStateException("no switch in row");
    }
}
