/*
 * Reacts to a dialog being cancelled by clearing the active serial activation held by the shared
 * SerialManager instance.
 */
package app.purchase;

import android.content.DialogInterface;

public class CancelSerialDialogListener implements DialogInterface.OnCancelListener {

    public CancelSerialDialogListener(SerialManager.OnlineSerialActivation view) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SerialManager.getInstance().clearActive();
    }
}
