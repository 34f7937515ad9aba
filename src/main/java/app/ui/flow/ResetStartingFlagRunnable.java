/*
 * Deferred task that clears the shared static starting flag in ActionBarActivity.
 */
package app.ui.flow;

import com.torvibex.ActionBarActivity;

public class ResetStartingFlagRunnable implements Runnable {

    public ResetStartingFlagRunnable(ActionBarActivity activity) {
    }

    @Override
    public void run() {
        ActionBarActivity.starting = false;
    }

}
