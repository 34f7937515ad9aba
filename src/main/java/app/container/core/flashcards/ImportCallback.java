package app.container.core.flashcards;

import android.content.Intent;

/**
 * Gets the result of an ImportTask: extras "exceptionWas" with "error_import_async_task" (the
 * error), "canceled", or "productIdInFile" (what ExportHelper.importData returned).
 */
public interface ImportCallback {
    /**
     * Receives the import's result intent, with one of the extras above.
     */
    void onImportResult(Intent intent);
}
