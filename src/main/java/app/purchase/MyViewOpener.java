/*
 * Builds the intent for SettingsMyViewActivity, adding the host's content width under the extra
 * "w", and starts it from the settings fragment.
 */
package app.purchase;

import android.content.Intent;

import com.torvibex.container.SettingsActivity;
import com.torvibex.container.SettingsFragment;
import com.torvibex.container.SettingsMyViewActivity;

/**
 * Opens dedicated activity for configuring content view
 * <p>
 * Depends upon SettingsMyViewActivity.*
 */
public class MyViewOpener implements Runnable {

    public final SettingsFragment fragment;

    public MyViewOpener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // This cast throws ClassCastException unless the fragment is attached to a
        // SettingsActivity. The width is read each time the runnable runs.
        this.fragment.startActivity(
            new Intent(
                this.fragment.getActivity(),
                SettingsMyViewActivity.class)
                .putExtra(
                    "w",
                    ((SettingsActivity)
                        this.fragment.getActivity()).getContentWidth()));
    }
}
