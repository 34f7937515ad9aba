package app.dictionary.core;

/**
 * Gets or creates the local HTTP server for the dictionary set's config.
 */
public class ConfigApplyTask implements Runnable {
    public final WordSearchController engine;

    public ConfigApplyTask(WordSearchController engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        // The returned server is not kept; the call matters for its side effect of starting or
        // reusing the server.
        LocalHttpServer.getServer(this.engine.dictionarySet.settings.getConfig());
    }
}
