/*
 * Coordinates dictionary lookups for the app: it opens the dictionary set, resolves word items
 * into entries, shows them in a ResultView and loads their articles in the background.
 * `initializeDictionary` must succeed before most other methods, because they read
 * `dictionarySet`. On success, `initializeSession` takes over the opened set, registers sound and
 * picture components, restores saved list and localization choices, and wires the engines back to
 * this controller. Requests arrive as calls or as messages 11 to 14 on a main-thread handler.
 * Items pass through `prepareWord` and `showWordResult`, which queues a `ShowWordTask` on
 * `pendingTasks` for the single-thread executor. Translation runs through `loadWord` and the
 * `busy` flag, and audio is either handed once to `listener` or played on the loader thread.
 */
package app.dictionary.core;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import app.common.tasks.ContentController;
import app.lookup.WordFinder;
import app.dictionary.lookup.dialog.LinkDialog;
import app.dictionary.tasks.ArticleData;
import app.tasks.ArticleLink;
import app.tasks.ArticleView;
import app.dictionary.tasks.AudioListener;
import app.dictionary.tasks.ResultQueue;
import app.dictionary.tasks.ResultView;
import app.dictionary.tasks.article.ArticleItem;
import app.dictionary.ui.AppSettings;
import app.purchase.DialogUtils;
import app.purchase.PurchaseFlow;
import app.catalog.Component;
import app.catalog.Product2;
import app.purchase.util.AppUtils;
import app.purchase.util.ByteCodec;
import app.sound.SoundHelper;

import com.torvibex.container.Utils;
import com.torvibex.dictionary.AboutActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.wrappers.engine.JNIEngine;

import java.io.File;
import java.io.FileDescriptor;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Most fields are public and are shared between the main thread, the loader thread and the two
 * executors. Only initialization, shutdown, `getCurrentDictionary`, `getDictionaryForList`,
 * `setResultView` and `getCurrentType` take this object's lock.
 */
public class WordSearchController {

    /** The history and recent-word stores, once the app's storage registered them. */
    public static WordStores stores;
    /**
     * A one-shot receiver for audio: `processAudio` casts it to `AudioListener`, hands it the next
     * audio data and then sets it back to null, so later audio plays normally.
     */
    public Listener listener;
    /**
     * Null until `initializeSession` assigns the set that the registry opened, and null again
     * after `shutdown`. `getDefaultDictionary` reopens with force when it finds this null.
     */
    public DictionaryManager dictionarySet;
    /**
     * Its `createDictionary` opens the dictionaries, and `initializeSession` takes the result from
     * its `dictionary` field.
     */
    public DictionaryOpener registry;
    /**
     * Cache behind `getCurrentDictionary`. `initializeSession` clears it so that it is refilled
     * from the new set, and `restoreDictionaryState` may set it to the default dictionary.
     */
    public Dictionary fallbackDictionary;
    /**
     * Created lazily by `postToLoader` or `processAudio`. `shutdown` quits its looper and drops
     * it, so the next post creates a new thread.
     */
    public LoaderThread loaderThread;
    /**
     * Created in `initializeSession`. `notifyReady` submits nothing while this is null, and
     * `handleCommand` renders articles through it.
     */
    public ArticleView contentManager;
    public Context context;
    public Activity activity;
    /**
     * Set from the current product each time `initializeDictionary` opens dictionaries, and set to
     * null by `shutdown`; `getCurrentType` throws while it is null.
     */
    public ProductType productType;
    public WordCallback callback;
    public boolean registered;
    /**
     * Volatile because threads other than its writers read it. `loadWord` sets it to true just
     * before `translateWord`, and `showWordResult` sets it to false for each new item.
     * `handleCommand(0xFFFF)` renders only while it is true.
     */
    public volatile boolean busy;
    /**
     * Cached by `getEngine`. It is set to null whenever `getEngine` hands back
     * `FlashCardSession.NONE`.
     */
    public FlashCardSession engine;
    public ResultView resultView;
    /**
     * One worker thread, so submitted tasks run one at a time in submission order. `shutdown`
     * calls `shutdownNow` on it, and several callers check `isTerminated` before submitting.
     */
    public final TaskExecutor executor = new TaskExecutor(Executors.newSingleThreadExecutor());
    /**
     * `showWordResult` pushes each `ShowWordTask` at the head under this deque's own lock, so the
     * newest request comes first.
     */
    public final Deque<Runnable> pendingTasks = new LinkedList<>();
    /**
     * Message codes: 11 is PCM audio, 12 is a word item to look up, 13 is a word by text with list
     * and id, and 14 is a list position to show.
     */
    public final WordHandler handler = new WordHandler();
    /**
     * Exposed only through `getResultQueue`, which returns null unless the settings enable it.
     */
    public final ResultQueue<WordItem> resultQueue = new ResultQueue<>();
    /**
     * Counted down once, in `initializeSession`. `isReady` requires a zero count and a non-null
     * `dictionarySet`, so after `shutdown` it still reports false.
     */
    public final CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * A separate single thread for `FinderLookupTask`, so finder lookups run apart from the tasks
     * queued on `executor`.
     */
    public final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    // Registration level enum
    public enum RegistrationLevel {
        regDemo,
        regOk,
        regSuper
    }

    // Product type enum
    public enum ProductType {
        DICTIONARY,
        PHRASEBOOK,
        VERBTABELLEN,
        AEB,
        UNKNOWN,
        GRAMMATIK,
        GAME;

        /**
         * A null product maps to UNKNOWN without consulting the settings; any other product is
         * mapped by `AppSettings`.
         */
        public static ProductType fromProduct(Product2 product) {
            if (product == null) return UNKNOWN;
            return AppSettings.getInstance().getProductType(product);
        }

        public static ProductType current() {
            return fromProduct(LaunchApplication.getCurrentProduct());
        }

        /**
         * True when this constant equals any of the arguments; an empty argument list gives false.
         */
        public boolean isOneOf(ProductType... types) {
            for (ProductType t : types) {
                if (this == t) return true;
            }
            return false;
        }

        public boolean isDictionary() {
            return DICTIONARY == this;
        }

        public boolean isPlainDictionary() {
            return DICTIONARY == this;
        }

        /**
         * Needs both the DICTIONARY type and a downloaded dictionary, so a DICTIONARY product
         * without the download gives false here but true from `isDictionary`.
         */
        public boolean isFullDictionary() {
            return DICTIONARY == this && Utils.isDictionaryDownloaded();
        }

        /**
         * PHRASEBOOK, VERBTABELLEN, AEB and GRAMMATIK read catalog-type word lists; DICTIONARY,
         * UNKNOWN and GAME read dictionary-type lists.
         */
        public JNIEngine.eWordListType getWordListType() {
            if (this == PHRASEBOOK || this == VERBTABELLEN || this == AEB || this == GRAMMATIK) {
                return JNIEngine.eWordListType.CATALOG;
            } else {
                return JNIEngine.eWordListType.DICTIONARY;
            }
        }
    }

