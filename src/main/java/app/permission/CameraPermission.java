/*
 * Requests the camera permission for a PermissionHolder. request reports ALREADY_GRANTED at once
 * when isGranted holds and otherwise shows the system prompt. handleResult claims the camera
 * request code, persists whether the user refused, and reports GRANTED or DENIED to the stored
 * holder.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.torvibex.dictionary.LaunchApplication;

public class CameraPermission extends PermissionRequest {

    /**
     * Distinct from the other requests' codes, so dispatchResult routes camera answers here.
     */
    private static final int REQUEST_CAMERA = 61938;
    public PermissionHolder callback;

    public CameraPermission() {
        super("denied_by_user_camera", Manifest.permission.CAMERA);
    }

    @Override
    public void request(PermissionHolder callback) {
        this.callback = callback;
        if( !isGranted() ) {
            ActivityCompat.requestPermissions(this.callback.getActivity(), new String[]{permission}, REQUEST_CAMERA);
        } else {
            callback.setResult(PermissionHolder.PermissionResult.ALREADY_GRANTED);
        }
    }

    @Override
    public boolean handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if( REQUEST_CAMERA == requestCode ) {
            final boolean cancelled = !isPermissionGranted(permissions, grantResults, permission);
            // Persisted, so isDenied keeps a refusal across restarts until a later grant clears
            // it.
            setDenied(cancelled);

            if( callback != null ) {
                callback.setResult(isPermissionGranted(permissions, grantResults, permission)
                        ? PermissionHolder.PermissionResult.GRANTED
                        : PermissionHolder.PermissionResult.DENIED
                );
            } else {
                // A claimed result with no stored holder throws instead of being dropped.
                throw new IllegalStateException("Cant find launch button QR scanner after runtime permission request");
            }
            return true;
        }
        return false;
    }

    /**
     * Apps targeting API 23 or later read the runtime permission state. Older targets go through
     * PermissionChecker, which also reports an app-op revocation as not granted. If the app's own
     * package is not found, the result stays false.
     */
    public boolean isGranted() {
        Context appContext = LaunchApplication.instance.getApplicationContext();
        boolean result = false;
        try {
            PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            if( pi.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M ) {
                result = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA);
            } else {
                result = PackageManager.PERMISSION_GRANTED == PermissionChecker.checkSelfPermission(appContext, Manifest.permission.CAMERA);
            }
        } catch( PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        }
        return result;
    }
}
