/*
 * Shows a dictionary word's article in a WebView and acts on it. Hosts call showItem, translate or
 * openLink, which hand a WordItem to the ArticleBridge that setup creates in onViewCreated, so the
 * bridge must exist before any item opens; arguments given earlier are opened from args at the end
 * of onViewCreated. A rendered page goes through showTranslationFor: decorate adds the user's font
 * size, hidden sections, the page script and buttons, and a LoadTranslationTask posted to the main
 * thread passes the page to the controller only if it is still the newest and the view is alive.
 * The menu and page actions work on articleState.currentWord, and onDestroyView undoes the
 * registrations that onViewCreated made.
 */
package com.torvibex.dictionary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.tasks.ContentController;
import app.common.tasks.LoadCallback;
import app.common.ui.favourites.FavouritesRegistry;
import app.catalog.Product2;
import app.dictionary.core.DictionaryPair;
import app.dictionary.core.SearchPrefs;
import app.purchase.ListType;
import app.dictionary.core.WordSearchController;
import app.dictionary.handlers.ArticleBridge;
import app.dictionary.handlers.FavouritesBroadcastReceiver;
import app.dictionary.handlers.FavouritesChangeListener;
import app.dictionary.handlers.WordLoadCallback;
import app.dictionary.handlers.article.panel.ArticleHolder;
import app.dictionary.handlers.toolbar.ToolbarController;
import app.dictionary.handlers.toolbar.ToolbarOwner;
import app.dictionary.ui.AppSettings;
import app.purchase.DialogUtils;
import app.purchase.util.AppUtils;
import app.tasks.ArticleLink;
import app.tasks.SendMail;
import app.storage.local.db.sync.errors.NotesStorageException;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.widget.WebView;
import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.Utils;
import com.torvibex.container.notes.Note;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * The article screen's fragment: shows the translation (article) of a word in a WebView, through
 * its article controller. The phone screen (TranslationActivity), the two-pane words screen and the
 * share screen host it or its subclasses (TranslationSwipeFragment, TranslationScreenFragment).
 */
public class TranslationFragment extends Fragment implements ToolbarOwner {
    /** Sent (locally) when an entry was added to or removed from the favourites. */
    public static final String ACTION_FAVOURITES_CHANGED = "com.oup.elt.collocations.FAVOURITES_CHANGED";

    /**
     * Shared by every fragment. getWordOfDay gives an empty WordItem while it is null.
     */
    public static WordItem wordOfDay;

    /**
     * A copy of the fragment's arguments from onCreate, replaced by showItem and restoreState, and
     * saved in onSaveInstanceState whenever it holds an item.
     */
    public Bundle args = new Bundle();
    public View rootView;
    public WebView articleView;
    public View loadingView;
    public View popupView;
    public View demoView;
    public View promoView;
    /**
     * Shown by showEmptyState; hidden by clearState and by setContentShown once there is an
     * article.
     */
    public TextView noMatchView;
    /** Its tag is the newest item shown. */
    public View wordView;
    public final ArticleHolder holder = new ArticleHolder();
    /**
     * Created in onViewCreated only when nothing set it before, so a subclass can supply its own.
     */
    public ToolbarController articleViewFactory;
    public Bundle articleOptions = new Bundle();
    /**
     * Kept from onCreate because the views it is restored into exist only from onViewCreated on.
     */
    public Bundle savedState;
    /**
     * Null until onViewCreated runs setup, which is why the opening methods check it.
     */
    public ContentController articleController;
    /**
     * Set by the host: the share screen puts a ShareTranslationListener here.
     */
    public Listener listener;
    /**
     * Its currentWord decides which menu items show, what the actions act on, getDirection and
     * getArticleId.
     */
    public final ArticleState articleState = new ArticleState();
    /**
     * The newest rendered article. LoadTranslationTask compares against it by identity to drop
     * stale loads.
     */
    public TranslationHolder translationHolder;
    /**
     * The article's plain text, used as the body of the share and mail actions.
     */
    public String translationText;
    public String translationExtra;
    public ContentListener contentListener;
    public WordLoadCallback loadCallback;
    public FavouritesBroadcastReceiver favouritesReceiver;
    public FavouritesChangeListener favouritesListener;
    /**
     * Set only from outside, through the accessors; isLoading reads it.
     */
    public boolean loading;
    /**
     * Set in onDestroyView, so tasks already posted don't load into a torn-down view.
     */
    public boolean destroyed;
    /**
     * Set by finishLoad and cleared by resetState. It gates the share and mail items and
     * setContentShown.
     */
    public boolean hasArticle;
    public boolean expanded = true;
    /**
     * Bound to the main looper, so tasks posted from any thread touch the WebView on the UI
     * thread.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** What the host screen is told about the article. */
    public abstract static class Listener {
        /**
         * Every callback is an empty default, so a host overrides only those it needs.
         */
        public void onArticleError(int error, String message) {
        }

