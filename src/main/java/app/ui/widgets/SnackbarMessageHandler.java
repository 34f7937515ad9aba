/*
 * Callback for Snackbar's static main-looper handler. what 0 shows the snackbar in obj, and what 1
 * dismisses it with animation using arg1 as the event code. Other codes return false.
 */
package app.ui.widgets;

import android.os.Handler;
import android.os.Message;

public final class SnackbarMessageHandler implements Handler.Callback {
    public boolean handleMessage(final Message message) {
        switch (message.what) {
            default: {
                return false;
            }
            case 0: {
                Snackbar.show((Snackbar)message.obj);
                return true;
            }
            case 1: {
                Snackbar.dismissAnimated((Snackbar)message.obj, message.arg1);
                return true;
            }
        }
    }
}
