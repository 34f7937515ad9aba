package app.permission;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torvibex.dictionary.LaunchApplication;

/**
 * RECORD_AUDIO request. Unlike camera, a denial is not saved: the holder is told DENIED, and the
 * next request asks the system again.
 */
public class AudioPermission extends PermissionRequest {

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
            if (callback == null) {
                throw new IllegalStateException("Cant find 'translate' instance after runtime permission request");
            }
            // A denial is told too, so the screen can say why it does not record.
            callback.setResult(isPermissionGranted(permissions, grantResults, permission)
                    ? PermissionHolder.PermissionResult.GRANTED
                    : PermissionHolder.PermissionResult.DENIED);
            return true;
        }
        return false;
    }
}
