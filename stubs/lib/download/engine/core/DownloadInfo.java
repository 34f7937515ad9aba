// Stand-in for the download library, which can't be had here: the state of one download
// (written from DownloadNotifier).
package lib.download.engine.core;

/**
 * State of one download. The Downloader updates it; listeners read it on the main thread.
 */
public class DownloadInfo {
    /**
     * Why a download FAILED.
     */
    public enum Failure {
        /**
         * No connection, a read or write error, or the stream ended early.
         */
        CONNECTION,
        /**
         * The server answered with a status other than 200.
         */
        HTTP,
        /**
         * The file's length differs from the request's size.
         */
        SIZE_MISMATCH
    }

    public final String id;

    public final DownloadRequest request;

    public volatile DownloadEvent.Type status = DownloadEvent.Type.QUEUED;

    /**
     * Bytes written so far.
     */
    public volatile long downloaded;

    /**
     * Expected length: the request's size, else the server's Content-Length, else -1.
     */
    public volatile long total = -1;

    /**
     * Set when the status is FAILED.
     */
    public volatile Failure failure;

    /**
     * Detail of the failure, for logs and error messages.
     */
    public volatile String message;

    public DownloadInfo(String id, DownloadRequest request) {
        this.id = id;
        this.request = request;
    }
}
