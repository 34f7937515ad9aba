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
    static final String BASES = "bases";

    private FileChecks() {
    }

    public static List<FileEntry> getLocations(String productId) {
        Context context = LaunchApplication.instance;
        List<FileEntry> locations = new ArrayList<>();
        locations.add(new FileEntry(new File(context.getFilesDir(), BASES)));
        File external = context.getExternalFilesDir(null);
        if (external != null) {
            locations.add(new FileEntry(new File(external, BASES)));
        }
        return locations;
    }

    public static class FileEntry {
        public final File directory;
        public final String path;

        public FileEntry(File directory) {
            this.directory = directory;
            this.path = directory.getAbsolutePath();
        }
    }
}
