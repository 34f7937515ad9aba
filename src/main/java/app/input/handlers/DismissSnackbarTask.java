/*
 * Activity dismiss action that dismisses any snackbar the owner holds, then clears that field and
 * the activity's dismiss action, so a second run does nothing.
 */
package app.input.handlers;

/**
 * Dismisses the snackbar.
 */
public class DismissSnackbarTask implements Runnable {
    public final ClipboardInput owner;

    public DismissSnackbarTask(ClipboardInput clipboardInput) {
        this.owner = clipboardInput;
    }

    @Override
    public void run() {
        if (owner.snackbar != null) {
            owner.snackbar.scheduleDismiss(3);
            owner.snackbar = null;
            owner.activity.setDismissAction((Runnable) null);
        }
    }
}
