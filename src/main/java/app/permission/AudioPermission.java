/*
 * Requests the record-audio permission for a PermissionHolder and reports the outcome to it.
 * request answers ALREADY_GRANTED at once when the permission is held. Otherwise it shows the
 * system prompt under its own request code, which handleResult later claims.
 */
package app.permission;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torvibex.dictionary.LaunchApplication;

public class AudioPermission extends PermissionRequest {

    /**
     * Must differ from the other requests' codes, since dispatchResult hands each answer to
     * whichever request claims the code.
     */
    private static final int REQUEST_RECORD_AUDIO = 64160;
    public PermissionHolder callback;

    public AudioPermission() {
        super("denied_by_user_record_audio", Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void request(PermissionHolder callback) {
        this.callback = callback;
        int result = ContextCompat.checkSelfPermission(LaunchApplication.instance.getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        boolean granted = PackageManager.PERMISSION_GRANTED == result;
        if (!granted) {
            ActivityCompat.requestPermissions(this.callback.getActivity(), new String[]{permission}, REQUEST_RECORD_AUDIO);
        } else {
            callback.setResult(PermissionHolder.PermissionResult.ALREADY_GRANTED);
        }
    }

    @Override
    public boolean handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if( REQUEST_RECORD_AUDIO == requestCode ) {
            // A denial sends nothing to the holder and leaves the denied flag unchanged, yet
            // handleResult still returns true, so no other request takes the code.
            if (isPermissionGranted(permissions, grantResults, permission)) {
                if (callback == null) {
                    throw new IllegalStateException("Cant find 'translate' instance after runtime permission request");
                }
                callback.setResult(PermissionHolder.PermissionResult.GRANTED);
            }
            return true;
        }
        return false;
    }
}
