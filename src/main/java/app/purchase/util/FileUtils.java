package app.purchase.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The asset path of a dictionary file shipped with the app, in the folder of its variant
     * ("demo", "full", ...; none for ""), or null when the app has no such asset.
     */
    public static String getAssetPath(Context context, String variant, String fileName) {
        String path = variant == null || variant.isEmpty() ? fileName : variant + "/" + fileName;
        try {
            // Opening and closing at once is the existence test; any IOException counts as no such
            // asset.
            context.getAssets().open(path).close();
            return path;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The file name in the folder dir ("" for the top) of the app's own storage, internal first,
     * then external; null when neither holds it.
     */
    public static File findFile(Context context, String dir, String name) {
        // The external root is null while external storage is unavailable, hence the null check
        // below.
        File[] roots = {context.getFilesDir(), context.getExternalFilesDir(null)};
        for (File root : roots) {
            if (root != null) {
                File file = new File(dir == null || dir.isEmpty() ? root : new File(root, dir), name);
                // A folder of that name does not count.
                if (file.isFile()) {
                    return file;
                }
            }
        }
        return null;
    }
}
