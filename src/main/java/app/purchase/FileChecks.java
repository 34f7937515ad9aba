package app.purchase;

import android.content.Context;

import com.torvibex.dictionary.LaunchApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The places where downloaded dictionary files are stored: the app's internal files and, where the
 * device has one, its external files folder.
 */
public final class FileChecks {
    /**
     * Folder name under each storage root, so downloads go to a "bases" folder in each place.
     */
    static final String BASES = "bases";

    /** What is known of the storage places; dropped when they change. */
    public static List<FileEntry> cachedState;

    private FileChecks() {
    }

    /**
     * Every product gets the same places; productId plays no part. Internal storage always comes
     * first, so get(0) is internal. The list is built once and handed out until cachedState is set
     * to null.
     */
    public static List<FileEntry> getLocations(String productId) {
        if (cachedState != null) {
            return cachedState;
        }
        Context context = LaunchApplication.instance;
        List<FileEntry> locations = new ArrayList<>();
        locations.add(new FileEntry(new File(context.getFilesDir(), BASES)));
        // Android gives null here when shared storage is not available, and then the list holds
        // only internal storage.
        File external = context.getExternalFilesDir(null);
        if (external != null) {
            locations.add(new FileEntry(new File(external, BASES)));
        }
        cachedState = locations;
        return locations;
    }

    /** A place that can be read and written. */
    public static boolean isAvailable(FileEntry entry) {
        // Creates the folder when it is missing, so the check works on a fresh install; the result
        // of mkdirs is not used because isDirectory checks the outcome.
        entry.directory.mkdirs();
        return entry.directory.isDirectory() && entry.directory.canWrite();
    }

    /**
     * An empty array counts as available.
     */
    public static boolean areAvailable(FileEntry[] entries) {
        for (FileEntry entry : entries) {
            if (!isAvailable(entry)) {
                return false;
            }
        }
        return true;
    }

    /** Whether a path lies in one of the storage places that are there now. */
    public static boolean isMounted(String path) {
        // A plain string prefix test on the absolute path. Each place found is created on the way
        // through isAvailable.
        for (FileEntry entry : getLocations(null)) {
            if (path.startsWith(entry.path) && isAvailable(entry)) {
                return true;
            }
        }
        return false;
    }

    public static class FileEntry {
        public final File directory;
        public final String path;

        public FileEntry(File directory) {
            this.directory = directory;
            // Worked out once; later comparisons use this string.
            this.path = directory.getAbsolutePath();
        }
    }

    /** Whether every place is there to be read. */
    public static boolean isValid(FileEntry... entries) {
        // Null or empty gives false, unlike areAvailable, where an empty array passes.
        if (entries == null || entries.length == 0) {
            return false;
        }
        for (FileEntry entry : entries) {
            // Only asks that the folder exist; it is neither created nor checked for writing.
            if (entry == null || !entry.directory.isDirectory()) {
                return false;
            }
        }
        return true;
    }
}
