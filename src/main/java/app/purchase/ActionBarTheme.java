package app.purchase;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;

/**
 * The colour themes of the action bar that the settings screen offers (AppSettings.getActionBarTheme),
 * and the one the user chose (kept in the app's settings).
 */
public class ActionBarTheme {
    /** Preference: the id of the chosen theme. */
    public static final String KEY_THEME = "action_bar_theme";

    /** One theme: its name and its background and text colours. */
    public static class ThemeOption {
        public final String id;
        public final int nameRes;
        public final int colorRes;
        public final int textColorRes;

        public ThemeOption(String id, int nameRes, int colorRes, int textColorRes) {
            this.id = id;
            this.nameRes = nameRes;
            this.colorRes = colorRes;
            this.textColorRes = textColorRes;
        }
    }

    public final ThemeOption[] options;
    /** The background of the first theme (the standard one), which an edition may set per product (0: none, the theme's own). */
    public final int defaultBackground;
    /**
     * An index into options. The constructor's value is not checked, so it must be in range.
     */
    public int selected;
    /** Whether an edition changed the themes from the standard ones. */
    public boolean customized;
    /** The name of the chosen theme. */
    public String themeName;

    public ActionBarTheme(int selected, ThemeOption[] options, int defaultBackground) {
        this.selected = selected;
        this.options = options;
        this.defaultBackground = defaultBackground;
    }

    /** Takes the theme the user chose before, if it is still offered. */
    public void load(Context context) {
        String id = DialogUtils.getPreferences().getString(KEY_THEME, null);
        // There is no break, so if two options share an id the last one wins. A missing id (null)
        // or one no longer offered keeps the constructor's index.
        for (int i = 0; i < options.length; i++) {
            if (options[i].id.equals(id)) {
                selected = i;
            }
        }
        // Set even when nothing was saved, so the name always matches selected.
        themeName = context.getString(options[selected].nameRes);
    }

    /** Lets the user choose a theme; once chosen it is kept, shown in the action bar, and then done runs. */
    public void show(final ActionBarActivity activity, final Runnable done) {
        CharSequence[] names = new CharSequence[options.length];
        for (int i = 0; i < options.length; i++) {
            names[i] = activity.getString(options[i].nameRes);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_themes_title)
                .setSingleChoiceItems(names, selected, (dialog, which) -> {
                    // The choice is stored and shown before the dialog closes and done runs, so
                    // done sees the new theme.
                    selected = which;
                    themeName = names[which].toString();
                    // SharedPreferences.apply writes to disk asynchronously, but the in-memory
                    // value is updated at once.
                    DialogUtils.getPreferences().edit().putString(KEY_THEME, options[which].id).apply();
                    apply(activity);
                    dialog.dismiss();
                    done.run();
                })
                .show();
    }

    /** Shows the chosen theme on a preview view: its background, and with text also its text colour. */
    public void updateView(boolean text, View view) {
        // getBackground returns a colour resource id, which getColor turns into the colour.
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), getBackground()));
        // Only a TextView gets the text colour; other views just get the background.
        if (text && view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), options[selected].textColorRes));
        }
    }

    /** Colours the screen's action bar with the chosen theme. */
    public void apply(AppCompatActivity activity) {
        // A screen without a support action bar is left as it is.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(ContextCompat.getColor(activity, getBackground())));
        }
    }

    public int getBackground() {
        // Only the first theme can be overridden, and only when an edition set a background. With
        // selected 0 and defaultBackground set, that background is used; with selected 1,
        // options[1].colorRes always is.
        return selected == 0 && defaultBackground != 0 ? defaultBackground : options[selected].colorRes;
    }
}
