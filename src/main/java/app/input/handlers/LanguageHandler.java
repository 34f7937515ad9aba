/*
 * Turns the language list delivered by LanguageReceiver into a fresh VoiceInput.languageMap keyed
 * by primary code, then has the listening words fragment refresh its search layout.
 */
package app.input.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.dictionary.handlers.DictionaryWordsFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checks languages to use with the speech recognizer.
 */
public final class LanguageHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle data = msg.getData();
		if ((data != null) && data.containsKey("lang")) {
			// The new map replaces the old one, so the "en" entry seeded by checkRecognizer
			// survives only if the list has an English tag.
			HashMap<String, String> map = new HashMap<>();
			VoiceInput.languageMap = map;
			ArrayList<String> languages = data.getStringArrayList("lang");
			for (String lang : (languages != null) ? languages : new ArrayList<String>()) {
				// The key is the part before the first hyphen and the first tag per code wins:
				// "en-US" then "en-GB" keeps "en-US". A "cmn-…" or "yue-…" tag is stored under
				// "zh" if that key is still free.
				final String code = lang.split("-")[0];
				if ((code != null) && !map.containsKey(code)) {
					if (code.length() == 2) {
						map.put(code, lang);
					} else if ((code.equals("cmn") || code.equals("yue")) &&
							!map.containsKey("zh")) {
						map.put("zh", lang);
					}
				}
			}
			if (VoiceInput.listener != null) {
				((DictionaryWordsFragment) VoiceInput.listener).refreshSearchLayout();
			}
		}
	}
}
