package app.dictionary.core;

/**
 * Starts (or reuses) the loopback server of the dictionary set's pictures.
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
        LocalHttpServer.getServer(this.engine.dictionarySet.primaryDictionary.getImageProvider());
    }
}
