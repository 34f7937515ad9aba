/*
 * Receives open dictionary API requests as messages and answers each one by validating its bundle,
 * opening the app's default dictionary and dispatching a translation or morphology lookup.
 * handleMessage passes a copy of each message to EnqueueMessageTask. processNext starts the oldest
 * pending message only while busy is false; an image translation sets busy in HtmlRenderTask, and
 * ImageResultTask clears it through finishProcessing, which then starts the next one. The open
 * dictionary, its session and the base it came from are kept here and reused until the app's
 * current base changes.
 */
package app.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.util.StringUtil;
import app.dictionary.core.DictionaryManager;
import app.dictionary.core.DictionaryOpener;
import app.dictionary.core.SearchPrefs;
import app.dictionary.core.WordSearchController;
import app.license.LicenseManager;
import app.purchase.DialogUtils;
import app.catalog.ProductCatalog;

import com.oup.elt.collocations.R;
import com.torvibex.DismissibleActivityBase;
import com.torvibex.DismissibleSnackbar;
import com.torvibex.container.OnStartPrivacyPolicyActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;
import com.evrivo.core.remote.OpenDictionaryAPIService;
import com.evrivo.wrappers.engine.JNIEngine;

import java.util.ArrayList;

public class OpenDictionaryHandler extends Handler {
    
    /**
     * Ids of the two snackbar actions; ResultActionHandler.onAction tells them apart by comparing
     * against these values.
     */
    public static final int noDictionaryActionId = DismissibleActivityBase.generateId();
    public static final int notFoundActionId = DismissibleActivityBase.generateId();
    
    public final OpenDictionaryAPIService service;
    public DictionaryManager dictionaryHolder;
    public final DictionaryOpener dictionaryLoader;
    
    /**
     * True from the moment an image render starts loading until finishProcessing runs; while it is
     * set, processNext leaves pendingMessages untouched.
     */
    public boolean busy = false;
    /**
     * Messages are taken from the front, so they are answered in the order they were added.
     */
    public final ArrayList<Message> pendingMessages = new ArrayList<Message>();
    public final DismissibleActivityBase.ActionListener actionListener = new ResultActionHandler(this);
    
    /**
     * Rebuilt together with dictionaryHolder in ensureDictionaryReady and passed into every
     * translate call.
     */
    public DictionarySession engineSession;
    /** The base the open dictionary was opened from (DictionaryLoader.currentBase). */
    public String openedBase;
    
    public OpenDictionaryHandler(OpenDictionaryAPIService service) {
        this.service = service;
        dictionaryLoader = new DictionaryOpener(service.getApplicationContext());
    }

    public void processNext() {
        if (!busy) {
            // Only one message is taken per call; after an image request, the next one is started
            // from finishProcessing.
            if (!pendingMessages.isEmpty()) handleQuery(pendingMessages.remove(0));
        }
    }

