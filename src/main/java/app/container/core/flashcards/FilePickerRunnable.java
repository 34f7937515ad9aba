/*
 * A Runnable that ImportExportManager.scheduleFilePicker posts to the UI thread once an import has
 * been handled. Running it calls the helper's onImportEnded with the stored activity.
 */
package app.container.core.flashcards;

import androidx.fragment.app.FragmentActivity;

public class FilePickerRunnable implements Runnable {
    public final ImportExportManager controller;
    public final FragmentActivity activity;

    public FilePickerRunnable(ImportExportManager controller, FragmentActivity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public void run() {
        controller.exportHelper.onImportEnded(activity);
    }
}
