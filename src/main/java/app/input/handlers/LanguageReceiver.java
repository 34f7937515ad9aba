/*
 * Final receiver of the ordered ACTION_GET_LANGUAGE_DETAILS broadcast sent by
 * VoiceInput.checkRecognizer; it forwards the supported-language list to the handler under the
 * "lang" key.
 */
package app.input.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

/**
 * Handles other broadcasts for speech recognition characteristics.
 */
public final class LanguageReceiver extends BroadcastReceiver {

	public final Handler handler;

	public LanguageReceiver(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no result extras set along the broadcast, nothing is sent and languageMap keeps its
		// seed entry.
		Bundle data = getResultExtras(false);
		if (data != null) {
			ArrayList<String> langList = data.getStringArrayList
					(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
			Message msg = handler.obtainMessage();
			msg.getData().clear();
			msg.getData().putStringArrayList("lang", langList);
			handler.sendMessage(msg);
		}
	}
}