    // Result callback interface
    public interface WordCallback {
        void onWordLoaded(ArticleLink link);
        void onWordSelected(WordItem word);
        /**
         * Called by message 13 with the found item (possibly null) and the query text. When the
         * settings require the callback, a false return stops that message before anything is
         * shown.
         */
        boolean onLookupResult(WordItem item, String query);
        boolean isActive();
    }

    // Receiver of the next audio data, see WordHandler.processAudio
    public interface Listener { }

    /**
     * Plays one block of audio. Mode 2 is raw PCM at `frequency`, played from the cache or
     * directly depending on the settings. Mode 4 is encoded data written to a temporary file for
     * the media player. Other modes do nothing, and any exception is printed and swallowed.
     */
    class AudioSaveTask implements Runnable {
        public final byte[] data;
        public final int frequency;
        public final int mode;

        public AudioSaveTask(byte[] data, int freq, int mode) {
            this.data = data;
            this.frequency = freq;
            this.mode = mode;
        }

        @Override
        public void run() {
            // The lock is on the class, not the instance, so at most one block plays or is written
            // at a time, even across controllers.
            synchronized (AudioSaveTask.class) {
                try {
                    AudioPlayer player = AudioPlayer.getInstance(
                            WordSearchController.this.context.getApplicationContext()
                    );

                    if (this.mode == 2) {
                        if (AppSettings.getInstance().usesCachedAudio()) {
                            player.playCached(this.data, this.frequency);
                        } else {
                            player.playPcm(this.data, this.frequency);
                        }
                    } else if (this.mode == 4) {
                        // In mode 4 `frequency` is not read; the player gets a file descriptor of
                        // the written bytes and a null third argument.
                        FileDescriptor tempFd = player.writeTempFile(
                                WordSearchController.this.context.getApplicationContext(),
                                this.data
                        );
                        player.play(
                                WordSearchController.this.context.getApplicationContext(),
                                tempFd,
                                null
                        );
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public class WordHandler extends Handler {
        public WordHandler() {
            // Bound to the main looper, so `handleMessage` runs on the UI thread whichever thread
            // created or posts to the handler.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The bundle carries the samples under "data" and the rate under "freq", and they
                // are played as PCM (mode 2).
                case 11:
                    Bundle audioData = msg.getData();
                    byte[] pcm = audioData.getByteArray("data");
                    int sampleRate = audioData.getInt("freq");
                    this.processAudio(pcm, sampleRate, 2);
                    break;

                // Sent by `queueWordUpdate`; the item goes through `lookUpWord` on the main
                // thread.
                case 12:
                    WordItem updatedWord = (WordItem) msg.obj;
                    WordSearchController.this.lookUpWord(updatedWord);
                    break;

                case 13:
                    Dictionary dict = WordSearchController.this.getCurrentDictionary();
                    // The catalog path is saved before `findWord` resets the selection and is
                    // restored after it, so the lookup leaves the dictionary's browsing position
                    // as it was.
                    LinkedList<Integer> currentPath = dict.getCurrentPath();
                    dict.resetWordSelection();

                    Bundle params = msg.getData();
                    int listId = params.getInt("listId");
                    String word = params.getString("word");
                    // `createWordMessage` stores the position under "wordId"; a message without it
                    // searches with -1.
                    int wordId = params.getInt("wordId", -1);

                    WordItem found = AppSettings.getInstance().findWord(dict, word, wordId, listId);
                    dict.resetWordSelection().setCatalogs(currentPath);

                    TranslateArgs translateArgs = (TranslateArgs) params.getSerializable("translateArgs");
                    if (found != null && translateArgs != null) {
                        found.setTranslateArgs(translateArgs);
                    }

                    // Only the key's presence counts: `sendPopupMessage` puts it, and a stored
                    // false value would still mark a popup.
                    boolean isPopup = params.containsKey("popup");
                    if (found != null && isPopup) {
                        found.setPopup(isPopup);
                    }

                    // Runs even when `found` is null, so the callback also sees failed lookups and
                    // can end the handling there.
                    if (AppSettings.getInstance().isCallbackRequired() &&
                            !WordSearchController.this.callback.onLookupResult(found, word)) {
                        return;
                    }

                    if (found != null) {
                        // A popup item is stripped of list state: no real list index, not a
                        // favourite, not saved and not pinned. Outside trial mode it also becomes
                        // temporary, compact, collapsed and read-only.
                        if (isPopup) {
                            found.setDirty(false);
                            if (!AppSettings.getInstance().isTrialMode()) {
                                found.temporary = true;
                                found.setCompact(true);
                                found.setExpanded(false);
                                found.setReadOnly(true);
                            }
                            found.setRealListIndex(-1);
                            found.setFavourite(false);
                            found.setSaved(false);
                            found.getFlags().pinned = false;
                        } else {
                            // Dirty only when the item's list is neither an additional-info list
                            // nor a morphology-article list. For example, an item from a
                            // morphology list stays clean.
                            boolean notInLists = !WordSearchController.this.dictionarySet.getAdditionalInfoIndexes()
                                    .contains(found.getListIndex()) &&
                                    !WordSearchController.this.dictionarySet.getMorphologyArticlesIndexes()
                                            .contains(found.getListIndex());
                            found.setDirty(notInLists);
                            // Toggles, rather than sets, the highlight on each non-popup lookup of
                            // the item.
                            found.setHighlighted(!found.isHighlighted());
                        }

                        found.setLabel(params.getString("label"));

                        // When the settings want the item inline, it goes through
                        // `processAndShow`, and the `return` skips the `showText` fallback below.
                        if (AppSettings.getInstance().shouldShowInline(
                                WordSearchController.this, found)) {
                            WordSearchController.this.processAndShow(found);
                            return;
                        }
                    }

                    // Reached when nothing was found or the item was not shown inline. Non-popup
                    // requests then show the raw text for the list, and popups show nothing.
                    if (!isPopup) {
                        ResultView view = WordSearchController.this.resultView;
                        if (view != null) {
                            view.showText(listId, word);
                        }
                    }
                    break;

                case 14:
                    // Sent by `showWordByText`, which already checked that the position exists.
                    // `showWordIfNotNull` still ignores a null item.
                    Dictionary defaultDict = WordSearchController.this.getDefaultDictionary();
                    Bundle queueData = msg.getData();
                    WordItem neighbor = defaultDict.getItemAt(
                            queueData.getInt("listId"),
                            queueData.getInt("position")
                    );
                    WordSearchController.this.showWordIfNotNull(neighbor);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * Plays a sound the online sound server sent for dictionary: encoded audio (mode 4),
         * written to a file the media player reads.
         */
        public void playSound(Dictionary dictionary, int channels, int count, byte[] sound) {
            // `dictionary`, `channels` and `count` are not passed on. The frequency is 0 because
            // the mode 4 path in `AudioSaveTask` reads no frequency.
            this.processAudio(sound, 0, 4);
        }

        /**
         * Synchronized on the handler so that the listener is handed data and cleared by one
         * caller at a time. Without a listener, game-only products play synchronously on the
         * calling thread, which is the main thread when called from `handleMessage`. Other
         * products post the playback to the loader thread.
         */
        public void processAudio(byte[] data, int freq, int playMode) {
            synchronized (this) {
                if (WordSearchController.this.listener != null) {
                    ((AudioListener) WordSearchController.this.listener).onAudioData(data, freq, playMode);
                    WordSearchController.this.listener = null;
                } else {
                    if (LaunchApplication.getCurrentProduct().isGameOnly()) {
                        new AudioSaveTask(data, freq, playMode).run();
                    } else {
                        WordSearchController controller = WordSearchController.this;
                        AudioSaveTask task = new AudioSaveTask(data, freq, playMode);
                        if (controller.loaderThread == null) {
                            controller.loaderThread = controller.new LoaderThread();
                        }
                        controller.loaderThread.handler.post(task);
                    }
                }
            }
        }
    }

    /**
     * A started `HandlerThread` with its looper and handler. Posted tasks, including word loads
     * and audio playback, run one after another in posting order until `shutdown` quits the
     * looper.
     */
    class LoaderThread {
        public final Looper looper;
        public final Handler handler;

        public LoaderThread() {
            HandlerThread thread = new HandlerThread("loader");
            thread.start();
            // `getLooper` blocks until the new thread has prepared its looper, so `handler` is
            // always bound to a live looper.
            this.looper = thread.getLooper();
            this.handler = new Handler(this.looper);
        }
    }

    /**
     * Queued by `showWordResult`: it loads the item's article through the translation dictionary.
     * If loading throws, the view's loading flag is cleared so it does not stay in the loading
     * state.
     */
    private class ShowWordTask implements Runnable {
        public final WordItem item;
        public final ResultView callback;

        public ShowWordTask(WordItem item, ResultView callback) {
            this.item = item;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                WordSearchController.this.loadWord(
                        WordSearchController.this.dictionarySet.translationDictionary,
                        this.item
                );
            } catch (Exception ex) {
                ex.printStackTrace();
                this.callback.loading = false;
            }
        }
    }

    // Lookup/search handling

    public void showWordAt(int listId, int position) {
        // Uses the current dictionary with the list selected and posts a `LoadWordTask` with
        // command 0 and no data to the loader thread.
        Dictionary dict = getDictionaryForList(listId);
        postToLoader(dict, position, 0, null);
    }

    public void setListenerAndSearch(int listId, int position, Listener listener) {
        // The listener is set before the search starts, so audio that the search produces is
        // routed to it.
        this.listener = listener;
        Dictionary dict = getDictionaryForList(listId);
        synchronized (dict) {
            // `startSearch` runs under the dictionary's own lock, not the controller's.
            dict.startSearch(position, 0);
        }
    }

    public void showWordByText(int listId, String text) {
        Dictionary dict = getDefaultDictionary();
        dict.selectWordlist(listId);
        // A word missing from the list (index -1) sends no message, so nothing is shown.
        int position = dict.findWordIndex(text);

        if (position != -1) {
            Handler handler = this.handler;
            // Message 14 carries the list and position; the item is fetched and shown later on the
            // main thread.
            Message msg = Message.obtain(handler, 14);
            msg.getData().putInt("position", position);
            msg.getData().putInt("listId", listId);
            handler.sendMessage(msg);
        }
    }

    public void showLinkDialog(FragmentActivity activity, String value, int index, String extra) {
        // One `LinkDialog` is created lazily and shared through its static `instance`. The `index`
        // argument is not passed on.
        if (LinkDialog.instance == null) {
            LinkDialog.instance = new LinkDialog();
        }
        LinkDialog.instance.show(activity, value, extra,
                new LinkDialog.ResultCallback(activity, new LinkResultHandler(this, this)));
    }

    // Finds the word list and position of a search result item in the dictionary's own lists
    public static JNIEngine.WordLocation findWordLocation(Dictionary dictionary, WordItem item) {
        int wordIndex;
        int listIndex;
        // The decision depends on the item's own list type, and for regular-search or alternative
        // items also on the type of the list it points into.
        JNIEngine.eWordListType listType = item.getListType();

        // An alternative item whose subword state the dialog utilities say to skip has no
        // location.
        if (item.isAlternative() && DialogUtils.shouldSkip(dictionary.checkSubwordsState(item.getIndex()))) {
            return null;
        }

        // Outside regular search, a non-alternative item has a location only in a full-text
        // auxiliary list, taken from its real list index and global index; every other type ends
        // with -1 and yields null.
        if (listType != JNIEngine.eWordListType.REGULAR_SEARCH && !item.isAlternative()) {
            if (listType == JNIEngine.eWordListType.FULL_TEXT_AUXILIARY) {
                listIndex = item.getRealListIndex();
                wordIndex = item.getGlobalIndex();
            } else {
                listIndex = -1;
                wordIndex = -1;
            }
        } else {
            listIndex = item.getListIndex();
            JNIEngine.eWordListType wordListType = dictionary.getWordListInfo(listIndex).getListType();

            // Regular-search or alternative items that point into a dictionary or catalog list are
            // returned directly with their global index, without searching.
            if (wordListType == JNIEngine.eWordListType.DICTIONARY || wordListType == JNIEngine.eWordListType.CATALOG) {
                return new JNIEngine.WordLocation(listIndex, item.getGlobalIndex());
            }
            if (wordListType == JNIEngine.eWordListType.FULL_TEXT_AUXILIARY) {
                wordIndex = item.getGlobalIndex();
            } else {
                listIndex = -1;
                wordIndex = -1;
            }
        }

        if (listIndex >= 0 && wordIndex >= 0) {
            dictionary.selectWordlist(listIndex);
            dictionary.resetWordSelection();
            // The path lists the catalog levels down to the entry, with the entry's own index
            // last. For example, [3, 7, 12] sets catalogs [3, 7] and looks up the translations of
            // entry 12.
            List<Integer> hitIndices = dictionary.getPathsByGlobalIndex(wordIndex);

            if (!hitIndices.isEmpty()) {
                dictionary.setCatalogs(hitIndices.subList(0, hitIndices.size() - 1));
                int targetIndex = hitIndices.get(hitIndices.size() - 1);
                int hitCount = dictionary.getNumberOfTranslations(targetIndex);

                if (hitCount > 0) {
                    // Each translation's real location is checked. The first valid location whose
                    // item the settings treat as the same word as `item` is returned.
                    for (int i = 0; i < dictionary.getNumberOfTranslations(targetIndex); i++) {
                        JNIEngine.WordLocation location = dictionary.getRealIndexes(targetIndex, i);
                        if (location.wordIndex >= 0 && location.listIndex >= 0) {
                            WordItem found = dictionary.getItemAt(location.listIndex, location.wordIndex);
                            if (AppSettings.getInstance().isSameWord(found, item)) {
                                return location;
                            }
                        }
                    }
                }
            }
        }
        // Null when no translation matches. The list and catalog selection changed above is left
        // on the dictionary.
        return null;
    }

    // Acquire or create FlashCardSession
    public FlashCardSession getEngine(boolean ensureReady) {
        // With `ensureReady` true, a new session is built on every call. A demo, a dictionary not
        // ready offline, or a failed initialization gives `NONE` instead of null.
        if (this.engine == null || ensureReady) {
            if (LaunchApplication.isDemo() || !Utils.isDictionaryReadyOffline() ||
                    (!isReady() && initializeDictionary(false) != DictionaryOpener.OpenResult.ERROR_NO)) {
                this.engine = null;
                return FlashCardSession.NONE;
            }
            this.engine = new FlashCardSession(
                    LaunchApplication.getCurrentProduct(),
                    this.dictionarySet.flashCardDictionary
            );
        }
        return this.engine;
    }

    public FlashCardSession getEngine() {
        return getEngine(false);
    }

    // Search/lookup logic

    /**
     * Resolve a word item from a text query and language code.
     * If alternative dictionary exists, switch to it and lookup.
     */
    public WordItem lookupWord(String query, String languageCode) {
        if (query == null || query.trim().equals("") || languageCode == null) {
            return null;
        }

        Dictionary dictionary = getCurrentDictionary();
        try {
            // The language code must be a decimal number, for example "1033". Anything non-numeric
            // throws, is caught below, and yields null.
            int langIndex = this.dictionarySet.indexForLanguage(
                    Integer.parseInt(languageCode)
            );

            if (langIndex == -1) {
                return null;
            }

            dictionary.selectWordlist(langIndex);
            // A non-negative result names an alternative list better suited to the query, and that
            // list is selected and searched instead.
            int altIndex = ByteCodec.findAlternative(dictionary, langIndex, query);

            if (altIndex >= 0) {
                langIndex = altIndex;
                dictionary.selectWordlist(langIndex);
            }

            // The id -1 means that no specific word id is asked for.
            return AppSettings.getInstance().findWord(dictionary, query, -1, langIndex);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // State restoration logic

    /**
     * Restores the saved word list and localization of the loaded dictionaries.
     */
    public final void restoreDictionaryState() {
        Dictionary defaultDictionary = this.dictionarySet.getDefaultDictionary();

        if (defaultDictionary != null) {
            AppSettings.getInstance().restoreDictionary(this.context, defaultDictionary);
        }

        // -1 means that no list was saved.
        int activeListIndex = SearchPrefs.activeListIndex;

        if (activeListIndex != -1) {
            // A saved list among the dictionary lists is selected on the current dictionary.
            // Otherwise the current dictionary is pinned to the default dictionary.
            if (this.dictionarySet.getDictionaryIndexes().contains(activeListIndex)) {
                getCurrentDictionary().selectWordlist(activeListIndex);
            } else {
                this.fallbackDictionary = defaultDictionary;
            }
        }

        if (defaultDictionary != null) {
            // 0 means that no localization was saved.
            int localizationCode = SearchPrefs.localizationCode;
            int localizationCount = defaultDictionary.getLocalizationCount();

            if (localizationCode != 0 && localizationCount > 0) {
                int locIndex;

                // Compares the decoded id of each localization with the saved code. When none
                // matches, the loop ends at `localizationCount` and index 0 is used; for example,
                // with 3 localizations and no match, `locIndex` goes from 3 to 0.
                for (locIndex = 0; locIndex < localizationCount; locIndex++) {
                    if (ByteCodec.decodeId(defaultDictionary.getLocalizationCode(locIndex)) == localizationCode) {
                        break;
                    }
                }

                if (locIndex >= localizationCount) {
                    locIndex = 0;
                }

                defaultDictionary.setLocalizationByIndex(locIndex);

                // The other four dictionaries take the default dictionary's current word list and
                // the same localization, so they stay in step with it. Absent ones are skipped.
                for (Dictionary dict : new Dictionary[]{
                        this.dictionarySet.secondDictionary,
                        this.dictionarySet.translationDictionary,
                        this.dictionarySet.searchDictionary,
                        this.dictionarySet.flashCardDictionary
                }) {
                    if (dict != null) {
                        dict.selectWordlist(defaultDictionary.getCurrentWordlistIndex());
                        dict.setLocalizationByIndex(locIndex);
                    }
                }
            }
        }

        // The font settings load even when there is no default dictionary.
        SearchPrefs.loadFontSize(this.context);
        SearchPrefs.loadFontScale(this.context);
    }

    /**
     * Creates a message to load a word by text and list ID.
     */
    public final Message createWordMessage(String text, int listId, int position) {
        // Returned unsent, so callers can add "label" or "popup" before sending message 13 to the
        // main handler.
        Message msg = Message.obtain(this.handler, 13);
        msg.getData().putString("word", text);
        msg.getData().putInt("listId", listId);
        msg.getData().putInt("wordId", position);
        return msg;
    }

    // Word resolution and loading

    /**
     * Prepares a WordItem and shows it.
     */
    public final void processAndShow(WordItem wordItem) {
        showWordResult(prepareWord(wordItem));
    }

    /**
     * Shows the word item if it's not null.
     */
    public final void showWordIfNotNull(WordItem item) {
        if (item != null) {
            showWordResult(item);
        }
    }

    /**
     * Runs on the executor through `ShowWordTask`. It releases the dictionary and prepares the
     * article view before selecting the item's list, then asks the dictionary to translate a
     * position.
     */
    public final void loadWord(Dictionary dictionary, WordItem wordItem) {
        dictionary.release();
        this.contentManager.prepare(dictionary, wordItem);

        dictionary.selectWordlist(wordItem.getListIndex());
        dictionary.resetWordSelection();

        int wordPosition = -1;

        // A pending search result supplies the position, but only for an unresolved item whose
        // result has an index and is not done.
        if (!wordItem.isResolved() && wordItem.getSearchResult() != null) {
            if (wordItem.getSearchResult().index != -1 && !wordItem.getSearchResult().done) {
                wordPosition = wordItem.getSearchResult().index;
            }
        }

        if (wordPosition == -1) {
            // Otherwise the global index's path sets the catalog levels, everything but the last
            // element, when the path is deeper than one, and the item's own index is translated.
            List<Integer> wordListIndices = dictionary.getPathsByGlobalIndex(wordItem.getGlobalIndex());
            if (wordListIndices.size() > 1) {
                dictionary.setCatalogs(wordListIndices.subList(0, wordListIndices.size() - 1));
            }
            wordPosition = wordItem.getIndex();
        }

        // Set before `translateWord`, because `handleCommand(0xFFFF)` renders only while `busy` is
        // true.
        this.busy = true;
        AppSettings.getInstance().onDictionaryOpened(dictionary);
        dictionary.translateWord(wordPosition);
    }

    /**
     * Performs full processing and search of a WordItem.
     */
    public void searchWord(WordItem item, ResultView view) {
        if (view != null && item != null) {
            // Works on a copy, so the caller's item keeps its state.
            WordItem copy = item.copy();

            // A cached lookup fills in a missing search result for an item that is not loaded. A
            // failure is printed and the item goes on without a result.
            if (copy.getSearchResult() == null && !copy.isLoaded()) {
                try {
                    copy.setSearchResult(this.getDictionaryFor(copy).lookupCached(copy.getText(), false, false));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            WordItem prepared = this.prepareWord(copy);
            Dictionary dictionary = this.dictionarySet.translationDictionary;

            // An unresolved item is shown at once in the loading state. Non-cached views also lose
            // its pinned and sticky flags.
            if (!prepared.isResolved()) {
                if (!view.isCached()) {
                    prepared.getFlags().pinned = false;
                    prepared.getFlags().sticky = false;
                }

                view.currentItem = prepared;
                view.loading = true;
                view.showItem(prepared);
                AppSettings.getInstance().markUsed(this.dictionarySet, prepared.getListIndex());
                prepared.setDirty(false);
            }

            TaskExecutor executor = this.executor;
            WordLookupTask task = new WordLookupTask(this, prepared, dictionary, view);
            // The lookup runs as a `ResultTask` on the single-thread executor. Unlike
            // `showWordResult`, this path does not go through `pendingTasks` and does not reset
            // `busy`.
            executor.service.submit(new ResultTask(executor, view, task));
        }
    }

    /**
     * Sends a simple word lookup message to the handler.
     */
    public void sendWordMessage(String text, int listId, int position, String label) {
        Message msg = createWordMessage(text, listId, position);
        // A null label is left out, but an empty one is stored; `sendPopupMessage` drops both.
        if (label != null) {
            msg.getData().putString("label", label);
        }
        this.handler.sendMessage(msg);
    }

    // Lookup operations and resources

    /**
     * Checks whether a list ID is part of the loaded dictionary or catalog indexes.
     */
    public boolean isInWordLists(int listId) {
        return dictionarySet.getDictionaryIndexes().contains(listId)
                || dictionarySet.getCatalogIndexes().contains(listId);
    }

    // Dictionary initialization and management

    public DictionaryOpener.OpenResult initializeDictionary(boolean force) {
        DictionaryOpener.OpenResult result;

        // Holding the lock makes concurrent callers wait for one open to finish, so the set is not
        // opened twice.
        synchronized (this) {
            if (isReady() && !force) {
                // When already ready and not forced, only the saved state is reapplied, and
                // success is reported without reopening.
                restoreDictionaryState();
                result = DictionaryOpener.OpenResult.ERROR_NO;
            } else {
                this.productType = ProductType.current();
                result = this.registry.createDictionary();

                // Only a successful open starts the session and loads the sources; a failure code
                // is returned with the previous session state left as it was.
                if (result == DictionaryOpener.OpenResult.ERROR_NO) {
                    initializeSession();
                    DictionaryManager manager = this.dictionarySet;
                    manager.loadSources(this.context);
                }
            }
        }

        return result;
    }

    public void shutdown() {
        synchronized (this) {
            // After this, `getCurrentType` throws and `isReady` is false until a new
            // initialization.
            this.productType = null;
            if (this.dictionarySet != null) {
                this.dictionarySet.closeAll();
                this.dictionarySet = null;
            }

            if (this.loaderThread != null) {
                Looper looper = this.loaderThread.looper;
                if (looper != null) {
                    // Quitting the looper drops tasks still queued on the loader thread.
                    looper.quit();
                }
                this.loaderThread = null;
            }

            if (stores != null) {
                stores.release();
            }

            // `shutdownNow` interrupts the running task and discards the queued ones. The final
            // `executor` cannot be restarted, so callers that check `isTerminated` submit nothing
            // afterwards.
            this.executor.service.shutdownNow();
        }
    }

    // Command handling and flow control

    /**
     * Handles content commands: 0 clears the article view, 0xFFFF renders the current article.
     */
    public void handleCommand(int command) {
        // Any other command value does nothing.
        if (command == 0) {
            this.contentManager.clear();
        } else {
            switch (command) {
                case 0xFFFF:
                    // Only renders while a translation started by `loadWord` is still current.
                    if (this.dictionarySet == null || !this.busy) {
                        break;
                    }

                    // The view comes from the running task when that task is a `ResultView`, and
                    // otherwise from the controller's `resultView`.
                    Object active = this.executor.currentTask;
                    ResultView resultView = active instanceof ResultView
                            ? (ResultView) active : this.resultView;

                    // A finishing activity gets no render, and its loading flag is left as it was.
                    if (resultView != null && !resultView.activity.isFinishing()) {
                        resultView.loading = false;
                        this.contentManager.render();
                        String html = this.contentManager.getHtml();

                        boolean hasAbout = false;
                        // Any article item with the category "about", in any letter case, replaces
                        // the rendered HTML with the content built by `AboutActivity`.
                        for (ArticleItem articleItem : this.contentManager.data.getItems()) {
                            if ("about".equalsIgnoreCase(articleItem.category)) {
                                hasAbout = true;
                                break;
                            }
                        }

                        if (hasAbout) {
                            html = AboutActivity.buildContent(this.context, this.contentManager.getName());
                        }

                        // `busy` is read again after rendering. If `showWordResult` reset it for a
                        // newer item in the meantime, this render is dropped.
                        if (!this.busy) {
                            break;
                        }
                        ArticleData data = this.contentManager.data;
                        // The headword search for the article's word and page runs on the
                        // flash-card dictionary, and its result travels with the data.
                        data.result = this.dictionarySet.flashCardDictionary
                                .advancedHeadwordSearch(data.getWord(), this.contentManager.pageIndex);
                        // The finished HTML and data are posted to the main thread for display.
                        this.handler.post(new ArticleRenderTask(this, resultView, html, data));
                    }
                    break;
            }
        }
    }

    // Word resolution and lookup

    /**
     * Performs additional normalization and language-specific handling on a word item.
     */
    public WordItem prepareForSearch(WordItem item) {
        Dictionary dictionary = this.getDefaultDictionary();
        String langCode = item.getLanguageCode();

        // Only Chinese, Japanese and Korean items are changed, and they are changed on a copy. All
        // items get the default dictionary attached at the end.
        if (Language.Chinese.code.equals(langCode) ||
                Language.Japanese.code.equals(langCode) ||
                Language.Korean.code.equals(langCode)) {

            item = item.copy();

            // An item whose list is neither a dictionary nor a catalog list gets the list found by
            // `getListIdForWord`.
            if (!isInWordLists(item.getListIndex())) {
                item.setListIndex(getListIdForWord(item));
            }

            dictionary.selectWordlist(item.getListIndex());
            item = dictionary.normalizeItem(item);

            JNIEngine.Alphabet alphabet = dictionary.getAlphabetType(item.getListIndex());

            // Case normalization is skipped when the list's alphabet is the language's native
            // script (hieroglyphs, Hangul, or kana and kanji); for example, a Korean item from a
            // romanized list is normalized.
            if (Language.Chinese.code.equals(langCode)) {
                if (alphabet != JNIEngine.Alphabet.EAlphabet_Chin_Hierogliph) {
                    item.normalizeCase();
                }
            } else if (Language.Korean.code.equals(langCode)) {
                if (alphabet != JNIEngine.Alphabet.EAlphabet_Kore_Hangul) {
                    item.normalizeCase();
                }
            } else if (Language.Japanese.code.equals(langCode)) {
                if (alphabet != JNIEngine.Alphabet.EAlphabet_Japa_Kana &&
                        alphabet != JNIEngine.Alphabet.EAlphabet_Japa_Kanji) {
                    item.normalizeCase();
                }
            }
        }

        return AppSettings.getInstance().attachDictionary(item, dictionary);
    }

    /**
     * Resolves a copy of the word item and shows it.
     */
    public void lookUpWord(WordItem item) {
        if (item == null) return;

        WordItem copy = item.copy();

        // Unlike `searchWord`, items with empty text skip the cached lookup.
        if (copy.getSearchResult() == null && !copy.isLoaded() && !TextUtils.isEmpty(copy.getText())) {
            try {
                copy.setSearchResult(this.getDictionaryFor(copy).lookupCached(copy.getText(), false, false));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        showWordResult(prepareWord(copy));
    }

    // Content rendering and processing

    /**
     * Shows the word item in the current ResultView and queues its loading.
     */
    public final void showWordResult(WordItem wordItem) {
        ResultView view = this.resultView;

        // Without a view nothing happens: no display, no `busy` reset and no queued load.
        if (view == null) return;

        if (!wordItem.isResolved()) {
            ResultView current = this.resultView;
            if (current == null) return;

            // Non-cached views drop the pinned and sticky flags of an unresolved item before it is
            // shown.
            if (!current.isCached()) {
                wordItem.getFlags().pinned = false;
                wordItem.getFlags().sticky = false;
            }

            ResultView target = this.resultView;
            target.currentItem = wordItem;
            target.loading = true;
            target.showItem(wordItem);

            AppSettings.getInstance().markUsed(this.dictionarySet, wordItem.getListIndex());
            wordItem.setDirty(false);
        }

        // Cleared so that a render still pending for the previous item is dropped by
        // `handleCommand`.
        this.busy = false;

        synchronized (this.pendingTasks) {
            // The head position puts the newest request first.
            this.pendingTasks.offerFirst(new ShowWordTask(wordItem, view));
        }

        TaskExecutor executor = this.executor;
        QueueDrainTask drainTask = new QueueDrainTask(this);
        // A drain task is submitted for each push unless the executor has terminated.
        if (!executor.service.isTerminated()) {
            executor.service.submit(drainTask);
        }
    }

    /**
     * Resolves a word item and records it in the word stores.
     */
    public final WordItem prepareWord(WordItem wordItem) {
        WordItem result = wordItem;

        // Items the settings do not cache are flagged `pendingUpdate` and go to `finishLoad`
        // unchanged.
        if (!AppSettings.getInstance().isCacheable(wordItem)) {
            wordItem.pendingUpdate = true;
        } else {
            try {
                WordItem resolved = this.prepareForSearch(resolveWord(wordItem));

                // Only a loaded item goes into the history.
                if (resolved.isLoaded()) {
                    if (stores != null) {
                        stores.addToHistory(this.context, resolved);
                    }

                    // Only search results that point into the dictionary's own lists take the resolved item
                    boolean shouldCache = false;
                    JNIEngine.eWordListType listType = wordItem.getListType();

                    // Only items that came from regular search, from a full-text auxiliary list or
                    // as alternatives are checked, and the resolved item replaces the original
                    // only when `findWordLocation` places it in the dictionary's own lists.
                    if (listType == JNIEngine.eWordListType.REGULAR_SEARCH ||
                            listType == JNIEngine.eWordListType.FULL_TEXT_AUXILIARY ||
                            wordItem.isAlternative()) {

                        JNIEngine.WordLocation location = findWordLocation(
                                this.getDefaultDictionary(),
                                wordItem
                        );
                        shouldCache = location != null;
                    }

                    if (shouldCache) {
                        // Preserve metadata before marking cached
                        resolved.setListType(wordItem.getListType());
                        resolved.setAlternative(wordItem.isAlternative());
                        resolved.setMarked(wordItem.isMarked());
                        resolved.setResolved(true);
                        resolved.setTranslateArgs(wordItem.getTranslateArgs());
                        resolved.setLabel(wordItem.getLabel());
                        resolved.pendingUpdate = false;
                        result = resolved;
                    }
                }

                // The recent list is touched outside offline mode even when the resolved item is
                // not loaded.
                if (!AppSettings.getInstance().isOfflineMode() && stores != null) {
                    stores.touchRecent(this.context, resolved);
                }
            } catch (SQLiteException exception) {
                exception.printStackTrace();
            }
        }

        return AppSettings.getInstance().finishLoad(this, result);
    }

    /**
     * Loads the sound dictionaries into the session.
     */
    public void loadSounds() {
        if (this.dictionarySet == null) return;

        // An existing session manager is reused and extended; otherwise a new one is created for
        // this controller.
        app.lookup.DictionaryManager manager = this.dictionarySet.sessionState;
        if (manager == null) {
            manager = new app.lookup.DictionaryManager(this.context, this);
        }

        Product2 catalog = LaunchApplication.getCurrentProduct();

        // The filter matches a component's demo flag: the demo components for an unlicensed user.
        for (Component component : catalog.getItemsOfTypes(
                LaunchApplication.isDemo(),
                new Component.ComponentType[]{Component.ComponentType.SOUND})) {

            String lang;
            String path;
            File dir;
            long offset;
            long size;

            // A component that exists is read from the application package at its own offset and
            // size.
            if (Component.exists(this.context, component)) {
                lang = component.getLang();
                path = component.productId;
                // A packed base is read in place, at its offset in the package file.
                dir = new File(AppUtils.getApkPath(this.context));
                offset = Component.getStartOffset(this.context, component);
                size = Component.getFileSize(this.context, component);
            } else {
                // Otherwise only a downloaded file whose length equals the component's size is
                // added, with offset and size 0; a missing or wrong-sized file skips the
                // component.
                if (PurchaseFlow.DownloadState.DOWNLOADED !=
                        PurchaseFlow.getInstance().getDownloadState(catalog, component)) {
                    continue;
                }
                dir = new File(PurchaseFlow.getInstance().getFileInfo(component).path);
                if (!dir.isFile() || dir.length() != component.size) {
                    continue;
                }
                lang = component.getLang();
                path = component.productId;
                offset = 0L;
                size = 0L;
            }

            manager.addDictionary(lang, path, dir, offset, size);
        }

        // The manager is stored even when no sound component was added.
        this.dictionarySet.setSessionState(manager);
    }

    /**
     * Submits the maintenance task once the article view exists.
     */
    public void notifyReady() {
        if (this.contentManager != null) {
            TaskExecutor executor = this.executor;
            // Runs on the single-thread executor after any tasks already queued, such as the
            // `ConfigApplyTask` submitted by `initializeSession`.
            MaintenanceTask task = new MaintenanceTask(this);
            if (!executor.service.isTerminated()) {
                executor.service.submit(task);
            }
        }
    }

    // Utilities and helpers

    /**
     * Loads the first picture component into the dictionary set.
     */
    public void loadPictures() {
        Product2 catalog = LaunchApplication.getCurrentProduct();
        List<Component> pictures = catalog.getItemsOfTypes(
                LaunchApplication.isDemo(),
                new Component.ComponentType[]{Component.ComponentType.PICT});

        // With no picture components, the dictionary set is left unchanged.
        if (pictures.isEmpty()) {
            return;
        }

        // Only the first picture component is used; others are ignored.
        Component component = pictures.get(0);
        String name;
        File folder;
        long offset;
        long size;

        // The same source rules as `loadSounds` apply: the package at its offset, or a downloaded
        // file of exactly the component's size.
        if (Component.exists(this.context, component)) {
            name = component.productId;
            folder = new File(AppUtils.getApkPath(this.context));
            offset = Component.getStartOffset(this.context, component);
            size = Component.getFileSize(this.context, component);
        } else {
            if (PurchaseFlow.DownloadState.DOWNLOADED !=
                    PurchaseFlow.getInstance().getDownloadState(catalog, component)) {
                return;
            }

            folder = new File(PurchaseFlow.getInstance().getFileInfo(component).path);
            if (!folder.isFile() || folder.length() != component.size) {
                return;
            }

            name = component.productId;
            offset = 0L;
            size = 0L;
        }

        DictionaryHolder holder = DictionaryHolder.create(name, folder, offset, size);
        // A holder that cannot be created leaves the extra dictionaries and the session map as
        // they were.
        if (holder == null) return;

        HashMap<String, DictionaryHolder> sessionMap = new HashMap<>();
        sessionMap.put(component.productId, holder);

        DictionaryManager manager = this.dictionarySet;
        // The extra dictionaries are closed before the map is replaced, so the set ends up holding
        // only this holder, under the component's product id.
        manager.closeExtraDictionaries();
        manager.sessionsByName = sessionMap;
    }

    /**
     * Gets the current or default dictionary used for lookup.
     */
    public Dictionary getDefaultDictionary() {
        if (this.dictionarySet == null) {
            // A missing set is reopened with force. Note that `initializeDictionary` takes the
            // controller's lock.
            initializeDictionary(true);
        }

        // The default dictionary here is the set's `secondDictionary`, not the dictionary that
        // `getCurrentDictionary` caches.
        return this.dictionarySet.secondDictionary;
    }

    /**
     * Gets dictionary for a given word's list ID.
     */
    public Dictionary getDictionaryFor(WordItem item) {
        // A null item gives null. Otherwise the item's list is selected on the default dictionary
        // as a side effect.
        return item == null ? null : getDictionaryById(item.getListIndex());
    }

    /** Plays a sound of dictionary by its key (the URL a sound block names). */
    public void playSound(Dictionary dictionary, String url) {
        dictionary.getEngine().playSound(url);
    }

    /** The words list's highlights, by list index. */
    public final Highlights highlights = new Highlights();
    /** The sections an edition adds to the words screen. */
    public final Sections sections = new Sections();

    public static class Highlights {
        /**
         * Keys are list indexes; values are whatever highlight the caller stores.
         */
        public final HashMap<Integer, Object> byList = new HashMap<>();

        /** The highlight of the list; null where it has none. */
        public Object find(int listIndex) {
            return byList.get(listIndex);
        }
    }

    public static class Sections {
        public final List<Integer> iconIds = new LinkedList<>();

        /** The drawables of the sections' icons, in order. */
        public List<Integer> getIconIds() {
            // Returns the live list, not a copy, so changes made through it change the sections.
            return iconIds;
        }
    }

    public void handleWordClick(WordItem wordItem) {
        // The settings get the first chance at the click; a true return ends the handling.
        if (AppSettings.getInstance().handleItem(this, wordItem)) {
            return; // Already handled
        }

        if (wordItem.isChinese()) {
            // A Chinese item is first mapped to its equivalent in the current dictionary, and its
            // text is then searched as a word variant in the pinyin list.
            WordItem resolved = getCurrentDictionary().findEquivalentItem(wordItem);
            // The pinyin lookup runs on the flash-card dictionary of the application's controller,
            // not on this controller's set.
            Dictionary dict = LaunchApplication.getCurrentController().dictionarySet.flashCardDictionary;
            dict.selectWordlist(dict.indexOfAlphabet(JNIEngine.Alphabet.EAlphabet_Chin_Pinyin));
            WordFinder lookup = dict.getCatalogEntry();
            String word = resolved.getText();
            lookup.dictionary.findWordVariant(word, 0);
        } else {
            int targetList = getListIdForWord(wordItem);
            int commandId = wordItem.getIndex();
            boolean useFinder = wordItem.shouldUseFinder();

            // An index of -1 means that there is nothing to open, so the click does nothing.
            if (commandId != -1) {
                // The finder path is used only when the item asks for it and its list's dictionary
                // has a catalog entry; otherwise the word loads on the loader thread.
                if (useFinder && getDictionaryForList(targetList).getCatalogEntry() != null) {
                    scheduleLoad(getDictionaryForList(targetList).getCatalogEntry(), commandId);
                } else {
                    postToLoader(getDictionaryForList(targetList), commandId, 0, null);
                }
            }
        }
    }

    /**
     * Runs a lookup task for a finder on the background executor.
     */
    public final void scheduleLoad(WordFinder finder, int commandId) {
        // A null finder schedules nothing.
        if (finder == null) return;
        this.backgroundExecutor.execute(new FinderLookupTask(this, finder, commandId));
    }

    /**
     * Queues a finder lookup by text.
     */
    public void scheduleLoadByText(WordFinder finder, String query) {
        if (finder == null) return;
        // The id for the query comes from the finder before the task is queued.
        int commandId = finder.lookupItem(null, query);
        this.backgroundExecutor.execute(new FinderLookupTask(this, finder, commandId));
    }

    /**
     * Sets the ResultView for displaying results.
     */
    public synchronized void setResultView(ResultView view) {
        this.resultView = view;
    }

    /**
     * Sends a word lookup message with a popup flag.
     */
    public void sendPopupMessage(String text, int listId, int position, String label) {
        Handler handler = this.handler;
        Message msg = createWordMessage(text, listId, position);
        // Message 13 handling treats an item as a popup when this key is present.
        msg.getData().putBoolean("popup", true);

        // Null and empty labels are both left out.
        if (!TextUtils.isEmpty(label)) {
            msg.getData().putString("label", label);
        }

        handler.sendMessage(msg);
    }

    /**
     * Gets the result queue if enabled.
     */
    public ResultQueue<WordItem> getResultQueue() {
        return AppSettings.getInstance().isResultQueueEnabled() ? this.resultQueue : null;
    }

    /**
     * Posts a word loading task to the loader thread.
     */
    public final void postToLoader(Dictionary dict, int wordIndex, int command, byte[] data) {
        // Tasks posted here run one at a time on the loader thread, in posting order.
        LoadWordTask task = new LoadWordTask(this, dict, data, wordIndex, command);

        if (this.loaderThread == null) {
            this.loaderThread = new LoaderThread();
        }

        this.loaderThread.handler.post(task);
    }

    /**
     * Gets currently active dictionary.
     */
    public synchronized Dictionary getCurrentDictionary() {
        // After `initializeSession` clears the cache, the next call caches the set's default
        // dictionary. Before any session, and once the set is gone with nothing cached, this
        // returns null.
        if (this.fallbackDictionary != null) {
            return this.fallbackDictionary;
        }

        if (this.dictionarySet != null) {
            this.fallbackDictionary = this.dictionarySet.getDefaultDictionary();
            return this.fallbackDictionary;
        }

        return null;
    }

    /**
     * Queues a WordItem for processing in the handler.
     */
    public void queueWordUpdate(WordItem wordItem) {
        // The item reaches `lookUpWord` on the main thread as message 12.
        Message.obtain(this.handler, 12, wordItem).sendToTarget();
    }

    /**
     * Gets a dictionary by list index.
     */
    public Dictionary getDictionaryById(int listId) {
        // Always the default dictionary with the list selected, unlike `getDictionaryForList`,
        // which uses the current dictionary under the lock and can return null.
        Dictionary dictionary = getDefaultDictionary();
        dictionary.selectWordlist(listId);
        return dictionary;
    }

    /**
     * Gets a dictionary for the specified list index.
     */
    public final Dictionary getDictionaryForList(int listId) {
        // The lock keeps the list selection and the returned dictionary together against other
        // locked callers.
        synchronized (this) {
            Dictionary dictionary = getCurrentDictionary();
            if (dictionary == null) return null;

            dictionary.selectWordlist(listId);
            return dictionary;
        }
    }

    /**
     * Resolves a word using the current application settings.
     */
    public WordItem resolveWord(WordItem item) {
        return AppSettings.getInstance().normalizeWord(item);
    }

    /**
     * Returns the list ID of a word item.
     */
    public int getListIdForWord(WordItem word) {
        JNIEngine.eWordListType listType = word.getListType();

        // Items from a dictionary or a catalog list carry their real list index and need no
        // search.
        if (listType == JNIEngine.eWordListType.DICTIONARY || listType == JNIEngine.eWordListType.CATALOG) {
            return word.getRealListIndex();
        }

        // A source language with exactly one list returns that list directly.
        List<Integer> indexes = this.dictionarySet.getIndexesByKey(word.getLanguagePair().source.id);

        if (indexes == null || indexes.size() != 1) {
            Dictionary dictionary = this.dictionarySet.secondDictionary;
            // Otherwise the item's own location is tried first, and then each candidate list in
            // order, selecting it and looking up the word's text.
            JNIEngine.WordLocation location = findWordLocation(dictionary, word);

            if (location != null) {
                return location.listIndex;
            }

            LinkedList<Integer> candidates = new LinkedList<>(indexes);
            do {
                int index = candidates.remove();
                dictionary.selectWordlist(index);

                if (dictionary.findWordIndex(word.getText()) >= 0) {
                    return index;
                }
            } while (!candidates.isEmpty());
        }

        // If the word is in none of the candidate lists, the first one is returned. For example,
        // with lists [4, 9], a word found only in 9 gives 9, and a word in neither gives 4.
        return indexes.get(0);
    }

    /**
     * Checks whether a list ID is one of the additional info or morphology article lists.
     */
    public boolean isInSecondaryLists(int listId) {
        return this.dictionarySet.getAdditionalInfoIndexes().contains(listId)
                || this.dictionarySet.getMorphologyArticlesIndexes().contains(listId);
    }

    /**
     * Loads the word list ID, or resolves it from media if needed.
     */
    public int getWordListId(WordItem item) {
        // Only regular-search or alternative items that carry a picture or a sound are resolved to
        // a list; any other item keeps its stored list index.
        if (item.getListType() == JNIEngine.eWordListType.REGULAR_SEARCH || item.isAlternative()) {
            if (item.getPicture() != null || item.getSound() != null) {
                return getListIdForWord(item);
            }
        }
        return item.getListIndex();
    }

    /**
     * Returns current product type of the active session.
     */
    public synchronized ProductType getCurrentType() {
        if (productType == null) {
            // Thrown before `initializeDictionary` has opened dictionaries, and after `shutdown`.
            throw new IllegalStateException();
        }
        return productType;
    }

    // Session handling

    public boolean isReady() {
        return this.initLatch.getCount() == 0L && this.dictionarySet != null;
    }

    /**
     * Takes over the opened dictionary set and prepares the session.
     */
    public final void initializeSession() {
        // Called from `initializeDictionary` under the controller's lock after a successful open.
        // The later steps read `dictionarySet`, so the assignment must come first.
        DictionaryManager opened = this.registry.dictionary;

        // The latch is counted down only once, so later sessions leave it at zero and `isReady`
        // then depends on `dictionarySet` alone.
        this.initLatch.countDown();
        this.dictionarySet = opened;

        loadSounds();
        loadPictures();

        // Cleared before `restoreDictionaryState`, so that the current dictionary there comes from
        // the new set and not from a closed one.
        this.fallbackDictionary = null;

        restoreDictionaryState();

        DictionaryManager manager = this.dictionarySet;
        // The four engines report back to this controller.
        manager.mainEngine.listener.controller = this;
        manager.secondEngine.listener.controller = this;
        manager.searchEngine.listener.controller = this;
        manager.translationEngine.listener.controller = this;
        manager.extraDictionaries =
                new DictionaryGroup(this.context, manager);

        // Created before `notifyReady`, which submits nothing without an article view.
        this.contentManager = new ArticleView(this.context);
        TaskExecutor executor = this.executor;
        ConfigApplyTask initTask = new ConfigApplyTask(this);
        // The configuration task is queued before the maintenance task from `notifyReady`, and the
        // single thread runs them in that order.
        if (!executor.service.isTerminated()) {
            executor.service.submit(initTask);
        }
        notifyReady();

        AppSettings.getInstance().onSessionReady(this);
    }

    /** What the search results chose: the neighbours of the translation selected there. */
    public static class SearchControl {
        public Pair<WordItem, WordItem> selectedPair;
    }

    public final SearchControl searchControl = new SearchControl();

    /** How an article's links open without a screen of their own: the linked entry is shown. */
    public ContentController.LinkListener getArticleMode() {
        // Each call returns a new listener.
        return new ContentController.LinkListener() {
            @Override
            public void onLink(ArticleLink link) {
                // The linked list is selected on the current dictionary, and the item at the
                // link's word index is shown when one exists.
                showWordIfNotNull(getDictionaryForList(link.listIndex).getItemAt(link.listIndex, link.wordIndex));
            }
        };
    }

    /** Loads the shown article again, with the settings changed since (the font size). */
    public void reloadArticles() {
        ResultView view = this.resultView;
        // Passes the same item through `showWordResult` again, which resets `busy` and queues a
        // fresh load.
        if (view != null && view.currentItem != null) {
            showWordResult(view.currentItem);
        }
    }

    /** Plays what the sound server sends; kept here because the server's handler holds it weakly. */
    public final SoundPlayerCallback soundCallback = new SoundPlayerCallback(this);

    /**
     * Fetches the sound of soundText from the online sound server for the base baseId (a catalog
     * component of the current product), signed with the device's id; the sound plays once it
     * arrives, a failure shows the error dialog over the activity. mode is the sound set the
     * caller asks for; the server has one per base.
     */
    public void startAuthentication(FragmentActivity activity, String baseId, int mode, String soundText) {
        // One `SoundHelper` is created lazily and shared through its static `instance`; `mode` is
        // not passed to it.
        if (SoundHelper.instance == null) {
            SoundHelper.instance = new SoundHelper();
        }
        SoundHelper.instance.requestSound(activity.getApplicationContext(), baseId, soundText,
                new SoundHelper.SoundHandler(activity, soundCallback));
    }
}