    public void handleQuery(Message msg) {
        int minMinVersionCode;

        // All three keys are required. The first missing one, checked in the order data bundle,
        // query, client, value, is named in the bad-request reply; a bundle with query and client
        // but no value yields a reply naming value.
        if ((msg.getData() == null) || !msg.getData().containsKey("query") || !msg
                .getData().containsKey("client") || !msg.getData().containsKey(
                        "value")) {
            String missedArg;

            if (msg.getData() == null) {
                missedArg = "data bundle";
            } else if (!msg.getData().containsKey("query")) {
                missedArg = "query";
            } else if (!msg.getData().containsKey("client")) {
                missedArg = "client";
            } else if (!msg.getData().containsKey("value")) {
                missedArg = "value";
            } else {
                return;
            }

            service.sendBadRequest(msg, StringUtil.concat("\"", missedArg, "\" param is missed"), null);
            return;
        }
        
        QueryAction queryAction;
        QueryId queryId;
        String morphoWord;
        ResultMode resultMode;
        int desiredWidth;
        int desiredHeight;

        //check query param
        try {
            // The query is a URI whose host picks the action and whose parameters give queryId,
            // mode, width and height; an unknown key leaves the matching enum null rather than
            // failing here.
            Uri queryUri = Uri.parse(msg.getData().getString("query"));
            String queryActionStr = queryUri.getHost();
            String queryIdStr = queryUri.getQueryParameter("queryId");
            String modeStr = queryUri.getQueryParameter("mode");
            String widthStr = queryUri.getQueryParameter("width");
            String heightStr = queryUri.getQueryParameter("height");

            queryAction = null;
            for (QueryAction value : QueryAction.values()) {
                if (value.key.equals(queryActionStr)) {
                    queryAction = value;
                    break;
                }
            }

            queryId = null;
            for (QueryId value : QueryId.values()) {
                if (value.key.equals(queryIdStr)) {
                    queryId = value;
                    break;
                }
            }
            
            resultMode = null;
            for (ResultMode value : ResultMode.values()) {
                if (value.key.equals(modeStr)) {
                    resultMode = value;
                    break;
                }
            }
            
            // An absent or empty size becomes -1, which only matters for image requests, where it
            // is rejected later; a non-numeric size makes valueOf throw, and the whole query is
            // reported as illegal.
            if (TextUtils.isEmpty(widthStr))
                desiredWidth = -1;
            else
                desiredWidth = Integer.valueOf(widthStr);
            
            if (TextUtils.isEmpty(heightStr))
                desiredHeight = -1;
            else
                desiredHeight = Integer.valueOf(heightStr);
            
            
        } catch (Exception e) {
            service.sendBadRequest(msg, "\"query\" param is illegal", e);
            return;
        }

        // check client version code
        try {
            Uri clientUri = Uri.parse(msg.getData().getString("client"));
            // A missing version parameter makes parseInt throw, so it is reported as an illegal
            // client rather than as too old; a client at 3 against a minimum of 5 gets
            // sendVersionError instead.
            int clientERCVerCode = Integer.parseInt(clientUri.getQueryParameter(
                    "open_dictionary_api_version_code"));
            minMinVersionCode = getMinVersionCode(msg);

            if (clientERCVerCode < minMinVersionCode) {
                service.sendVersionError(msg, clientERCVerCode, minMinVersionCode);
                return;
            }
        } catch (Exception e) {
            service.sendBadRequest(msg, "\"client\" param is illegal", e);
            return;
        }

        // get main param (word for translation/morpho)
        String originalWord;
        try {
            // A missing value makes getString return null and trim throw, which is answered as an
            // illegal value; surrounding whitespace is stripped before the lookup.
            originalWord = msg.getData().getString("value").trim();
        } catch (Exception e) {
            service.sendBadRequest(msg, "\"value\" param is illegal", e);
            return;
        }

        // An unknown host leaves queryAction null: a bad request.
        if (queryAction == null) {
            // Reached only after the query, client and value checks pass, so their errors take
            // precedence over an unsupported action.
            service.sendBadRequest(msg, "Query action \"" + Uri.parse(msg.getData().getString("query")).getHost() + "\" is unsupported", null);
            return;
        }

        switch (queryAction) {
            case TRANSLATE:
                // openDictionary has already sent the failure reply when it returns null, so
                // returning is all that is left here.
                Dictionary dictionary = openDictionary(msg);
                if (dictionary == null)
                    return;

                try {
                    // The query id is checked only after the dictionary is opened, so a licence or
                    // database failure is reported before an unsupported id.
                    if ((QueryId.TRANSLATE_AS_TEXT != queryId) && (QueryId.TRANSLATE_AS_IMAGE
                            != queryId)) {
                        service.sendBadRequest(msg, "Query id \"" + queryId + "\" is unsupported", null);
                        return;
                    }

                    DictionaryLoader.TranslationResult translationResult = DictionaryLoader.lookup(service, dictionary, originalWord);
                    if (translationResult.found) {
                        // The chosen task is handed to translate together with the session; text
                        // replies go out through TextResultTask and images through HtmlRenderTask.
                        DictionaryLoader dicLoader = new DictionaryLoader(this.service);

                        switch (queryId) {
                            case TRANSLATE_AS_TEXT:
                            {
                                dicLoader.translate(msg, dictionary, engineSession, translationResult.wordItem, ResultMode.keyOf(resultMode),
                                        new TextResultTask(dicLoader, msg, ResultMode.keyOf(resultMode), engineSession));
                                break;
                            }
                            case TRANSLATE_AS_IMAGE:
                            {
                                // Sizes left at -1 by parsing, or given as 0 or less, throw here
                                // and are answered as bad requests by the catch below.
                                if (desiredWidth <= 0)
                                    throw new IllegalArgumentException("\"width\" param must be greater 0");
                                if (desiredHeight <= 0)
                                    throw new IllegalArgumentException("\"height\" param must be greater 0");
                                
                                dicLoader.translate(msg, dictionary, engineSession, translationResult.wordItem, ResultMode.keyOf(resultMode),
                                        new HtmlRenderTask(dicLoader, desiredWidth, desiredHeight, engineSession, msg, ResultMode.keyOf(resultMode)));
                                break;
                            }
                        }
                    } else {
                        // The client always gets the plain not-found result; the snackbar or toast
                        // is only a hint shown on the device.
                        service.sendResult(msg, "Word not found.");

                        // A product id means the word is elsewhere in a dictionary (another
                        // direction, the articles), so the snackbar offers to view it there;
                        // otherwise the user sees a plain toast.
                        if (translationResult.productId != null) {
                            DismissibleSnackbar.show(service, notFoundActionId, service.getString(
                                    R.string.odapi_nothing_found_in_current_dir, DictionaryLoader.directionTitle(dictionary)), service.getString(
                                                    R.string.odapi_view_action).toUpperCase(
                                                            service.getResources()
                                                            .getConfiguration().locale),
                                                            translationResult, actionListener);
                        } else {
                            DialogUtils.showToast(service, service.getString(R.string.no_match), R.drawable.icon);
                        }
                    }
                } catch (Throwable t) {
                    // An IllegalArgumentException carries a message meant for the client and
                    // becomes a bad request. Anything else becomes an error naming the word and
                    // the exception: a NullPointerException without a message while translating
                    // cat gives Translate "cat" error (NullPointerException).
                    if (t instanceof IllegalArgumentException) {
                        service.sendBadRequest(msg, t.getMessage(), t);
                    } else {
                        service.sendError(msg, StringUtil.concat(StringUtil.concatToBuilder("Translate \"", originalWord, "\" error (")
                                .append(t.getClass().getSimpleName()), t.getMessage() == null ? "" : StringUtil.newBuilder(": ").append(t.getMessage()).toString(), ")"), t);
                    }
                }
                break;
            case MORPHOLOGY:
                dictionary = openDictionary(msg);
                if (dictionary == null)
                    return;

                try {
                    // Only base-form queries are supported, and the base-forms string is sent back
                    // unchanged as the result.
                    if (QueryId.MORPHO_BASE_FORMS == queryId) {
                        morphoWord = DictionaryLoader.getBaseForms(dictionary, originalWord);
                        service.sendResult(msg, morphoWord);
                    } else {
                        service.sendBadRequest(msg, "Query id \"" + queryId + "\" is unsupported", null);
                    }

                } catch (Throwable t) {
                    if (t instanceof IllegalArgumentException) {
                        service.sendBadRequest(msg, t.getMessage(), t);
                    } else {
                        service.sendError(msg, StringUtil.concat(StringUtil.concatToBuilder("Morphology \"", originalWord, "\" error (")
                                .append(t.getClass().getSimpleName()), t.getMessage() == null ? "" : StringUtil.newBuilder(": ").append(t.getMessage()).toString(), ")"), t);
                    }
                }
                break;
        }
    }
    
