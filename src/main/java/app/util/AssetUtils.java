package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files out of the app's assets.
 */
public final class AssetUtils {
    private AssetUtils() {
    }

    /** Copies an asset to a file (an existing one only when overwrite is set); false when it can't. */
    public static boolean copy(Context context, String assetPath, File destination, boolean overwrite) {
        // An existing file is left untouched unless overwrite is set.
        if (destination.exists() && !overwrite) {
            return false;
        }
        File parent = destination.getParentFile();
        if (parent != null) {
            // The result is ignored. A parent that could not be made shows up as an IOException
            // from FileOutputStream, and copy returns false.
            parent.mkdirs();
        }
        // Both streams close on every path, the output first.
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            // A copy that fails partway can leave a partial file at destination.
            return false;
        }
    }
}
