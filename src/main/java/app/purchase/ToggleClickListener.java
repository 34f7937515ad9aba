/*
 * Makes a click anywhere on the row flip the fragment's toggle.
 */
package app.purchase;

import android.view.View;

import com.torvibex.container.SettingsFragment;

public class ToggleClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public ToggleClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Flips the state, so checked becomes unchecked and unchecked becomes checked.
        SettingsFragment.getToggle(this.fragment)
            .setChecked(
                !SettingsFragment.getToggle(this.fragment).isChecked());
    }
}
