/*
 * Updates the theme row in settings from the current state of the theme manager.
 */
package app.purchase;

import com.oup.elt.collocations.R;

public class ThemeTitleRunnable implements Runnable {

    public final ThemeOptionClickListener host;

    public ThemeTitleRunnable(ThemeOptionClickListener host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Joins the title and the theme name. For example, "Themes" with the theme name "Dark"
        // gives "Themes - Dark".
        this.host.titleView.setText(
            this.host.fragment.getString(R.string.settings_themes_title) +
                " - " + this.host.themeManager.themeName);

        this.host.themeManager.updateView(
            false,
            this.host.themeView
        );
    }
}
