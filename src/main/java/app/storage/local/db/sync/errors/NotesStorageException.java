package app.storage.local.db.sync.errors;

/**
 * A note that cannot be stored: it names no entry or holds no text.
 */
public class NotesStorageException extends Exception {
    /**
     * Checked, so every caller that stores a note has to handle the rejection.
     */
    public NotesStorageException(String message) {
        super(message);
    }
}
