/*
 * Drives flashcard transfer from the transfer menu. Export writes the helper's JSON as a gzip file
 * under files/export and offers it through a share chooser using a FileProvider content URI.
 * Import opens a content chooser with request code 666. The matching onActivityResult starts an
 * ImportTask on the thread pool, with an ImportResultHandler as its callback. ExportRunnable and
 * FilePickerRunnable are posted to the UI thread around the import, and showErrorMessage turns the
 * task's error codes into messages. The single exportHelper is shared by every class in this flow.
 */
package app.container.core.flashcards;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.purchase.DialogUtils;
import app.purchase.util.ResourceUtils;
import app.dictionary.ui.AppSettings;

import com.oup.elt.collocations.R;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class ImportExportManager {
    public final ExportHelper exportHelper;
    public final Queue<Uri> pendingUris = new LinkedList<>();
    /**
     * Holds the task started by the latest accepted pick; each accepted pick replaces it.
     */
    public ImportTask importTask;
    /**
     * Reset to false on each accepted pick, then read just before the task would start. When it is
     * set, scheduleFilePicker runs instead of the task.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public ImportExportManager(ExportHelper exportHelper) {
        this.exportHelper = exportHelper;
    }

    /**
     * Writes the export file and then starts the share chooser. If writing throws an IOException,
     * the stack trace is printed and nothing is shared. onExportShared is called before the
     * chooser starts under request code 1122, which onActivityResult does not act on.
     */
    public void shareExport(FragmentActivity activity) {
        JSONObject data = exportHelper.exportData();
        String authority = activity.getPackageName() + ".export";
        File filesPath = LaunchApplication.instance.getFilesDir();
        File exportPath = new File(filesPath, "export");
        // mkdir returns false when the folder already exists, which is harmless here;
        // FileOutputStream then creates the file or overwrites it.
        exportPath.mkdir();
        String productName = LaunchApplication.getCurrentProduct().getText(" ", false);
        Map<String, String> symbolAliases = new HashMap<>();
        symbolAliases.put("&lt;", "");
        symbolAliases.put("&gt;", "");
        symbolAliases.put("/", "");
        symbolAliases.put("NULL", "");
        symbolAliases.put(" ", "_");
        // Removes the entity texts, slashes and the literal NULL, and turns spaces into
        // underscores, so the product name is usable in a file name. For example, "Word List"
        // becomes "Word_List", giving prefix + "Word_List.bin".
        for (Map.Entry<String, String> symbolAlias : symbolAliases.entrySet()) {
            String key = symbolAlias.getKey();
            String value = symbolAlias.getValue();
            productName = productName.replace(key, value);
        }
        String fileName = exportHelper.getExportFilePrefix() + productName + ".bin";
        File destination = new File(exportPath, fileName);
        GZIPOutputStream out = null;
        try {
            out = new GZIPOutputStream(new FileOutputStream(destination));
            // getBytes() uses the platform default charset, which is UTF-8 on Android and so
            // matches the UTF-8 reader in ImportTask. finish() writes the gzip trailer before the
            // stream is closed in finally.
            out.write(data.toString().getBytes());
            out.finish();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            Utils.closeQuietly(out);
        }
        Uri contentUri = FileProvider.getUriForFile(activity, authority, destination);
        Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                .setType("application/octet-stream")
                .setStream(contentUri)
                .getIntent();
        // The receiving app needs read permission to open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        exportHelper.onExportShared();
        activity.startActivityForResult(Intent.createChooser(shareIntent,
                        activity.getString(R.string.flashcard_choose_app_title)),
                1122);

    }

    /**
     * Acts only on request code 666, the code chooseFile uses, and only when the result is
     * RESULT_OK. A backed-out pick does nothing, so no runnable is posted. The data Intent carries
     * the picked URI, which ImportTask reads with getData.
     */
    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 666) {
            if (resultCode == Activity.RESULT_OK) {
                cancelled.set(false);
                // When this runs on the UI thread, runOnUiThread runs the runnable at once, so
                // onImportStarted happens before the task is created.
                activity.runOnUiThread(new ExportRunnable(this, activity));
                ImportResultHandler callback = new ImportResultHandler(this, activity);
                importTask = new ImportTask(exportHelper, callback);
                if (!cancelled.get()) {
                    // THREAD_POOL_EXECUTOR runs the task in parallel instead of on AsyncTask's
                    // default serial executor.
                    importTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                } else {
                    scheduleFilePicker(activity);
                }

            }
        }

    }


    /**
     * Maps ImportTask's error codes to messages. "error_unknown", which comes from an IOException,
     * shows the helper's file-not-found text. A code not listed here shows nothing and does not
     * reach onImportFinished.
     */
    public final void showErrorMessage(FragmentActivity activity, String exMessage) {
        switch (exMessage) {
            case "error_unknown":
                showToast(activity, exportHelper.getFileNotFoundMessage(), "ERR_IO_FILE_NOT_FOUND");
                break;
            case "error_wrong_file":
                showToast(activity, exportHelper.getWrongFormatMessage(), "ERR_WRONG_FORMAT");
                break;
            case "error_another_container":
                showToast(activity, ResourceUtils.getString(AppSettings.getInstance().getFlashcardImportErrorRes()), "ERR_ANOTHER_CATALOG");
                break;
        }
    }

    /**
     * Shows a message dialog through DialogUtils after calling onImportFinished. Any exception
     * thrown while showing the dialog is swallowed.
     */
    public final void showToast(FragmentActivity activity, String message, String errorType) {
        exportHelper.onImportFinished();
        try {
            DialogUtils.showMessage(activity, message);
        } catch (Exception ignored) {
        }
    }


    /** The transfer menu's items: export shares the file, import picks one; false for other items. */
    public boolean onMenuItemSelected(FragmentActivity activity, MenuItem item) {
        if (item.getItemId() == R.id.transfer_export) {
            shareExport(activity);
            return true;
        } else if (item.getItemId() == R.id.transfer_import) {
            chooseFile(activity);
            return true;
        }
        return false;
    }

    public void chooseFile(FragmentActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent,
                    activity.getString(R.string.flashcard_choose_app_title)), 666);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.flashcard_need_file_manager), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by ImportResultHandler after every result, and by onActivityResult when the cancelled
     * flag is set.
     */
    public final void scheduleFilePicker(FragmentActivity activity) {
        activity.runOnUiThread(new FilePickerRunnable(this, activity));
    }
}
