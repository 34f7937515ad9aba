package com.evrivo.core.remote;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import app.openapi.OpenDictionaryHandler;

import java.io.ByteArrayOutputStream;

/**
 * The Open Dictionary API: a bound service other apps send queries to through a Messenger. The
 * handler answers them one at a time; each reply goes to the query's replyTo, with the query's
 * arg1 and its "query" and "value" strings, so that a client can tell which query it answers.
 * README.md ("Open Dictionary API") describes the protocol.
 */
public class OpenDictionaryAPIService extends Service {
    /** The action a client binds the service with. */
    public static final String ACTION = "open.dictionary.api.QUERY";

    // Query actions: the host of the "query" URI.
    public static final String ACTION_TRANSLATE = "translate";
    public static final String ACTION_MORPHOLOGY = "morphology";

    // Query ids: its "queryId" parameter.
    public static final String QUERY_TRANSLATE_AS_TEXT = "text";
    public static final String QUERY_TRANSLATE_AS_IMAGE = "image";
    public static final String QUERY_BASE_FORMS = "base_forms";

    // Result modes: its "mode" parameter, which parts of a translation the reply carries.
    public static final String MODE_HTML = "html";
    public static final String MODE_TEXT = "text";
    public static final String MODE_HTML_AND_TEXT = "html_text";

    // Reply codes (Message.what).
    public static final int REPLY_TRANSLATION = 1;
    public static final int REPLY_IMAGE = 2;
    public static final int REPLY_RESULT = 3;
    public static final int REPLY_BAD_REQUEST = 10;
    public static final int REPLY_VERSION_ERROR = 11;
    public static final int REPLY_FAILURE = 12;
    public static final int REPLY_ERROR = 13;

    // Reply keys (Message.getData()).
    public static final String KEY_QUERY = "query";
    public static final String KEY_VALUE = "value";
    public static final String KEY_MODE = "mode";
    public static final String KEY_HTML = "html";
    public static final String KEY_TEXT = "text";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_RESULT = "result";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_CLIENT_VERSION = "client_version";
    public static final String KEY_MIN_VERSION = "min_version";

    private static final String TAG = "OpenDictionaryAPI";

    /** Set once the app has a product whose dictionary the handler may open. */
    public boolean engineInitialized;
    public OpenDictionaryHandler handler;
    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        // The Messenger posts every incoming query to this handler, so queries are answered one at
        // a time on the handler's thread. Both must exist before onBind is called.
        handler = new OpenDictionaryHandler(this);
        messenger = new Messenger(handler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // The handler is closed before the service itself is torn down.
        handler.close();
        super.onDestroy();
    }

    /** The query lacks a key or has one the API does not know. */
    public void sendBadRequest(Message request, String message, Throwable t) {
        // Only logged when a throwable is given; a plain bad request leaves no log entry.
        log(message, t);
        Bundle data = new Bundle();
        data.putString(KEY_MESSAGE, message);
        reply(request, REPLY_BAD_REQUEST, data);
    }

    /** The client's API version is older than the oldest this app serves. */
    public void sendVersionError(Message request, int clientVersion, int minVersion) {
        Bundle data = new Bundle();
        data.putString(KEY_MESSAGE, "Client API version " + clientVersion + " is below " + minVersion);
        data.putInt(KEY_CLIENT_VERSION, clientVersion);
        data.putInt(KEY_MIN_VERSION, minVersion);
        reply(request, REPLY_VERSION_ERROR, data);
    }

    /** A plain answer: the base forms of a word, or that the word was not found. */
    public void sendResult(Message request, String result) {
        Bundle data = new Bundle();
        data.putString(KEY_RESULT, result);
        reply(request, REPLY_RESULT, data);
    }

    /** The app refuses the query: its licence check, no dictionary to open, the policy. */
    public void sendFailure(Message request, String message) {
        Bundle data = new Bundle();
        data.putString(KEY_MESSAGE, message);
        reply(request, REPLY_FAILURE, data);
    }

    /** The query failed while it was answered. */
    public void sendError(Message request, String message, Throwable t) {
        log(message, t);
        Bundle data = new Bundle();
        data.putString(KEY_MESSAGE, message);
        reply(request, REPLY_ERROR, data);
    }

    /** The article drawn as a picture, sent as PNG bytes (a Bitmap may not fit a binder call). */
    public void sendImage(Message request, String mode, Bitmap image) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        Bundle data = new Bundle();
        data.putString(KEY_MODE, mode);
        data.putByteArray(KEY_IMAGE, png.toByteArray());
        reply(request, REPLY_IMAGE, data);
    }

    /** The article as HTML and as plain text; the mode says which of the two the reply carries. */
    public void sendTranslation(Message request, String mode, String html, String text) {
        Bundle data = new Bundle();
        data.putString(KEY_MODE, mode);
        // Mode "text" leaves out the HTML and mode "html" leaves out the text. Any other mode,
        // "html_text" or null included, carries both.
        if (!MODE_TEXT.equals(mode)) {
            data.putString(KEY_HTML, html);
        }
        if (!MODE_HTML.equals(mode)) {
            data.putString(KEY_TEXT, text);
        }
        reply(request, REPLY_TRANSLATION, data);
    }

    private void reply(Message request, int what, Bundle data) {
        // A query without replyTo gets no reply and no error.
        if (request.replyTo == null) {
            return;
        }
        // peekData does not create a bundle when the query has none; the echoed keys are then left
        // out. A query bundle lacking a key echoes null for it.
        Bundle query = request.peekData();
        if (query != null) {
            data.putString(KEY_QUERY, query.getString(KEY_QUERY));
            data.putString(KEY_VALUE, query.getString(KEY_VALUE));
        }
        // No target is set, since the reply travels through the client's Messenger.
        Message reply = Message.obtain(null, what);
        // The arg1 of the query is echoed so the client can pair each reply with its query.
        reply.arg1 = request.arg1;
        reply.setData(data);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            // the client is gone; nothing to tell
            Log.w(TAG, "reply not delivered", e);
        }
    }

    /**
     * Nothing is logged when t is null.
     */
    private static void log(String message, Throwable t) {
        if (t != null) {
            Log.w(TAG, message, t);
        }
    }
}
