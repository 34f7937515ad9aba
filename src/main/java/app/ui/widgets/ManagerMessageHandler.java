/*
 * Callback for SnackbarManager's own handler. Timeout messages (what 0) carry the Record and go to
 * onTimeout. Any other code returns false, so the handler deals with it.
 */
package app.ui.widgets;

import android.os.Handler;
import android.os.Message;

public class ManagerMessageHandler implements Handler.Callback {
    public final SnackbarManager manager;

    public ManagerMessageHandler(final SnackbarManager manager) {
        this.manager = manager;
    }

    public boolean handleMessage(final Message message) {
        if (message.what != 0) {
            return false;
        }
        this.manager.onTimeout((SnackbarManager.Record)message.obj);
        return true;
    }
}
