/*
 * Requests pronunciation audio from a remote sound server and reports the outcome to the UI.
 * playWithDialog shows a confirm dialog the first time; both its OK action and the direct path
 * reach playSound, which clears that flag and hands off to the current controller. requestSound
 * builds the query with a checksum and runs FetchTask, which calls fetch off the main thread and
 * then posts a Message to the given Handler, where SoundHandler plays the returned bytes or shows
 * an error dialog. The static baseVersions overrides and the cached deviceId are shared by every
 * request.
 */
package app.sound;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.catalog.Component;
import app.dictionary.core.SoundPlayerCallback;
import app.dictionary.core.WordSearchController;
import app.purchase.DialogUtils;
import app.purchase.util.AppUtils;
import app.purchase.util.ResourceUtils;
import app.util.StringUtil;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoundHelper {
	/** The setting (a system property) with the sound server's address, in place of the default one. */
	public static final String SOUND_URL_PROPERTY = "sound.base.url";
	/**
	 * Per base id, a version that replaces the catalogue version sent with requests.
	 */
	public static final Map<String, String> baseVersions = new TreeMap<>();
	/**
	 * Filled from AppUtils on the first request and reused while it is non-empty.
	 */
	public static String deviceId;
	public static SoundHelper instance;

	public SoundHelper() {
	}

	/**
	 * The preference defaults to true, so the dialog appears until playSound has run once; demo
	 * builds use a different message.
	 */
	public static void playWithDialog(FragmentActivity activity, int mode, String baseId, String soundText) {
		if (DialogUtils.getPreferences().getBoolean("KEY_FIRST_DLG_SLOVOSOUND", true)) {
			String dialogText = ResourceUtils.getStringByName(LaunchApplication.isDemo() ? "extsound_dialog_msg_demo" : "extsound_dialog_msg");
			Runnable posAction = new SoundRunnable(activity, baseId, mode, soundText);
			DialogUtils.showConfirmDialog(activity, dialogText, ResourceUtils.getString(R.string.ok), posAction);
		} else {
			playSound(activity, baseId, mode, soundText);
		}
	}

	public static void playSound(final FragmentActivity activity, String baseId, int mode, String soundText) {
		// Clearing the flag first means later calls skip the confirm dialog even if no controller
		// is found.
		DialogUtils.getPreferences().edit().putBoolean("KEY_FIRST_DLG_SLOVOSOUND", false).apply();
		WordSearchController launcher = LaunchApplication.getCurrentController();
		if (launcher != null) {
			launcher.startAuthentication(activity, baseId, mode, soundText);
		} else {
			Log.e("shdd", "Cant get Launcher for play slovoSound");
		}
	}

	/**
	 * Returns null for a null builder. On HTTP 200 the result holds the body bytes; on any other
	 * status it holds what parseError reads from the error stream; on any exception it holds 0.
	 * The connection is disconnected in every case.
	 */
	public final FetchResult fetch(UrlBuilder urlBuilder) {
		if (urlBuilder == null) {
			return null;
		}
		HttpURLConnection urlConnection = null;
		FetchResult fetchResult = new FetchResult();
		try {
			URL url = new URL(urlBuilder.buildUrl());
			urlConnection = (HttpURLConnection) url.openConnection();
			// Connecting and reading each time out after 5000 ms, which ends in the catch branch.
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);
			int responseCode = 200;
			if (urlConnection.getResponseCode() == responseCode) {
				InputStream is = urlConnection.getInputStream();
				fetchResult.result = readBytes(is);
			} else {
				fetchResult.result = parseError(urlConnection.getErrorStream());
				fetchResult.error = true;
			}
		} catch (Exception e) {
			fetchResult.result = parseError(null);
			fetchResult.error = true;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return fetchResult;
	}

	/**
	 * If the catalogue has no component for baseId, nothing is sent and the failure is only
	 * logged.
	 */
	public void requestSound(Context context, String baseId, String soundText, Handler h) {
		boolean isPreview = LaunchApplication.isDemo();
		String baseURL = "http://sound-server.example/sound";
		baseURL = System.getProperty(SOUND_URL_PROPERTY, baseURL);
		UrlBuilder urlBuilder = new UrlBuilder(0, baseURL);

		Component comp = LaunchApplication.getCurrentProduct().findItem(baseId, isPreview);
		SoundRequest soundRequest;
		if (comp == null) {
			soundRequest = null;
		} else {
			String baseVersion = comp.version;
			if (baseVersions.containsKey(baseId)) {
				baseVersion = baseVersions.get(baseId);
			}
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = String.valueOf(AppUtils.getDeviceId(context));
			}
			String imei = deviceId;
			String protocol = "1";

			urlBuilder.params.put("protocol", protocol);
			urlBuilder.params.put("base_id", baseId);
			urlBuilder.params.put("base_version", baseVersion);
			urlBuilder.params.put("sound_text", soundText);
			urlBuilder.params.put("imei", imei);

			// The checksum is the uppercase hex MD5 of the five parameter values joined by "::" in
			// this order, for example 1::base::version::text::id, built from the same values as
			// the parameters put above.
			String checksumBase = protocol + "::" + baseId + "::" + baseVersion + "::" + soundText + "::" + imei;
			String checksum;
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] bytes = checksumBase.getBytes();
				byte[] hash = digest.digest(bytes);
				checksum = UrlBuilder.toHex(hash);
			} catch (NoSuchAlgorithmException e) {
				// MD5 is a standard algorithm that every Java platform must provide, so this
				// branch is not expected to run.
				throw new Error("Missing MD5 Algorithm", e);
			}
			urlBuilder.params.put("checksum", checksum);

			soundRequest = new SoundRequest(urlBuilder);
		}
		if (soundRequest == null) {
			Log.e("shdd", "Slovosound : Cant create request for: " + " baseId = [" + baseId + "], soundText = [" + soundText + "], h = [" + h + "]");
		} else {
			StringUtil.newBuilder("Slovosound : ").append(soundRequest.urlBuilder.buildUrl()).toString();
			// The fetch runs on a background thread, and its result is delivered as a Message to h
			// on the thread that handles its messages.
			new FetchTask(h).execute(new SoundRequest[] {soundRequest});
		}
	}

	/**
	 * Copies the stream to its end in reads of up to 8192 bytes and returns all the bytes in one
	 * array.
	 */
	public final byte[] readBytes(InputStream inputStream) throws Exception {
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int read = 0;
			int offset = 0;
			while ((read = bufferedInputStream.read(buffer, offset, buffer.length)) != -1) {
				result.write(buffer, 0, read);
			}
			return result.toByteArray();
		} finally {
			result.close();
		}
	}

	// Returns the server's error text, 0 when there is no stream, 1 when no message could be read
	public final Object parseError(InputStream inputStream) {
		String errorMessage = null;
		if (inputStream == null) {
			return 0;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringComments(true);
			factory.setIgnoringElementContentWhitespace(true);
			// Refuse DOCTYPE declarations where the parser supports it, so no external entities are resolved
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {}
			DocumentBuilder db = factory.newDocumentBuilder();
			Document dom = db.parse(inputStream);
			// Only the first child of the first error element that has children is used, trimmed;
			// a parse failure or no such element leads to 1.
			NodeList list = dom.getElementsByTagName("error");
			for (int idx = 0; idx < list.getLength(); idx++) {
				Node node = list.item(idx);
				if (node.hasChildNodes()) {
					errorMessage = node.getChildNodes().item(0).getNodeValue().trim();
				}
				if (errorMessage != null) {
					break;
				}
			}
		} catch (Exception ignored) {}
		return (errorMessage != null) ? errorMessage : 1;
	}

	/**
	 * Holds the activity and callback weakly, so a pending message does nothing once either has
	 * been collected or the activity is finishing.
	 */
	public static class SoundHandler extends Handler {
		public final WeakReference<Soundable> callbackRef;
		public final WeakReference<FragmentActivity> activityRef;

		public SoundHandler(FragmentActivity activity, Soundable callback) {
			this.callbackRef = new WeakReference<>(callback);
			this.activityRef = new WeakReference<>(activity);
		}

		// what 1 carries the sound bytes, what 2 an error code or message
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object msgObj = msg.obj;
			if (msgObj == null) {
				return;
			}
			switch (msg.what) {
				case 1:
					byte[] sound = (byte[]) msgObj;
					Soundable callback = callbackRef.get();
					if (callback != null) {
						// The callback must be a SoundPlayerCallback or this cast throws; its
						// player gets the current dictionary and the sound bytes.
						SoundPlayerCallback playerCallback = (SoundPlayerCallback) callback;
						Dictionary dictionary = playerCallback.dictionarySource.getCurrentDictionary();
						playerCallback.player.playSound(dictionary, 1, 1, sound);
					}
					break;
				case 2:
					String message = null;
					// Integer 0 means no response was obtained and 1 an unreadable server error;
					// any other code leaves message null. A String is the server's own text.
					if (msgObj instanceof Integer) {
						switch ((Integer) msgObj) {
							case 0:
								message = ResourceUtils.getStringByName(LaunchApplication.isDemo() ? "extsound_dialog_error_internet_msg_demo" : "extsound_dialog_error_internet_msg");
								break;
							case 1:
								message = ResourceUtils.getStringByName("extsound_dialog_error_server_msg");
								break;
						}
					} else if (msgObj instanceof String) {
						message = (String) msgObj;
					}
					FragmentActivity activity = activityRef.get();
					if (activity != null && !activity.isFinishing()) {
						DialogUtils.showErrorDialog(activity, activity.getString(R.string.shdd_error), message);
					}
					break;
			}
		}
	}

	public interface Soundable {
	}

	/**
	 * result is a byte array when error is false, otherwise an Integer code or the server's error
	 * String.
	 */
	private class FetchResult {
		public Object result;
		public boolean error;

		public FetchResult() {
			this.result = null;
			this.error = false;
		}
	}

	private class FetchTask extends AsyncTask<SoundRequest, Void, FetchResult> {
		public final Handler h;

		public FetchTask(Handler h) {
			this.h = h;
		}

		@Override
		public FetchResult doInBackground(SoundRequest... request) {
			SoundRequest req = request[0];
			return (req != null) ? fetch(req.urlBuilder) : null;
		}

		@Override
		public void onPostExecute(FetchResult result) {
			super.onPostExecute(result);
			Message msg;
			// A null result is sent as error code 2, which SoundHandler maps to no message text.
			if (result == null) {
				msg = h.obtainMessage(2, Integer.valueOf(2));
			} else {
				msg = h.obtainMessage(!result.error ? 1 : 2, result.result);
			}
			msg.sendToTarget();
		}
	}
}
