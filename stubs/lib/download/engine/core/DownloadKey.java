// Stand-in for the download library, which can't be had here: the key that names one download
// (written from CatalogDeleteRunnable's use of it).
package lib.download.engine.core;

/**
 * Names one download by its id. {@link Downloader#cancel} looks the download up by {@link #id}.
 */
public class DownloadKey {
    /**
     * A key callers may reuse for every cancel, setting only its id each time.
     */
    public static final DownloadKey SHARED = new DownloadKey();

    /**
     * Id of the download; a request without one gets its target file's path when started.
     */
    public String id;
}
