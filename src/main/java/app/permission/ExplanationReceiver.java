package app.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

import app.dialog.CommonDialog;

import com.torvibex.ActionBarActivity;

/**
 * Once the user has read why the permission is needed and pressed the button, asks the system for
 * it; the answer comes back with the request code.
 */
public class ExplanationReceiver extends BroadcastReceiver {
    public final PhoneStatePermission request;
    public final ActionBarActivity activity;
    public final int requestCode;

    public ExplanationReceiver(PhoneStatePermission request, ActionBarActivity activity, int requestCode) {
        this.request = request;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the dialog's button event asks for the permission; other listener types are
        // ignored.
        if (CommonDialog.BUTTONS_KEY.equals(CommonDialog.getListenerType(intent))) {
            // The system's answer arrives in the activity's onRequestPermissionsResult with this
            // requestCode, so it must match the code the activity checks.
            ActivityCompat.requestPermissions(activity, new String[]{request.permission}, requestCode);
        }
    }
}
