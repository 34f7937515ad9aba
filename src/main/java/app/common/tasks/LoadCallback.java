package app.common.tasks;

/**
 * Told when the page a controller gave its WebView has finished loading.
 */
public interface LoadCallback {
    /**
     * url is the address of the page that finished loading.
     */
    void onPageLoaded(String url);
}