        /** An item is being loaded. */
        public void showWord(WordItem item) {
        }

        /** The article of item is in the WebView. */
        public void onTranslationLoaded(WordItem item) {
        }
    }

    /** Told when the shown word changed. */
    public interface ContentListener {
        /**
         * Called through getContentListener by whoever tracks the shown word.
         */
        void notifyChanged();
    }

    /** The word whose article is shown. */
    public static class ArticleState {
        /**
         * Null until setCurrentWord runs. The menu then hides every item that needs a word.
         */
        public WordItem currentWord;
    }

    /** A rendered article waiting to be loaded into the WebView. */
    public static class TranslationHolder {
        /**
         * The item this page was rendered for.
         */
        public final WordItem item;
        /**
         * Already passed through decorate, so it holds the page script and buttons; null when the
         * rendered html was null.
         */
        public final String html;
        public final String languageCode;
        /**
         * Handed to onContentLoaded with the html. It stays null unless someone sets it after
         * construction.
         */
        public LoadCallback callback;

        public TranslationHolder(WordItem item, String html, String languageCode) {
            this.item = item;
            this.html = html;
            this.languageCode = languageCode;
        }
    }

    /** Loads the waiting article. */
    public static class LoadTranslationTask implements Runnable {
        public final TranslationFragment fragment;
        public final TranslationHolder translation;

        public LoadTranslationTask(TranslationFragment fragment, TranslationHolder translation) {
            this.fragment = fragment;
            this.translation = translation;
        }

        @Override
        public void run() {
            // When two words are rendered in quick order, the first task finds the second holder
            // here and does nothing, so only the newest page reaches the WebView. Once the view is
            // destroyed, nothing loads.
            if (fragment.translationHolder == translation && !fragment.destroyed) {
                fragment.getArticleController().onContentLoaded(translation.html, translation.callback);
            }
        }
    }

