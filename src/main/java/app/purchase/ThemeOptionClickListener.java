/*
 * Opens the theme picker from the settings screen. It passes a ThemeTitleRunnable that holds this
 * listener, so the picker can update the row's title and preview view afterwards.
 */
package app.purchase;

import android.view.View;
import android.widget.TextView;

import com.torvibex.ActionBarActivity;
import com.torvibex.container.SettingsFragment;

public class ThemeOptionClickListener implements View.OnClickListener {

    public final SettingsFragment fragment;
    public final ActionBarTheme themeManager;

    public final TextView titleView;
    public final View themeView;

    public ThemeOptionClickListener(
        SettingsFragment fragment,
        ActionBarTheme themeManager,
        TextView titleView,
        View themeView) {
        this.fragment = fragment;
        this.themeManager = themeManager;
        this.titleView = titleView;
        this.themeView = themeView;
    }

    @Override
    public void onClick(View view) {
        // The fragment's activity must be an ActionBarActivity for this cast to succeed. The
        // runnable reads titleView, themeView and themeManager back through this listener.
        this.themeManager.show(
            (ActionBarActivity) this.fragment.getActivity(),
            new ThemeTitleRunnable(this)
        );
    }
}