    public Dictionary openDictionary(Message msg) {
        Dictionary dictionary = null;

        // The licence is checked first; when it fails, a new check is started and no dictionary is
        // opened for this request.
        if (!LicenseManager.isAllowed()) {
            service.sendFailure(msg, "LVL ERROR");

            LicenseManager.checkLicense(service, false);
            return dictionary;
        }
        
        // The dictionary must be ready and the current product available with its privacy policy
        // accepted. With a single product the snackbar shows only a message; otherwise it adds a
        // download action that ResultActionHandler handles.
        if (!ensureDictionaryReady() || !(LaunchApplication.getCurrentProduct().isAvailable() && OnStartPrivacyPolicyActivity.isPolicyAccepted())) {
            service.sendFailure(msg, "Can't open database");

            DismissibleSnackbar.show(service, noDictionaryActionId, service.getString(
                    ProductCatalog.getInstance().hasSingleProduct() ? R.string.no_dictionary : R.string.odapi_no_dictionaries),
                    ProductCatalog.getInstance().hasSingleProduct() ? null : service.getString(R.string.odapi_download_action).toUpperCase(
                            service.getResources().getConfiguration().locale), null,
                            actionListener);

            return dictionary;
        }
            
        // Options are read from the holder and applied on every request, not only when the
        // dictionary is opened.
        dictionary = dictionaryHolder.getDefaultDictionary();
        dictionary.setOptions(DialogUtils.getDictionaryOptions(dictionaryHolder));
        return dictionary;
    }

