// Stand-in for the download library, which can't be had here: what to download and where
// (written from DownloadUtilsDialog and DownloadNotifier).
package lib.download.engine.core;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One file to fetch over HTTP into {@link #directory}/{@link #fileName}. Being a key, it can be
 * passed to {@link Downloader#cancel}.
 */
public class DownloadRequest extends DownloadKey {
    /**
     * Absolute http(s) URL of the file.
     */
    public String url;

    public File directory;

    public String fileName;

    /**
     * Expected length in bytes; when above 0 a download of any other length fails with
     * {@link DownloadInfo.Failure#SIZE_MISMATCH}. 0 means the length is not checked.
     */
    public long size;

    /**
     * True starts the download at once; false only registers it as QUEUED until the same request
     * is started again with this set.
     */
    public boolean autoStart;

    /**
     * True deletes the partly written file when the download fails or is cancelled.
     */
    public boolean deleteOnFailure;

    /**
     * Notification title; the file name when null.
     */
    public String title;

    /**
     * Caller's values carried along to the events and the notification handler (e.g. "product",
     * "base").
     */
    public final Map<String, Object> extras = new HashMap<>();
}