    // Lifecycle.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's own menu (translation) is merged into the host's options menu.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // A copy, so later changes to args leave the fragment's arguments bundle as it was.
            args = new Bundle(getArguments());
        }
        savedState = savedInstanceState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here: the fragment manager adds the returned view to the container.
        rootView = inflater.inflate(R.layout.translation_view, container, false);
        articleView = (WebView) rootView.findViewById(R.id.web);
        noMatchView = (TextView) rootView.findViewById(R.id.nomatch);
        loadingView = rootView.findViewById(R.id.loading);
        popupView = rootView.findViewById(R.id.popup);
        // The demo and promo views may be missing from a layout; setDemoVisibility and the others
        // check for null.
        demoView = rootView.findViewById(R.id.demo);
        promoView = rootView.findViewById(R.id.promo);
        setDemoVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to the root view when the layout has no title view.
        wordView = rootView.findViewById(R.id.title) != null ? rootView.findViewById(R.id.title) : rootView;
        if (articleViewFactory == null) {
            articleViewFactory = new ToolbarController(this);
        }
        // Must come before showItem below, which opens the item only when the article controller
        // exists.
        setup();
        favouritesReceiver = new FavouritesBroadcastReceiver(this);
        // Unregistered in onDestroyView, as is the registry listener below.
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(favouritesReceiver, new IntentFilter(ACTION_FAVOURITES_CHANGED));
        favouritesListener = new FavouritesChangeListener(this);
        AppSettings.getInstance().getFavouritesRegistry().listeners.add(favouritesListener);
        applyStyles();
        // Runs before showItem, so the arguments saved before the fragment was made again replace
        // those it was created with.
        if (savedState != null) {
            restoreState(savedState);
        }
        // args can be null when restoreState found no "args" bundle, hence the null check.
        if (args != null && args.containsKey(Utils.ITEM_KEY)) {
            showItem(args);
        }
    }

    /** The article's toolbar and controller. */
    public void setup() {
        articleViewFactory.setArticleToolbar(articleViewFactory.createArticleToolbar(rootView, articleView, null));
        // The new controller sends its load results to a WordLoadCallback for this fragment.
        articleController = createArticleLoader();
        loadCallback = new WordLoadCallback(this);
        articleController.contentCallback = loadCallback;
    }

    /** The arguments of the article shown before the fragment was made again. */
    public void restoreState(Bundle state) {
        // The empty string that onSaveInstanceState stores under ITEM_KEY marks that an "args"
        // bundle was saved with it.
        if (state.containsKey(Utils.ITEM_KEY)) {
            args = state.getBundle("args");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (args != null && args.containsKey(Utils.ITEM_KEY)) {
            // Only a marker: the item itself travels inside the saved args bundle.
            outState.putString(Utils.ITEM_KEY, "");
            outState.putBundle("args", args);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume loads the current article again, so settings changed on another screen, such
        // as the font size, show at once.
        reloadArticle();
    }

    @Override
    public void onDestroyView() {
        // Set first, so a LoadTranslationTask already posted finds it and skips.
        destroyed = true;
        if (favouritesReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(favouritesReceiver);
        }
        if (favouritesListener != null) {
            AppSettings.getInstance().getFavouritesRegistry().listeners.remove(favouritesListener);
        }
        if (articleController != null) {
            articleController.onDestroyed();
            WordSearchController controller = getController();
            // Cleared only when the app controller still points at this fragment's controller, so
            // another screen's registration stays in place.
            if (controller.resultView == articleController) {
                controller.setResultView(null);
            }
        }
        super.onDestroyView();
    }

    // The controllers.

    /** The app's dictionary controller. */
    public WordSearchController getController() {
        return LaunchApplication.getCurrentController();
    }

    /** The article controller. */
    public ContentController getArticleController() {
        return articleController;
    }

    public ContentController getWebBridge() {
        // The same object as getArticleController; the ArticleBridge serves as both the web bridge
        // and the article controller.
        return articleController;
    }

    /** Readies what the article controller needs before it is created. */
    public void prepareArticleLoader() {
        // The application context, so the app-wide controller doesn't hold on to the host
        // activity. createArticleLoader calls this first.
        getController().context = getHostActivity().getApplicationContext();
    }

    /** The article controller of this fragment's WebView. */
    public ContentController createArticleLoader() {
        prepareArticleLoader();
        // The bridge gets this fragment, its host, the app controller and the article's WebView.
        // Links in the page come back through LinkHandler to openLink.
        return new ArticleBridge(this, getHostActivity(), getController(), getContentView(), false,
                new LinkHandler(this));
    }

    /** Opens a link's target in this fragment. */
    public static class LinkHandler implements ContentController.LinkListener {
        public final TranslationFragment fragment;

        public LinkHandler(TranslationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLink(ArticleLink link) {
            // Routed through the fragment's method, so a subclass overriding openLink also changes
            // what links do.
            fragment.openLink(link);
        }
    }

    // Host and views.

    public ActionBarActivity getHostActivity() {
        // Null once the fragment is detached from its activity.
        return (ActionBarActivity) getActivity();
    }

    public Listener getListener() {
        return listener;
    }

    /** The fragment's layout (its article's title bar and WebView are in it). */
    public View getRootView() {
        return rootView;
    }

    /** The WebView the article is shown in. */
    public WebView getContentView() {
        return articleView;
    }

    /** Whether the article swipes to neighbour words. */
    public boolean swipesBetweenWords() {
        // Here always true; subclasses can answer otherwise.
        return true;
    }

    /** Whether the fragment is on a handheld's translation screen. */
    public boolean isHandheld() {
        return DialogUtils.handheldMode;
    }

    /** Whether the words screen shows the article beside the list. */
    public boolean isDualPane() {
        // Dual pane means the host is the words screen itself rather than a separate article
        // screen.
        return getActivity() instanceof WordsActivity;
    }

    public boolean isDialogShown() {
        // Null-safe: false when detached or when the host has no dialog.
        return getHostActivity() != null && ActionBarActivity.getDialog(getHostActivity()) != null
                && ActionBarActivity.getDialog(getHostActivity()).isShowing();
    }

    public void setProgressVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the article (hides the no-match text); whether an article is there to show. */
    public boolean setContentShown(boolean animate) {
        // An article counts as present when one was loaded or when a rendered one is still waiting
        // to be loaded.
        boolean shown = hasArticle || translationHolder != null;
        if (shown && noMatchView != null) {
            noMatchView.setVisibility(View.GONE);
        }
        return shown;
    }

    public void setDemoVisibility(int visibility) {
        if (demoView != null) {
            demoView.setVisibility(visibility);
        }
    }

    public void applyStyles() {
        AppSettings.getInstance().applyTheme(rootView, false);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public ArticleState getArticleState() {
        return articleState;
    }

    public DictionaryPair getDirection() {
        WordItem item = articleState.currentWord;
        // Takes the shown word's language pair, and falls back to the current dictionary's pair
        // when there is no word or the word has none.
        return item != null && item.getLanguagePair() != null ? item.getLanguagePair()
                : getController().getCurrentDictionary().getCurrentPair();
    }

    /** The id of the shown entry (its global index), -1 for none. */
    public int getArticleId() {
        return articleState.currentWord != null ? articleState.currentWord.getGlobalIndex() : -1;
    }

    // Opening articles.

    /** Shows the item of the arguments (Utils.createItemArguments). */
    public void showItem(Bundle arguments) {
        // args changes even when the item can't be read, so a state save keeps the last arguments
        // asked for.
        args = arguments;
        WordItem item = Utils.getItem(arguments);
        // Before the views exist there is no controller; onViewCreated then opens the item from
        // args.
        if (item != null && articleController != null) {
            articleController.open(item);
        }
    }

    /**
     * Same as showItem; kept for callers that use this name.
     */
    public void showWord(Bundle arguments) {
        showItem(arguments);
    }

    public void openArticle(Bundle arguments) {
        showItem(arguments);
    }

    /** Opens the article a link leads to. */
    public void openLink(ArticleLink link) {
        // A link carries a word list and a global index. The dictionary of that list turns the
        // index into a path of catalog indices. For example, path [3, 12, 40] sets the catalogs
        // [3, 12] and reads item 40 inside them; an empty path becomes [40], with no catalogs set.
        Dictionary dictionary = getController().getDictionaryForList(link.listIndex);
        LinkedList<Integer> path = dictionary.getPathsByGlobalIndex(link.wordIndex);
        if (path.isEmpty()) {
            path.add(link.wordIndex);
        }
        // The list is selected and the old selection reset before the catalogs are set, so the
        // path starts from that list's top level.
        dictionary.selectWordlist(link.listIndex);
        dictionary.resetWordSelection();
        if (path.size() > 1) {
            dictionary.setCatalogs(path.subList(0, path.size() - 1));
        }
        WordItem item = createWordItem(link, dictionary, path);
        if (item != null) {
            articleController.open(item);
        }
    }

    /** The item a link names: the last index of path at its catalog level. */
    public WordItem createWordItem(ArticleLink link, Dictionary dictionary, LinkedList<Integer> path) {
        // The last path entry is an index within the catalogs that openLink set; the item can't be
        // built before they are in place.
        WordItem item = dictionary.getItem(null, path.getLast(), false, true);
        // A non-empty link label replaces the item's shown text.
        if (item != null && !TextUtils.isEmpty(link.label)) {
            item.setLabel(link.label);
        }
        return item;
    }

    /** Shows the article of a word typed or picked elsewhere; false when it has none. */
    public boolean translate(WordItem word, String originalWord) {
        if (word == null) {
            return false;
        }
        // A null word returns false above, so the caller can show something else.
        articleController.open(word);
        return true;
    }

    /** Shows the previous article; false when there is none. */
    public boolean goBack() {
        // False with no controller as well, so TranslationActivity's back press then closes the
        // screen.
        return articleController != null && articleController.goBack();
    }

    /** Loads the shown article again (font size or settings changed). */
    public void refreshArticle() {
        // Uses the controller's current word, not articleState, and does nothing before any word
        // was opened.
        WordItem item = articleController != null ? articleController.currentWord : null;
        if (item != null) {
            articleController.load(item);
        }
    }

    /** The resume refresh: the article is loaded again with the current settings. */
    public void reloadArticle() {
        refreshArticle();
    }

    /** Scrolls to the same place of a page that changed size (fractions of its width and height). */
    public void restoreScroll(float fractionX, float fractionY) {
        ContentController controller = getArticleController();
        // The scroll isn't run now: it is handed to the controller as its pending load.
        controller.pendingLoad = new ContentController.PendingLoad(new ScrollTask(this, fractionX, fractionY));
    }

    /** Scrolls the article to fractions of its size. */
    public static class ScrollTask implements Runnable {
        public final TranslationFragment fragment;
        public final float fractionX;
        public final float fractionY;

        public ScrollTask(TranslationFragment fragment, float fractionX, float fractionY) {
            this.fragment = fragment;
            this.fractionX = fractionX;
            this.fractionY = fractionY;
        }

        @Override
        public void run() {
            WebView view = fragment.getContentView();
            if (view != null) {
                // Fractions 0.5 and 0.25 on a page 800 wide and 4000 high scroll to (400, 1000).
                // Nothing happens once the view is gone.
                view.scrollTo(Math.round(fractionX * view.getContentWidth()),
                        Math.round(fractionY * view.getContentHeight()));
            }
        }
    }

    // Menu and actions.

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.translation, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each item is shown only in its own state: add or remove for favourites and flashcards,
        // by whether the word is already in them.
        WordItem item = articleState.currentWord;
        boolean favourite = item != null && getFavourites(this).isFavourite(item);
        setVisible(menu, R.id.favorites_add, item != null && !favourite);
        setVisible(menu, R.id.favorites_del, item != null && favourite);
        boolean card = item != null && LaunchApplication.getFlashcardData().has(item);
        setVisible(menu, R.id.flashcards_add, item != null && !card);
        // card is false when there is no word, so no extra null check is needed.
        setVisible(menu, R.id.flashcards_del, card);
        setVisible(menu, R.id.note, item != null);
        setVisible(menu, R.id.voice, item != null);
        setVisible(menu, R.id.morpho, item != null);
        // Share and mail follow hasArticle rather than the word, since they send the article's
        // text.
        setVisible(menu, R.id.share, hasArticle);
        setVisible(menu, R.id.mail, hasArticle);
    }

    private static void setVisible(Menu menu, int id, boolean visible) {
        // Skips ids that a menu lacks, so hosts with smaller menus work.
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items sendAction doesn't know fall through to the default handling.
        return sendAction(item) || super.onOptionsItemSelected(item);
    }

    /** Runs a menu action (or a page button's, sent as a menu item); true when it was one. */
    public boolean sendAction(MenuItem menuItem) {
        WordItem item = articleState.currentWord;
        int id = menuItem.getItemId();
        // Sharing the app needs no word, so it is checked before the null return below.
        if (id == R.id.share_app) {
            AppUtils.share(getHostActivity(), getHostActivity().getPackageName());
            return true;
        }
        if (item == null) {
            return false;
        }
        if (id == R.id.favorites_add || id == R.id.favorites_del) {
            FavouritesRegistry favourites = getFavourites(this);
            if (id == R.id.favorites_add) {
                favourites.add(item);
            } else {
                favourites.remove(item);
            }
            // The local broadcast reaches every fragment's FavouritesBroadcastReceiver, this one
            // included, and the registry tells its own listeners whether the word was added.
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent(ACTION_FAVOURITES_CHANGED));
            favourites.dispatchToggled(id == R.id.favorites_add);
            return true;
        } else if (id == R.id.flashcards_add) {
            LaunchApplication.getFlashcardData().add(item);
            return true;
        } else if (id == R.id.flashcards_del) {
            LaunchApplication.getFlashcardData().remove(item);
            return true;
        } else if (id == R.id.note) {
            askNote(item);
            return true;
        } else if (id == R.id.voice) {
            getController().handleWordClick(item);
            return true;
        } else if (id == R.id.morpho) {
            // The morphology screen gets the same item arguments that this fragment reads.
            startActivity(new Intent(getHostActivity(), TranslationMorphoActivity.class)
                    .putExtras(Utils.createItemArguments(item)));
            return true;
        } else if (id == R.id.share) {
            // The word is the subject and translationText, the text the accessor last set, is the
            // body.
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, item.getText())
                    .putExtra(Intent.EXTRA_TEXT, translationText);
            startActivity(Intent.createChooser(share, getString(R.string.share_translation)));
            return true;
        } else if (id == R.id.mail) {
            // The body is the word, a blank line, then the article text.
            new SendMail(getArticleController().host, "", item.getText() + "\n\n" + translationText).run();
            return true;
        }
        return false;
    }

    /** Asks for a note on the entry and stores it in the notes, in place of one it had. */
    void askNote(final WordItem item) {
        final EditText textView = new EditText(getHostActivity());
        textView.setId(R.id.note_text);
        new AlertDialog.Builder(getHostActivity())
                .setTitle(item.getText())
                .setView(textView)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    try {
                        // A one-element list holding the word's text, list index, global index and
                        // the trimmed typed text. A storage error is only printed, and the dialog
                        // closes anyway.
                        DialogUtils.getNotesDatabase(getHostActivity()).getNotesDao().saveNotes(Collections.singletonList(
                                new Note(item.getText(), item.getListIndex(), item.getGlobalIndex(), textView.getText().toString().trim())));
                    } catch (SQLException | NotesStorageException e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // The article controllers' accessors.

    public static boolean isLoading(TranslationFragment fragment) {
        return fragment.loading;
    }

    /** A new word: the no-match text and popup go. */
    public static void resetState(TranslationFragment fragment) {
        // Share and mail stay hidden until finishLoad sets hasArticle again.
        fragment.hasArticle = false;
        clearState(fragment);
    }

    public static void clearState(TranslationFragment fragment) {
        if (fragment.noMatchView != null) {
            fragment.noMatchView.setVisibility(View.GONE);
        }
        if (fragment.popupView != null) {
            fragment.popupView.setVisibility(View.GONE);
        }
    }

    public static void hideProgress(TranslationFragment fragment) {
        fragment.setProgressVisible(false);
    }

    public static void finishLoad(TranslationFragment fragment) {
        fragment.setProgressVisible(false);
        // A finished load both hides the progress and marks the article present.
        fragment.hasArticle = true;
    }

    public static boolean isDestroyedFlag(TranslationFragment fragment) {
        return fragment.destroyed;
    }

    public static boolean isDetached(TranslationFragment fragment) {
        // Also counts as detached when there is no activity, which isDetached alone doesn't cover
        // during attach.
        return fragment.isDetached() || fragment.getActivity() == null;
    }

    public static boolean isViewDestroyed(TranslationFragment fragment) {
        return fragment.destroyed || fragment.getView() == null;
    }

    public static WordItem getWordOfDay() {
        // Callers get an empty item rather than null.
        return wordOfDay != null ? wordOfDay : new WordItem();
    }

    public static WordItem getCurrentWord(TranslationFragment fragment) {
        return fragment.articleState.currentWord;
    }

    public static void setCurrentWord(TranslationFragment fragment, WordItem item) {
        fragment.articleState.currentWord = item;
    }

    public static void setHasArticle(TranslationFragment fragment, boolean hasArticle) {
        fragment.hasArticle = hasArticle;
    }

    public static Handler getHandler(TranslationFragment fragment) {
        return fragment.uiHandler;
    }

    public static Handler getUiHandler(TranslationFragment fragment) {
        return fragment.uiHandler;
    }

    /** The article of item is rendered: it is loaded into the WebView next. */
    public static void showTranslationFor(TranslationFragment fragment, WordItem item, String html, String languageCode) {
        // The holder is set before the post. A task posted for an older page then finds a newer
        // holder and does nothing.
        TranslationHolder translation = new TranslationHolder(item, decorate(fragment, item, html), languageCode);
        fragment.translationHolder = translation;
        fragment.uiHandler.post(new LoadTranslationTask(fragment, translation));
    }

    public static TranslationHolder getTranslationHolder(TranslationFragment fragment) {
        return fragment.translationHolder;
    }

    public static void setTranslationText(TranslationFragment fragment, String text) {
        fragment.translationText = text;
    }

    public static void setTranslationExtra(TranslationFragment fragment, String extra) {
        fragment.translationExtra = extra;
    }

    /** The shown word's title goes to the page's title bar. */
    public static void loadWordContent(TranslationFragment fragment, WordItem item) {
        // An empty title when there is no word.
        fragment.articleViewFactory.setTitle(item != null ? item.getText() : "");
    }

    public static void refreshUi(TranslationFragment fragment) {
        // Null-safe, so callbacks after detach don't fail.
        if (fragment.getHostActivity() != null) {
            fragment.getHostActivity().refreshOptionsMenu();
        }
    }

    /** The word has no article: the no-match text shows. */
    public static void showEmptyState(TranslationFragment fragment) {
        if (fragment.noMatchView != null) {
            fragment.noMatchView.setVisibility(View.VISIBLE);
        }
        // The progress view hides too, since the load ended without an article.
        fragment.setProgressVisible(false);
    }

    public static ContentListener getContentListener(TranslationFragment fragment) {
        return fragment.contentListener;
    }

    public static FavouritesRegistry getFavourites(TranslationFragment fragment) {
        // One registry for the whole app, whatever fragment asks.
        return AppSettings.getInstance().getFavouritesRegistry();
    }

    /** The page's favourite button follows the favourites. */
    public static void refreshFavourites(TranslationFragment fragment) {
        WordItem item = fragment.articleState.currentWord;
        ContentController controller = fragment.getArticleController();
        if (item != null && controller != null && controller.webView != null) {
            // Calls the page's updateAddToFavouritesBlock with true or false, which shows either
            // the add link or the remove link. It has effect only on pages decorated with
            // PAGE_SCRIPT.
            controller.webView.loadUrl("javascript:updateAddToFavouritesBlock("
                    + getFavourites(fragment).isFavourite(item) + ")");
        }
    }

    /** The page's script: links, pictures and sound call the controller's "shdd" object. */
    public static final String PAGE_SCRIPT = "<script>"
            + "function updateAddToFavouritesBlock(f){var a=document.getElementById('shdd-fav-add'),"
            + "d=document.getElementById('shdd-fav-del');if(a)a.style.display=f?'none':'';if(d)d.style.display=f?'':'none';}"
            + "document.addEventListener('click',function(e){for(var t=e.target;t&&t.getAttribute;t=t.parentNode){"
            + "if(t.hasAttribute('shdd-cref')){shdd.openWord(t.textContent,t.parentNode.className);return;}"
            + "if(t.tagName=='IMG'){shdd.openImage(t.src);return;}"
            + "if(t.hasAttribute('shdd-sound')){shdd.speak();return;}}});"
            + "</script>";

    /**
     * The article page as the screen shows it: in the user's font size, without the sections the
     * settings hide, with the page's script and its favourite and sound buttons.
     */
    public static String decorate(TranslationFragment fragment, WordItem item, String html) {
        // Null html stays null, so the holder carries no page.
        if (html == null) {
            return null;
        }
        // The user's view CSS comes first, so the rules after it override it.
        StringBuilder head = new StringBuilder("<style>").append(AppSettings.getInstance().getMyViewCss());
        // A positive size is a percentage: 120 adds body{font-size:120%}. Zero or less keeps the
        // page's own size.
        if (SearchPrefs.fontSize > 0) {
            head.append("body{font-size:").append(SearchPrefs.fontSize).append("%}");
        }
        List<String> shown = getShownBlocks(fragment.requireContext());
        if (shown != null) {
            // Every hide-block section is hidden, then each saved label is shown again. An empty
            // saved list hides them all.
            head.append("[name=\"hideblock\"]{display:none}");
            for (String label : shown) {
                // Backslashes and quotes are escaped, and '<' becomes a CSS hex escape, so a label
                // can end neither the selector string nor the style element. The label a"b gives
                // [shdd-label="a\"b"].
                head.append("[shdd-label=\"").append(label.replace("\\", "\\\\").replace("\"", "\\\"")
                        .replace("<", "\\3C ")).append("\"]{display:block}");
            }
        }
        head.append("</style>").append(PAGE_SCRIPT);
        // The star links start in the right state; refreshFavourites keeps them in step later.
        boolean favourite = item != null && getFavourites(fragment).isFavourite(item);
        String buttons = "<div id=\"shdd-buttons\">"
                + "<a id=\"shdd-fav-add\" href=\"javascript:shdd.addToFavorites()\"" + (favourite ? " style=\"display:none\"" : "") + ">&#9734;</a> "
                + "<a id=\"shdd-fav-del\" href=\"javascript:shdd.removeFromFavorites()\"" + (favourite ? "" : " style=\"display:none\"") + ">&#9733;</a> "
                + "<a id=\"shdd-speak\" href=\"javascript:shdd.speak()\">&#128266;</a> "
                + "<a id=\"shdd-morpho\" href=\"javascript:shdd.morphology()\">&#8230;</a></div>";
        // quoteReplacement keeps '$' and '\' in the CSS or labels from being read as group
        // references. Only the first exact "</head>" and "<body>" match; a body tag with
        // attributes gets no buttons.
        String page = html.replaceFirst("</head>", Matcher.quoteReplacement(head + "</head>"));
        return page.replaceFirst("<body>", Matcher.quoteReplacement("<body>" + buttons));
    }

    /**
     * The section labels the hide-blocks settings show in this product's articles (the saved list
     * "unc_" + product id, "a;b;"); the other sections are hidden. Null when nothing was saved:
     * then every section shows.
     */
    public static List<String> getShownBlocks(Context context) {
        Product2 product = LaunchApplication.getCurrentProduct();
        if (product == null) {
            return null;
        }
        // The list lives under "unc_" plus the product id in the HideBlocks preferences.
        String shown = ListType.getPreferences(context, ListType.HideBlocks, true).getString("unc_" + product.id, null);
        if (shown == null) {
            return null;
        }
        List<String> labels = new ArrayList<>();
        // "a;b;" gives [a, b]. Empty pieces are skipped, so ";;" gives an empty list that hides
        // every section rather than null.
        for (String label : shown.split(";")) {
            if (!label.isEmpty()) {
                labels.add(label);
            }
        }
        return labels;
    }

    /** The text of an article page: the article's body, without the page's buttons. */
    public static String htmlToText(String html) {
        // With (?s), the first branch drops everything up to the last "<body>" and the third
        // everything from "</body>" on. The buttons div, whose links contain no div, ends at its
        // first "</div>". What is left is turned into plain text and trimmed. Null gives an empty
        // string.
        return html == null ? "" : Html.fromHtml(html.replaceAll("(?s).*<body>|<div id=\"shdd-buttons\">.*?</div>|</body>.*", ""),
                Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    @Override
    public Context getOwnerContext() {
        // The host activity, so null once the fragment is detached.
        return getHostActivity();
    }
}
