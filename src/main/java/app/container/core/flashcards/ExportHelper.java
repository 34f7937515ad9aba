package app.container.core.flashcards;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What ImportExportManager moves to and from a file (the flash cards, the notes): the data, the
 * file name, the messages and the progress of an import.
 */
public interface ExportHelper {
    /** The action of the export, as the helper names it. */
    String getExportAction();

    /** The action of the import, as the helper names it. */
    String getImportAction();

    /** The start of the export file's name, before the product's name. */
    String getExportFilePrefix();

    /** The data to write into the export file. */
    JSONObject exportData();

    /**
     * Stores the data of an import file: null when it is stored, the id of the product the file
     * belongs to when that is another product, "" when it could not be stored.
     */
    String importData(JSONObject data) throws JSONException;

    /** A picked file is being imported: shows the progress. */
    void onImportStarted(FragmentActivity activity);

    /** The import is over (or was not started): closes the progress and shows the new data. */
    void onImportEnded(FragmentActivity activity);

    /**
     * The message for an import file that can't be found.
     */
    String getFileNotFoundMessage();

    /**
     * The message for an import file whose data isn't in the expected format.
     */
    String getWrongFormatMessage();

    /**
     * The message for an import whose data was stored.
     */
    String getImportedMessage();

    /** The export file is offered to the apps that share it. */
    default void onExportShared() {
    }

    /** The import's result is known, before its message is shown. */
    default void onImportFinished() {
    }
}