    /**
     * Also used by ResultActionHandler after a product switch, which is why it reopens when the
     * base the app would open is not the one open here.
     */
    public final boolean ensureDictionaryReady() {
        // The flag lives on the service, so a failed initialization is tried again on the next
        // call, and a successful one is never repeated.
        if(!service.engineInitialized) service.engineInitialized = DictionaryLoader.initEngine();

        if(!service.engineInitialized) return false;

        Context appContext = service.getApplicationContext();
        String currentBase = DictionaryLoader.currentBase();
        // True when the app's current base differs from the one opened here, including before
        // anything has been opened, while openedBase is still null.
        boolean isCurrentDictionaryUsed = !currentBase.equals(openedBase);
        // Search preferences are reloaded on every call, even when the open dictionary is kept.
        SearchPrefs.loadState(appContext);
        
        // The dictionary is reopened, and a new session made, on first use or when the app's
        // current base changed (another product, or the full base once bought).
        if (dictionaryHolder == null || isCurrentDictionaryUsed) {
            // Any open result other than ERROR_NO returns false and leaves the previous holder,
            // session and openedBase as they were, so the open is tried again on the next call.
            if (dictionaryLoader.createDictionary() != DictionaryOpener.OpenResult.ERROR_NO) return false;
            dictionaryHolder = dictionaryLoader.dictionary;
            openedBase = currentBase;
            
            if (dictionaryHolder != null) {
                // The new session replaces the old one, so later translate calls and the engine's
                // listener both use it.
                engineSession = new DictionarySession(appContext, dictionaryHolder.getDefaultDictionary(), dictionaryHolder);
                JNIEngine engine = dictionaryHolder.mainEngine;
                if (engine != null) {
                    // The main engine is set to the regSuper registration level, and the new
                    // session becomes the presenter of its listener.
                    engine.jni.setRegistrationMode(engine.getHandle(), WordSearchController.RegistrationLevel.regSuper.ordinal());
                    engine.listener.presenter = engineSession;
                }
            }
        }

        // False when the open reported ERROR_NO but produced no holder; openDictionary then
        // answers that the database can't be opened.
        return dictionaryHolder != null;
    }
    
    /** Closes the open dictionary; the service is going away. */
    public void close() {
        if (dictionaryHolder != null) {
            // Clearing the field makes the next ensureDictionaryReady open the dictionary again.
            dictionaryHolder.closeAll();
            dictionaryHolder = null;
        }
    }

    public void finishProcessing() {
        // Called from ImageResultTask once an image reply has been sent or has failed; it clears
        // the busy flag and starts the next queued message.
        busy = false;
        processNext();
    }

    @Override
	public void handleMessage(Message msg) {
    	super.handleMessage(msg);
        // The message is copied with Message.obtain because the looper recycles the original once
        // handleMessage returns; the copy is posted to a handler on the current thread's looper.
        new Handler().post(new EnqueueMessageTask(this, Message.obtain(msg)));
    }

    public int getMinVersionCode(Message msg) throws Exception {
        int minVerCode;
        try {
            // The minimum supported client version comes from the app's manifest metadata; a
            // missing key reads as 0.
            minVerCode = service.getApplicationContext().getPackageManager().getApplicationInfo(
                    service.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(
                            "open.dictionary.api.minVersionCode");
        } catch (PackageManager.NameNotFoundException e) {
            // After replying, it throws a plain Exception so that handleQuery's catch stops
            // processing this request.
            service.sendBadRequest(msg, "\"client\" param is illegal", e);
            throw new Exception();
        }
        return minVerCode;
    }

}
