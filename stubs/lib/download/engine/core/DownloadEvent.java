// Stand-in for the download library, which can't be had here: a status change of one download
// as the Downloader's listener receives it (written from DownloadNotifier).
package lib.download.engine.core;

/**
 * Sent on the main thread each time a download is queued, makes progress, or ends.
 */
public class DownloadEvent {
    /**
     * Status of a download. The order matters to callers: 0 and 1 are under way, 4 is finished,
     * the others ended without a file.
     */
    public enum Type {
        QUEUED, RUNNING, CANCELLED, FAILED, COMPLETED
    }

    public final Type type;

    public final DownloadInfo info;

    public DownloadEvent(Type type, DownloadInfo info) {
        this.type = type;
        this.info = info;
    }
}
