package app.dictionary.core.storage;

/**
 * What the favourites screen offers to do with folders.
 */
public final class FolderActions {
    private FolderActions() {
    }

    /**
     * The only folder action the favourites screen offers.
     */
    public enum Action {
        CREATE_FOLDER
    }
}
