/*
 * Click handler for the snackbar's dismiss action; it reads the owner's snackbar field, which
 * ClipboardInput.perform sets before attaching this listener.
 */
package app.input.handlers;

import android.view.View;

/**
 * Handles dismiss action on the snackbar.
 */
public class DismissClickListener implements View.OnClickListener {
    public final ClipboardInput owner;

    public DismissClickListener(ClipboardInput clipboardInput) {
        this.owner = clipboardInput;
    }

    @Override
    public void onClick(View view) {
        owner.snackbar.scheduleDismiss(3);
    }
}
