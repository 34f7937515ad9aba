package app.dictionary.ui;

/**
 * DictionaryGroup's import of favourites, run after its loader was prepared. The code names no
 * source to import from, so the prepared loader is all there is to run.
 */
public class ImportThread extends Thread {
    public final DictionaryGroup settings;
    public final AppSettings.Loader loader;

    /**
     * Keeps the settings and loader as given; neither is copied or checked for null.
     */
    public ImportThread(DictionaryGroup settings, AppSettings.Loader loader) {
        this.settings = settings;
        this.loader = loader;
    }

    @Override
    public void run() {
    }
}
