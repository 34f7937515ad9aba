/*
 * Imports and exports notes as JSON for the shared export and import flow. Notes are keyed by the
 * current product id, for example {"<product id>": [note, note]}. importData saves the notes read
 * from that array through the notes DAO, and exportData builds the same shape from all stored
 * notes. onImportStarted shows the progress dialog held in dialogHolder, and onImportEnded
 * dismisses it and reloads a NotesActivity. The start and end calls are meant to be used as a
 * pair.
 */
package app.dictionary.handlers;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

import com.oup.elt.collocations.R;
import com.torvibex.container.notes.Note;
import com.torvibex.dictionary.NotesActivity;
import com.torvibex.dictionary.LaunchApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.purchase.DialogUtils;
import app.catalog.Product2;
import app.dictionary.purchase.db.NotesDao;
import app.container.core.flashcards.ExportHelper;
import app.purchase.util.ResourceUtils;
import app.storage.local.db.sync.errors.NotesStorageException;
import app.ui.widgets.ImportProgressDialog;

public class NotesSyncHandler implements ExportHelper {

  /**
   * Holds the progress dialog between onImportStarted and onImportEnded.
   */
  public final ImportProgressDialog dialogHolder = new ImportProgressDialog();

  @Override public String getExportFilePrefix() {
    return "notes_";
  }

  /**
   * Returns null on success and "" when there is nothing to import or storage fails.
   */
  @Override public String importData(JSONObject object) throws JSONException {
    try {
      NotesDao notesDao =
        DialogUtils.getNotesDatabase(LaunchApplication.appContext).getNotesDao();
      List<Note> words = new ArrayList<>();
      Product2 product2 = LaunchApplication.getCurrentProduct();
      // getJSONArray throws JSONException when the file has no entry for this product. That
      // exception is not caught here and goes to the caller.
      JSONArray jsonArray = object.getJSONArray(product2.id);

      for (int i = 0; i < jsonArray.length(); i++) {
        Note note = Note.fromJson(jsonArray.getJSONObject(i));
        words.add(note);
      }
      // An empty array is reported as "" without touching the database.
      if (!words.isEmpty()) {
        notesDao.saveNotes(words);
      } else {
        return "";
      }
    } catch (SQLException | NotesStorageException e) {
      e.printStackTrace();
      return "";
    }
    // Only reached after saveNotes returns without throwing.
    return null;
  }

  @Override public void onImportStarted(FragmentActivity activity) {
    dialogHolder.show(activity);
  }

  @Override public String getExportAction() {
    return "EXPORT_NOTES_ACTION";
  }

  /**
   * The dialog field is cleared after dismissal, so a second call finds null and skips it.
   */
  @Override public void onImportEnded(FragmentActivity activity) {
    activity.invalidateOptionsMenu();
    if (activity instanceof NotesActivity) {
      ((NotesActivity) activity).reload();
    }
    ImportProgressDialog holder = this.dialogHolder;
    ProgressDialog dialog = holder.dialog;
    if (dialog != null) {
      dialog.dismiss();
      holder.dialog = null;
    }
  }

  @Override public String getWrongFormatMessage() {
    return ResourceUtils.getString(R.string.notes_import_file_wrong);
  }

  @Override public String getImportedMessage() {
    return ResourceUtils.getString(R.string.notes_import_is_done);
  }

  @Override public String getImportAction() {
    return "IMPORT_NOTES_ACTION";
  }

  /**
   * When the DAO returns null or an empty list, an empty JSON object is returned.
   */
  @Override public JSONObject exportData() {
    JSONObject jsonObject = new JSONObject();
    try {
      NotesDao notesDao =
        DialogUtils.getNotesDatabase(LaunchApplication.appContext).getNotesDao();
      List<Note> notes = notesDao.getAllNotes();
      // putOpt runs inside the loop, so it stores the same array under the product id once per
      // note. The final object holds one key with every note.
      if (notes != null && !notes.isEmpty()) {
        JSONArray jsonArray = new JSONArray();
        for (Note note : notes) {
          JSONObject noteObject = note.toJson();
          jsonArray.put(noteObject);
          jsonObject.putOpt(LaunchApplication.getCurrentProduct().id, jsonArray);
        }
      }
    } catch (SQLException | JSONException e) {
      // Failures are printed only, and whatever was built so far is returned, possibly an empty
      // object.
      e.printStackTrace();
    }
    return jsonObject;
  }

  @Override public String getFileNotFoundMessage() {
    return ResourceUtils.getString(R.string.notes_problem_with_import_file);
  }
}
