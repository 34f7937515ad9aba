/*
 * Base for runtime permission requests. Each instance loads its persisted denied flag from the
 * 'rp' preferences under its own key and registers itself by class, so the newest instance of a
 * class replaces the older one. dispatchResult then offers each system answer to the registered
 * requests until one claims its request code.
 */
package app.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.torvibex.dictionary.LaunchApplication;

public abstract class PermissionRequest {
    public final SharedPreferences prefs;
    public final String permission;
    public final String prefKey;
    public boolean denied;

    public PermissionRequest(String prefKey, String permission) {
        this.prefKey = prefKey;
        this.prefs = LaunchApplication.instance.getSharedPreferences("rp", Context.MODE_PRIVATE);
        denied = prefs.getBoolean(this.prefKey, false);
        this.permission = permission;
        requests.put(getClass(), this);
    }

    public abstract void request(PermissionHolder callback);

    public abstract boolean handleResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Reads only the first entry named permission. A missing name or empty arrays, as when the
     * prompt is cancelled, give false. grantResults must be at least as long as permissions.
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        for( int i = 0; i < permissions.length; i++ ) {
            if( permission.equals(permissions[i]) ) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    public void setDenied(boolean denied) {
        this.denied = denied;
        prefs.edit().putBoolean(prefKey, denied).apply();
    }

    public boolean isDenied() {
        return denied;
    }

    /** The latest request of each kind; the screens hand the system's answers to them. */
    static final Map<Class<?>, PermissionRequest> requests = new HashMap<>();

    /** Gives the system's answer to the request that asked with this code; false when none did. */
    public static boolean dispatchResult(int requestCode, String[] permissions, int[] grantResults) {
        // Iterates over a copy, so a handler that builds a new request can change the map without
        // a ConcurrentModificationException. HashMap order is unspecified, so request codes must
        // not overlap.
        for (PermissionRequest request : new ArrayList<>(requests.values())) {
            if (request.handleResult(requestCode, permissions, grantResults)) {
                return true;
            }
        }
        return false;
    }
}
