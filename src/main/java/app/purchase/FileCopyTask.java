/*
 * Moves one component's base file from whichever location CopySourceFinder picks to the
 * destination, as a background AsyncTask. The callback receives null when the task starts and the
 * Boolean result when it ends, whether it completed or was cancelled. A copy counts only if the
 * destination file's length equals the component's size. After a good copy the source file and the
 * base file in every other location are deleted, and the component's URL is dropped from
 * basesByUrl. Subclasses provide onPrepare and onFinishCopy, which run before the copy starts and
 * before the final callback.
 */
package app.purchase;

import android.os.AsyncTask;

import app.catalog.Component;

import com.torvibex.container.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public abstract class FileCopyTask extends AsyncTask<Void, Integer, Boolean> {
    public final Component baseInfo;
    public final Utils.Transformer<Boolean, Void> callback;
    public final FileChecks.FileEntry[] otherFiles;

    public final FileChecks.FileEntry destination;

    public abstract void onFinishCopy();

    public abstract void onPrepare();

    public FileCopyTask(Component baseInfo, FileChecks.FileEntry[] otherFiles, FileChecks.FileEntry destination, Utils.Transformer<Boolean, Void> transformer) {
        callback = transformer;
        this.otherFiles = otherFiles;
        this.baseInfo = baseInfo;
        this.destination = destination;
    }

    @Override
    public void onPreExecute() {
        // Null tells the callback that the copy has started, before any result exists.
        callback.convert(null);
        onPrepare();
    }

    @Override
    public Boolean doInBackground(Void... sourceDirs) {
        try {
            Thread.sleep(200L);
        } catch (Exception sleepEx) {
        }
        FileChecks.FileEntry source = new CopySourceFinder(this).call();
        // With no source found the task fails early and never creates or deletes a destination
        // file.
        if (source == null) {
            return false;
        }
        File baseInfoSource = PurchaseFlow.getBaseFile(baseInfo, source);
        File baseInfoDestination = PurchaseFlow.getBaseFile(baseInfo, destination);
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            input = new BufferedInputStream(new FileInputStream(baseInfoSource));
            output = new BufferedOutputStream(new FileOutputStream(baseInfoDestination));
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            while (true) {
                int len = input.read(buffer);
                if (len == -1) {
                    break;
                }
                output.write(buffer, 0, len);
            }
            // Closing the buffered output flushes the remaining bytes, so the length check below
            // sees the whole file.
            Utils.closeQuietly(output);
            try {
                Thread.sleep(100);
            } catch (Exception sleepEx) {
            }
            // An exact size match is required. For example, with size 5,000,000 a destination of
            // 4,999,000 bytes is treated as a partial copy and deleted.
            if (baseInfoDestination.length() == baseInfo.size) {
                // A good copy turns into a move: the source file and the copies in otherFiles are
                // removed.
                baseInfoSource.delete();
                for (FileChecks.FileEntry fileEntry : otherFiles) {
                    PurchaseFlow.getBaseFile(baseInfo, fileEntry).delete();
                }
                return true;
            }
            baseInfoDestination.delete();
        } catch (Exception e) {
            e.printStackTrace();
            // On an I/O error the partial destination file is deleted, so no incomplete base is
            // left behind.
            baseInfoDestination.delete();
        } finally {
            Utils.closeQuietly(input);
            Utils.closeQuietly(output);
        }
        return false;
    }

    @Override
    public void onCancelled() {
        // Cancellation is reported the same way as a failed copy.
        onResult(false);
    }

    @Override
    public void onPostExecute(Boolean result) {
        onResult(result);
    }

    public final void onResult(Boolean result) {
        if (result) {
            // On success the URL entry is removed from basesByUrl. On failure the entry is kept.
            PurchaseFlow.getInstance().basesByUrl.remove(baseInfo.url);
        }
        onFinishCopy();
        callback.convert(result);
    }

    public static Component getBaseInfo(FileCopyTask task) {
        return task.baseInfo;
    }

    public static FileChecks.FileEntry[] getOtherFiles(FileCopyTask task) {
        return task.otherFiles;
    }
}
