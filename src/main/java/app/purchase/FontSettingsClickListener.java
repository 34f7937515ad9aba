/*
 * Opens the font settings screen from the settings fragment, passing the content width of the host
 * activity.
 */
package app.purchase;

import android.content.Intent;
import android.view.View;

import com.torvibex.container.SettingsActivity;
import com.torvibex.container.SettingsFontActivity;
import com.torvibex.container.SettingsFragment;

public class FontSettingsClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public FontSettingsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The host activity must be a SettingsActivity, or the cast throws ClassCastException. Its
        // content width is sent under the extra key "w".
        this.fragment.startActivity(
            new Intent(this.fragment.getActivity(), SettingsFontActivity.class)
                .putExtra(
                    "w",
                    ((SettingsActivity) this.fragment.getActivity()).getContentWidth()));
    }
}
