/*
 * Starts the platform speech recognizer in the dictionary's recognizer language and feeds its
 * first result into the words fragment's search. checkRecognizer must run first: it sets the
 * static recognizerAvailable flag and, through LanguageReceiver and LanguageHandler, fills the
 * static languageMap that perform and isEnabled read. Without a recognizer, perform offers to open
 * the Google app and isEnabled depends on that app being installed. onResult handles the answer to
 * the startActivityForResult call, matched by REQUEST_CODE.
 */
package app.input.handlers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

import androidx.fragment.app.FragmentActivity;

import app.purchase.DialogUtils;
import app.purchase.util.AppUtils;
import app.purchase.util.ByteCodec;
import app.purchase.util.ResourceUtils;
import app.dictionary.core.WordSearchController;
import app.dictionary.handlers.DictionaryWordsFragment;
import app.input.ActionInput;
import app.input.InputType;
import app.dictionary.ui.AppSettings;

import com.oup.elt.collocations.R;
import com.evrivo.core.Dictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An action for voice recognition input.
 */
public class VoiceInput implements InputAction {
	public final Activity activity;
	public final WordSearchController dictionaries;

	/** Languages known to support speech recognition. */
	public static HashMap<String, String> languageMap = new HashMap<String, String>();
	/** Whether this device has a compatible speech recognizer installed. */
	public static boolean recognizerAvailable;

	/** The request code the recogniser answers with. */
	public static final int REQUEST_CODE = 1;
	/** The Google app, which brings the speech recogniser. */
	public static final String GOOGLE_APP = "com.google.android.googlequicksearchbox";

	public VoiceInput(Activity activity, WordSearchController dictionaries) {
		this.activity = activity;
		this.dictionaries = dictionaries;
	}

	@SuppressWarnings("unchecked")
	public static void checkRecognizer(final Context context) {
		// checking PackageManager only for availability of voice recognizer
		List activities = context.getPackageManager().queryIntentActivities(
				new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// Any activity that can handle ACTION_RECOGNIZE_SPEECH counts; with none, the language
		// query is skipped.
		recognizerAvailable = !activities.isEmpty();
		if (!recognizerAvailable) {
			return;
		}
		// This single entry keeps the map at size 1 until the details arrive; perform and
		// isEnabled treat a size of 1 or less as an unknown language list.
		languageMap.put("en", "en-AU");
		final LanguageHandler handler = new LanguageHandler();
		// The answer arrives asynchronously, so perform may still see only the seed entry.
		context.sendOrderedBroadcast(new Intent(
				RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS), null, 
				new LanguageReceiver(handler), null, -1, null, null);
	}

	/** Opens the Google app. */
	public static void openGoogleApp(VoiceInput voiceInput) {
		AppUtils.launchApp(voiceInput.activity, GOOGLE_APP);
	}

	/**
	 * The recogniser's answer: its first text goes into the words screen's search box, which
	 * searches it. Returns whether the result was the recogniser's.
	 */
	public static boolean onResult(DictionaryWordsFragment fragment, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return false;
		}
		// Only RESULT_OK with data yields texts; a cancelled or empty answer still returns true
		// because the request code matched.
		ArrayList<String> texts = resultCode == Activity.RESULT_OK && data != null
				? data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) : null;
		if (fragment != null && texts != null && !texts.isEmpty()) {
			String text = texts.get(0);
			fragment.voiceResultHandled = true;
			fragment.setInputText(text);
			fragment.search(text, false);
		}
		return true;
	}

	/** A callback that is refreshed when the supported languages are known. */
	public interface VoiceCallback {
	}

	public static VoiceInput.VoiceCallback listener;

	@Override
	public void perform(ActionInput param) {
		if (recognizerAvailable) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
			String dictLanguage = AppSettings.getInstance().getRecognizerLanguage(dictionaries);
			// Once the list is known, the dictionary code is turned into a full tag, e.g. "de" to
			// "de-DE"; before that the bare code is passed on.
			String recognizerLanguage = (languageMap.size() > 1) ? languageMap
					.get(dictLanguage) : dictLanguage;
			// English is always requested as "en-US"; other languages use recognizerLanguage,
			// which is null when the map lacks the code.
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
					dictLanguage.equals("en") ? "en-US" : recognizerLanguage);
			try {
				activity.startActivityForResult(intent, REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			final FragmentActivity activity = (FragmentActivity) this.activity;
			final String message = this.activity.getString(R.string.input_hint_voice);
			final Runnable listener = new OpenGoogleTask(this);
			DialogUtils.showConfirmDialog(activity, message, ResourceUtils.getString(R.string.ok), listener);
		}
	}

	@Override
	public boolean isEnabled() {
		if (recognizerAvailable) {
			Dictionary currentDict = ByteCodec.dictionaryOf(dictionaries);
			// Enabled when a current dictionary exists and either the language list is not known
			// yet or it contains the recognizer language.
			return currentDict != null && (
					(languageMap.size() <= 1) ||
					languageMap.containsKey(AppSettings.getInstance().getRecognizerLanguage(dictionaries)));
		} else {
			// Without a recognizer, the action stays enabled if the Google app is installed, so
			// perform can offer to open it.
			return AppUtils.isInstalled(activity, GOOGLE_APP);
		}
	}

	@Override
	public InputType getType() {
		return InputType.VOICE;
	}
}
