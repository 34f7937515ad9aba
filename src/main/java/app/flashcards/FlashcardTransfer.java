/*
 * Plugs flashcards into the shared export and import flow. It supplies the action names, file
 * prefix and user messages, turns the app's flashcard data into JSON for export, and feeds
 * imported JSON back into that data. onImportStarted shows a progress dialog held in
 * progressHelper. onImportEnded refreshes FCMainActivity from the resulting card list and
 * dismisses that dialog, so both calls must reach the same object.
 */
package app.flashcards;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

import app.container.core.flashcards.ExportHelper;

import app.purchase.util.ResourceUtils;
import app.ui.widgets.ImportProgressDialog;

import com.oup.elt.collocations.R;
import com.torvibex.container.flashcard.ui.FCMainActivity;
import com.torvibex.dictionary.LaunchApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class FlashcardTransfer implements ExportHelper {

	public final ImportProgressDialog progressHelper = new ImportProgressDialog();

	@Override
	public void onImportStarted(FragmentActivity activity) {
		progressHelper.show(activity);
	}

//============================================================================
//	EXPORT
//============================================================================

	@Override
	public String getExportAction() {
		return "EXPORT_FLASH_CARDS_ACTION";
	}

	@Override
	public String getExportFilePrefix() {
		return "flashcards_";
	}

	@Override
	public JSONObject exportData() {

		FlashcardData fcData = LaunchApplication.getFlashcardData();
		// Serialises the whole current card list.
		return fcData.toJson(fcData.cards);
	}

	@Override
	public void onImportEnded(FragmentActivity activity) {

		// Assumes the import is always started from FCMainActivity; any other activity fails the cast.
		FCMainActivity fcActivity = (FCMainActivity) activity;
		// Has Android rebuild the options menu from the imported data.
		fcActivity.invalidateOptionsMenu();

		FlashcardData fcData = LaunchApplication.getFlashcardData();

		if (fcData.cards.isEmpty()) {

			fcActivity.showEmptyState();
		} else {

			fcActivity.showCards();
			fcActivity.cardList.update(true);
		}

		ImportProgressDialog helper = this.progressHelper;
		ProgressDialog dialog = helper.dialog;
		// The field is null when no dialog was shown or it was already dismissed; clearing it
		// makes a repeated end call skip this step.
		if (dialog != null) {
			dialog.dismiss();
			helper.dialog = null;
		}
	}

//============================================================================
//	IMPORT
//============================================================================

	@Override
	public String getImportAction() {
		return "IMPORT_FLASH_CARDS_ACTION";
	}

	@Override
	public String getWrongFormatMessage() {
		// Strings are read from resources on each call, so they follow the current configuration.
		return ResourceUtils.getString(R.string.flashcard_import_file_wrong);
	}

	@Override
	public String getFileNotFoundMessage() {
		return ResourceUtils.getString(R.string.flashcard_problem_with_import_file);
	}

	@Override
	public String getImportedMessage() {
		return ResourceUtils.getString(R.string.flashcard_import_is_done);
	}

	@Override
	public String importData(JSONObject data) throws JSONException {

		// Returns whatever string fromJson produces; a JSONException from malformed data
		// propagates to the caller.
		return LaunchApplication.getFlashcardData().fromJson(data);
	}
}
