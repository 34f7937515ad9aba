package app.purchase;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Finds, among the copy's other places, the one that holds the whole base file.
 */
public class CopySourceFinder implements Callable<FileChecks.FileEntry> {
    public final FileCopyTask task;

    public CopySourceFinder(FileCopyTask task) {
        this.task = task;
    }

    @Override
    public FileChecks.FileEntry call() {
        for (FileChecks.FileEntry entry : FileCopyTask.getOtherFiles(task)) {
            File file = PurchaseFlow.getBaseFile(FileCopyTask.getBaseInfo(task), entry);
            // A file that exists may still be partly copied; only one with no bytes remaining
            // counts.
            if (file.isFile() && FileCopyTask.getBaseInfo(task).getRemainingBytes(entry) == 0) {
                return entry;
            }
        }
        // No other place holds a complete file.
        return null;
    }
}
