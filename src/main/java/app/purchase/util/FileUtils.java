package app.purchase.util;

import android.content.Context;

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
            context.getAssets().open(path).close();
            return path;
        } catch (IOException e) {
            return null;
        }
    }
}
