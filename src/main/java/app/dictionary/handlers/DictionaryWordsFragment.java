package app.dictionary.handlers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.catalog.Product2;
import app.dialog.StringListDialog;
import app.dictionary.core.SearchPrefs;
import app.dictionary.core.SearchTask;
import app.dictionary.core.TranslateArgs;
import app.dictionary.core.list.FulltextWordAdapter;
import app.dictionary.core.list.ListView2;
import app.dictionary.core.list.SearchType;
import app.dictionary.core.list.SuggestionItem;
import app.dictionary.core.list.WordListAdapter;
import app.dictionary.ui.AppSettings;
import app.input.InputType;
import app.input.handlers.InputAction;
import app.input.handlers.PenReaderInput;
import app.input.handlers.VoiceInput;
import app.purchase.DialogUtils;
import app.purchase.util.AppUtils;
import app.tasks.ArticleLink;
import app.tasks.LinkType;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.widget.TabButton;
import com.oup.elt.collocations.R;
import com.pons.bildwoerterbuch.view.ReorderGridLayout;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.WordsActivity;

import lib.penreader.ui.view.PenReaderView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * The base of the words screen's word lists: a search box with its mode button, search-type
 * chooser and clear button, the list (a dictionary list, a result list or a catalog level), the
 * path bar of opened catalog levels, and the empty, progress and hint views. Typing moves a
 * headword list to the nearest headword or starts a search of the current search type; searches
 * run on the search engine and their result lists are shown here. Tapping a row opens its article,
 * or the level of a catalog entry.
 */
public class DictionaryWordsFragment extends Fragment implements ApplicationState, VoiceInput.VoiceCallback {
    /** Set until the screen first showed the keyboard. */
    public static boolean firstLaunch = true;

    public WordsActivity wordsActivity;
    public View contentView;
    public EditText searchInput;
    public ListView2 listView;
    public View emptyView;
    public View progressView;
    public TextView hintView;
    public View headerView;
    public TextView headerText;
    public View headerButton;
    public View modeSwitcher;
    public ImageView modeButton;
    public View clearButton;
    public ImageView searchTypeButton;
    public ViewGroup searchTabView;
    public View tabScrollView;
    public View wordOfDayView;
    public MethodDrawer methodDrawer;
    /** The buttons of the search box's inputs besides typing (voice, handwriting, clipboard). */
    public ViewGroup inputBar;
    /** The inputs the settings profile offers, enabled or not. */
    public final List<InputAction> inputActions = new ArrayList<InputAction>();

    public InputType searchMode;
    /** The search types the search-type button offers; null or empty for none. */
    public List<InputType> searchTypes;
    public SearchAdapters navigationHistory;
    public PendingSearch pendingSearch;
    public ResultTask pendingListTask;
    public String currentQuery = "";
    public SearchTextWatcher searchTextWatcher;
    public WordBroadcastReceiver wordReceiver;
    /** Result lists of the last search wait to be dropped before the next one. */
    public boolean customListsPending;
    public boolean paused;
    public boolean voiceResultHandled;
    /** The row to select once the list is shown; null for none. */
    public Integer pendingSelection;
    /** Set once the word of the day gave way to the list. */
    public boolean wordOfDayClosed;
    public final Handler searchHandler = new Handler();
    public Runnable searchRunnable;
    public Runnable showKeyboardRunnable;
    /** The plain list's adapter, kept for the next time the plain list shows (see isCacheEnabled). */
    public WordListAdapter plainAdapter;

    /** A search started from the fragment: where its result goes and what runs when it finds nothing. */
    public static class PendingSearch {
        public final DictionaryWordsFragment fragment;
        /** Whether the first row of the result opens by itself. */
        public boolean autoCancel;
        public final Runnable finishedCallback;

        public PendingSearch(DictionaryWordsFragment fragment, boolean autoCancel, Runnable finishedCallback) {
            this.fragment = fragment;
            this.autoCancel = autoCancel;
            this.finishedCallback = finishedCallback;
        }

        public static Runnable getFinishedCallback(PendingSearch pending) {
            return pending.finishedCallback;
        }
    }

    /** Told of the item a selection made, before its article opens. */
    public interface ItemCallback {
        void onItem(WordItem item);
    }

    /** A cross reference left for the words screen: the entry it leads to. */
    public static class Target {
        public WordItem word;
    }

    // ---- accessors of the listeners ----

    public static void setPendingListTask(DictionaryWordsFragment fragment, ResultTask task) {
        fragment.pendingListTask = task;
    }

    public static boolean isPendingSelection(DictionaryWordsFragment fragment) {
        // This reads whether the word of the day gave way to the list.
        return fragment.wordOfDayClosed;
    }

    public static void setPendingSelection(DictionaryWordsFragment fragment, boolean closed) {
        fragment.wordOfDayClosed = closed;
    }

    public static View getRootView(DictionaryWordsFragment fragment) {
        return fragment.contentView;
    }

    /** Back shows the list again (on tablets, where the word of the day covers the article). */
    public static void showSearchListOnBack(DictionaryWordsFragment fragment) {
        fragment.showResults();
    }

    /**
     * A typed word that is a headword of the list: on a screen with an article pane its article
     * opens at once. Returns whether it was shown.
     */
    public static boolean handleTranslationKey(DictionaryWordsFragment fragment, int listIndex) {
        if (fragment.wordsActivity.translationFragment == null) {
            return false;
        }
        Dictionary dictionary = fragment.getDictionary();
        String text = fragment.searchInput.getText().toString().trim();
        WordItem item;
        // The list is selected and read under one lock so another thread cannot move the engine in
        // between. The list stays selected afterwards.
        synchronized (dictionary.engine) {
            dictionary.selectWordlist(listIndex);
            // The text is passed with index -1, the form this class uses for a lookup by text.
            item = dictionary.getItem(text, -1, false, false);
        }
        return item != null && fragment.translateWord(item, text);
    }

    /** Shows the word of the day while the box is empty, where the profile has one. */
    public static void updateWordOfDay(DictionaryWordsFragment fragment) {
        if (fragment.wordOfDayView != null) {
            // The word of the day shows only when it is enabled, not closed, and the box is empty.
            boolean show = AppSettings.getInstance().isWordOfDayEnabled() && !fragment.wordOfDayClosed
                    && fragment.searchInput.getText().length() == 0;
            fragment.wordOfDayView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public static void scrollToTab(DictionaryWordsFragment fragment, TabButton tab) {
        // The tab's left edge sits a third of the width in, never before 0: left 900 with width
        // 600 scrolls to 700.
        fragment.tabScrollView.scrollTo(Math.max(0, tab.getLeft() - fragment.tabScrollView.getWidth() / 3), 0);
    }

    /** Makes a tab the current one: its full-text list is searched from now on. */
    public static void selectTabView(DictionaryWordsFragment fragment, View tab) {
        for (int i = 0; i < fragment.searchTabView.getChildCount(); i++) {
            View child = fragment.searchTabView.getChildAt(i);
            if (child instanceof TabButton) {
                ((TabButton) child).setCurrentTab(child == tab);
            }
        }
        // The tab must be a TabButton.
        scrollToTab(fragment, (TabButton) tab);
        // The search runs again so the new tab's list is searched.
        fragment.runSearch(fragment.searchInput.getText().toString().trim(), fragment.getDictionary());
    }

    /** A word picked from a list dialog: its article opens. */
    public static void showWordItemFromList(DictionaryWordsFragment fragment, WordItem item, int listIndex) {
        if (item != null) {
            // An entry of a catalog list shows its level with the entry selected, not its article.
            if (fragment.wordsActivity.dictionaryConfig.getCatalogIndexes().contains(listIndex)) {
                fragment.showCollocations(item);
            } else {
                fragment.openArticle(item, true);
            }
        }
    }

    /** A word picked from a list dialog by its text: the entry of that text opens. */
    public static void showArticleFromSearch(DictionaryWordsFragment fragment, String text, int listIndex) {
        Dictionary dictionary = fragment.getDictionary();
        WordItem item;
        synchronized (dictionary.engine) {
            dictionary.selectWordlist(listIndex);
            item = dictionary.getItem(text, -1, false, false);
        }
        // The fragment gets the first say. If it does not handle the item, its article opens.
        if (item != null && !fragment.onItemSelected(item, text)) {
            fragment.openArticle(item, true);
        }
    }

    // ---- views ----

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must be a WordsActivity.
        wordsActivity = (WordsActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    /** The layout of the fragment. */
    public int getLayoutId() {
        return R.layout.words_view_collocations;
    }

    /** The view the rows are shown in. */
    public View createListView(Context context, AttributeSet attributeSet) {
        return new ListView(context, attributeSet);
    }

    /**
     * Inflates the layout, puts the list view into its list container and joins the search box,
     * buttons and list to their listeners.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), root, false);
        contentView = view;
        searchInput = (EditText) view.findViewById(R.id.search_view);
        emptyView = view.findViewById(R.id.empty_view);
        progressView = view.findViewById(R.id.progress);
        hintView = (TextView) view.findViewById(R.id.hint);
        headerView = view.findViewById(R.id.header);
        headerText = (TextView) view.findViewById(R.id.header_text);
        headerButton = view.findViewById(R.id.header_button);
        modeSwitcher = view.findViewById(R.id.mode_switcher);
        modeButton = (ImageView) view.findViewById(R.id.search_mode_button);
        clearButton = view.findViewById(R.id.search_clear);
        searchTypeButton = (ImageView) view.findViewById(R.id.search_type_button);
        searchTabView = (ViewGroup) view.findViewById(R.id.search_tabs);
        tabScrollView = view.findViewById(R.id.search_tabs_scroll);
        wordOfDayView = view.findViewById(R.id.word_day_lay);

        View list = createListView(inflater.getContext(), null);
        applyColumns(list);
        ((ViewGroup) view.findViewById(R.id.listc)).addView(list, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView = new ListView2(list);
        listView.setItemClickListener(createItemClickListener());
        listView.setItemSelectListener(createItemSelectListener());

        navigationHistory = new SearchAdapters(listView, null);
        SearchAdapters.Holder pathBar = new SearchAdapters.Holder(navigationHistory, view.findViewById(R.id.path_bar),
                (ViewGroup) view.findViewById(R.id.path_crumbs));
        pathBar.listener = new LevelChooser(this);
        pathBar.update();

        // The bar is hidden only when the fragment neither wants it nor has its own layout.
        if (!shouldShowSearchBar() && !usesCustomLayout()) {
            view.findViewById(R.id.search_bar).setVisibility(View.GONE);
        }
        searchTextWatcher = new SearchTextWatcher(this);
        searchInput.addTextChangedListener(searchTextWatcher);
        searchInput.setOnEditorActionListener(new SearchActionListener(this));
        clearButton.setOnClickListener(new ClearClickListener(this));
        if (wordOfDayView != null) {
            wordOfDayView.setOnClickListener(new ListToggleListener(this));
        }
        // Both fields must be set before setupViews and the drawer: updateSearchUi reads
        // searchMode's icon and the searchTypes list, and the drawer's rows read searchTypes.
        searchMode = initialSearchMode();
        searchTypes = getOfferedSearchTypes();
        methodDrawer = new MethodDrawer(this, view.findViewById(R.id.search_types),
                (ExpandableListView) view.findViewById(R.id.search_types_list));
        searchTypeButton.setOnClickListener(new SearchTypeClickListener(this));
        showKeyboardRunnable = new ShowKeyboardTask(this);
        inputBar = (ViewGroup) view.findViewById(R.id.input_bar);
        // The list is a final field that outlives the view. Clearing it keeps a recreated view
        // from doubling the inputs.
        inputActions.clear();
        inputActions.addAll(AppSettings.getInstance().createExtraSections(wordsActivity, LaunchApplication.getCurrentController(), this));
        // The listener is static. onDestroyView clears it only while it is still this fragment.
        VoiceInput.listener = this;
        VoiceInput.checkRecognizer(inflater.getContext());
        // This runs after inputActions is filled, so each enabled input gets its button.
        refreshSearchLayout();
        setupViews();
        initInput();
        initModeSwitcher();
        setupTabs();
        return view;
    }

    /** Gives a grid the column count its spans ask for this screen. */
    public final void applyColumns(View list) {
        int[][] spans = new int[3][2];
        applySpans(spans);
        Configuration configuration = getResources().getConfiguration();
        // The size index is 2 from 720dp smallest width, 1 from 600dp, else 0. A 600dp tablet in
        // landscape takes spans[1][1].
        int size = configuration.smallestScreenWidthDp >= 720 ? 2 : configuration.smallestScreenWidthDp >= 600 ? 1 : 0;
        int columns = spans[size][configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0];
        // Only a GridView, or a group whose first child is a ReorderGridLayout, takes a column
        // count. A plain ListView ignores it.
        if (list instanceof GridView) {
            ((GridView) list).setNumColumns(columns);
        } else if (list instanceof ViewGroup && ((ViewGroup) list).getChildAt(0) instanceof ReorderGridLayout) {
            ((ReorderGridLayout) ((ViewGroup) list).getChildAt(0)).setColumns(columns);
        }
    }

    /** Column counts of a grid list: [small, normal, large screen][portrait, landscape]. */
    public void applySpans(int[][] spans) {
        // By default every screen size and orientation gets one column.
        for (int[] row : spans) {
            row[0] = 1;
            row[1] = 1;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no saved query, the direction's list shows from its start.
        if (!restoreState()) {
            showDirectionList();
        }
        updateWordOfDay(this);
    }

    /** The search mode the screen opens in: the saved one when the profile offers it. */
    public InputType initialSearchMode() {
        InputType saved = SearchPrefs.getSearchTypeFor(wordsActivity);
        return saved != null ? saved : AppSettings.getInstance().getDefaultSearchType();
    }

    /** The search types of the search-type button: the profile's, without browsing where there is no catalog. */
    public List<InputType> getOfferedSearchTypes() {
        List<InputType> types = new ArrayList<InputType>(AppSettings.getInstance().getSearchTypes());
        if (wordsActivity.dictionaryConfig.getCatalogIndexes().isEmpty()) {
            // Without a catalog, showCatalog's get(0) would throw, so browsing is not offered.
            types.remove(InputType.CONTENTS);
        }
        return types;
    }

    /** Joins the mode button; fragments add their own buttons. */
    public void setupViews() {
        modeButton.setOnClickListener(new SearchModeClickListener(this));
        updateSearchUi();
    }

    /** Lets fragments join the search box to more listeners. */
    public void initInput() {
    }

    /** Shows the mode button as the product allows. */
    public void initModeSwitcher() {
        initSearchType(LaunchApplication.getCurrentProduct());
    }

    /** Brings the mode button and box in line with the search mode and product. */
    public void initSearchType(Product2 product) {
        updateSearchUi();
    }

    /** The mode icon, hint, clear button and search-type button of the current mode. */
    public void updateSearchUi() {
        if (searchMode.iconResId > 0) {
            modeButton.setImageResource(searchMode.iconResId);
        }
        searchInput.setHint(R.string.search_hint);
        updateClearButton(searchInput.getText().toString());
        searchTypeButton.setVisibility(searchTypes != null && !searchTypes.isEmpty() ? View.VISIBLE : View.GONE);
        hintView.setText(searchMode.helpResId > 0 ? searchMode.getHelpText() : null);
    }

    /** One tab per full-text list, shown when the dictionary has several; the saved tab is the current one. */
    public void setupTabs() {
        searchTabView.removeAllViews();
        List<Integer> lists = wordsActivity.dictionaryConfig.getFullSearchTextIndexes();
        String saved = SearchPrefs.getFtsTabFor(wordsActivity);
        Dictionary dictionary = getDictionary();
        for (int i = 0; i < lists.size(); i++) {
            // The list's header name labels the tab and also keys the saved tab.
            String name = dictionary.getWordListInfo(lists.get(i)).getHeaderString(0, 2);
            TabButton tab = new TabButton(wordsActivity);
            tab.setListName(name);
            tab.setText(name);
            // With no saved tab, the first tab is the current one.
            tab.setCurrentTab(saved != null ? saved.equals(name) : i == 0);
            tab.setOnClickListener(new TabClickListener(this));
            searchTabView.addView(tab);
        }
        // The tab row only shows with two or more full-text lists.
        tabScrollView.setVisibility(shouldShowTabs() && lists.size() > 1 ? View.VISIBLE : View.GONE);
    }

    public boolean shouldShowSearchBar() {
        return true;
    }

    public boolean shouldShowTabs() {
        return true;
    }

    /** Whether the list adapter of the plain list is kept while searches show their results. */
    public boolean isCacheEnabled() {
        return true;
    }

    /** Whether the fragment's layout is its own, kept as it is (its search bar is not hidden). */
    public boolean usesCustomLayout() {
        return false;
    }

    /** List rows placed before the entries (none). */
    public int getHeaderCount() {
        return 0;
    }

    /** List rows placed after the entries (none). */
    public int getFooterCount() {
        return 0;
    }

    public ListView2.ItemClickListener createItemClickListener() {
        return new WordListClickListener(this);
    }

    public ListView2.ItemSelectListener createItemSelectListener() {
        return null;
    }

    /** The action bar's background while the search box has no focus. */
    public Drawable getActionBarBackground() {
        return new ColorDrawable(getResources().getColor(R.color.action_bar_background));
    }

    // ---- state ----

    /**
     * Brings back the saved search type and query and searches it. Returns whether a query was
     * saved.
     */
    public boolean restoreState() {
        String query = SearchPrefs.getStore().getUserInput(wordsActivity);
        // The mode's icon, hint and buttons are set even when no query was saved.
        updateSearchUi();
        if (TextUtils.isEmpty(query)) {
            return false;
        }
        setInputText(query);
        // In browsing mode a saved query restores the catalog instead of being searched.
        if (searchMode == InputType.CONTENTS) {
            showCatalog();
        } else {
            search(query, true);
        }
        return true;
    }

    /** Switches the search mode, saves it and searches the box's text in it. */
    public void setSearchMode(InputType mode) {
        // Choosing the same mode again keeps the open levels and the running search.
        if (mode == searchMode) {
            return;
        }
        searchMode = mode;
        SearchPrefs.setSearchTypeFor(wordsActivity, mode);
        SearchPrefs.saveState(wordsActivity);
        if (methodDrawer != null) {
            // This keeps the chooser's mark in step when the mode button, not the chooser, changed
            // the mode.
            methodDrawer.adapter.selected = mode;
        }
        // The pending search is cancelled before the levels are cleared, so its result cannot land
        // in the new mode.
        cancelSearch();
        navigationHistory.clear();
        updateSearchUi();
        if (mode == InputType.CONTENTS) {
            showCatalog();
        } else {
            search(searchInput.getText(), false);
        }
    }

    /** The mode button: fragments say what it switches between. */
    public void toggleSearchType(Product2 product) {
        // Any mode but HEADWORD switches to HEADWORD.
        setSearchMode(searchMode == InputType.HEADWORD ? InputType.FULLTEXT : InputType.HEADWORD);
        initSearchType(product);
    }

    /** Told that the list got a new adapter. */
    public void onListReset() {
        pendingSelection = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment that was paused is shown again; on its first resume its list may still
        // be waiting for the restored search.
        boolean shownAgain = paused;
        paused = false;
        refreshView();
        restoreFocus();
        if (shownAgain) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onPause() {
        onPauseFragment();
        super.onPause();
    }

    @Override
    public void onStop() {
        onStopFragment();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // A listener set by another fragment is left alone.
        if (VoiceInput.listener == this) {
            VoiceInput.listener = null;
        }
        // This drops the pending search and every queued search, so nothing searches into a
        // destroyed view.
        cancelSearch();
        searchHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void onPauseFragment() {
        paused = true;
        hideKeyboard();
        // The trimmed text is saved on pause for restoreState to bring back.
        SearchPrefs.setUserInputFor(wordsActivity, searchInput.getText().toString().trim());
        SearchPrefs.saveState(wordsActivity);
    }

    public void onStopFragment() {
        paused = true;
    }

    /** Told when the fragment is shown again. */
    public void onVisibilityChanged(boolean visible) {
    }

    /** The title of the screen, set again on each resume. */
    public void refreshView() {
        if (wordsActivity.getSupportActionBar() != null) {
            wordsActivity.getSupportActionBar().setTitle(wordsActivity.getDirectionTitle());
        }
    }

    public boolean isAutoFocusEnabled() {
        return true;
    }

    public boolean canShowKeyboard() {
        // showKeyboard checks this again when it runs, since the delayed task may fire after a
        // pause.
        return !paused;
    }

    /** Gives the search box the focus, and the keyboard when the drawer is closed. */
    public void restoreFocus() {
        if (searchInput != null && (wordsActivity.getDrawer() == null || !wordsActivity.getDrawer().isOpen())) {
            searchInput.requestFocus();
            if (isAutoFocusEnabled() && !voiceResultHandled && canShowKeyboard()) {
                // The first showing of the keyboard waits 1000 ms, later ones 500 ms. firstLaunch
                // is static, so this counts across fragment instances.
                contentView.postDelayed(showKeyboardRunnable, firstLaunch ? 1000L : 500L);
                firstLaunch = false;
            }
            // A voice result skips the keyboard for one resume only.
            voiceResultHandled = false;
        }
    }

    public void requestSearchFocus() {
        searchInput.requestFocus();
    }

    public void hideKeyboard() {
        AppUtils.hideKeyboard(searchInput);
    }

    public void showKeyboard() {
        // The box may have lost focus during the delay.
        if (canShowKeyboard() && searchInput.hasFocus()) {
            InputMethodManager manager = (InputMethodManager) wordsActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---- the search box ----

    /** Puts a saved query back into the search box, without searching it. */
    public void restoreQuery(String query) {
        setInputText(query != null ? query : "");
    }

    /** Sets the box's text without searching it, and saves it as the query. */
    public void setInputText(String text) {
        SearchPrefs.setUserInputFor(wordsActivity, text);
        SearchPrefs.saveState(wordsActivity);
        // The watcher is off while the text is set, so restoring or picking a query starts no
        // search. It is added again afterwards.
        searchInput.removeTextChangedListener(searchTextWatcher);
        searchInput.setText(text);
        // The text must not be null here. restoreQuery turns null into "".
        currentQuery = text.trim();
        updateClearButton(text);
        searchInput.addTextChangedListener(searchTextWatcher);
        selectSearchText();
    }

    public void updateClearButton(String text) {
        clearButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Puts the cursor after the text. */
    public void selectSearchText() {
        searchInput.setSelection(searchInput.getText().length());
    }

    /** The box's text changed: the query is passed on. */
    public void lookupWordItem(CharSequence text, boolean update) {
        onQueryChanged(text.toString());
        setQuery(text, update);
    }

    /** Told of each new query before it is searched. */
    public void onQueryChanged(String query) {
    }

    /** A new query; unselected says it came from outside the box. */
    public void setQuery(CharSequence text, boolean unselected) {
        onSearchTextChanged(text.toString());
    }

    public void onSearchTextChanged(String query) {
        updateCounts(query);
        search(query, false);
    }

    /** Told of the query before it is searched, to bring the list's look in line. */
    public void updateCounts(String text) {
    }

    /** Searches the query now. */
    public void runSearch(String query, Dictionary dictionary) {
        cancelSearch();
        search(query, false);
    }

    /**
     * Saves the query and shows it: a plain query of the headword mode moves the dictionary list to
     * the nearest headword, any other query is searched in the current mode. isAutoType says the
     * text was not typed (a restored or picked query).
     */
    public void search(CharSequence constraint, boolean isAutoType) {
        // Any earlier search is cancelled before the new query replaces it.
        cancelSearch();
        String query = constraint.toString().trim();
        currentQuery = query;
        SearchPrefs.setUserInputFor(wordsActivity, query);
        SearchPrefs.saveState(wordsActivity);
        // In browsing mode the query is saved but not searched, and the catalog level stays.
        if (searchMode == InputType.CONTENTS) {
            return;
        }
        // Every other mode leaves the catalog levels.
        navigationHistory.clear();
        if (searchMode == InputType.HEADWORD && !isPatternQuery(query)) {
            // resetWordList runs before showWordList, so the plain list is in place before the
            // list moves to the pending index or the query.
            showWordList(query, resetWordList(), SearchPrefs.takePendingIndex(), isAutoType);
        } else if (TextUtils.isEmpty(query)) {
            resetWordList();
            showResults();
            updateHeader();
        } else {
            searchQuery(searchMode, query);
        }
        updateWordOfDay(this);
    }

    /** Starts the search of a mode; fragments say what runs when it finds nothing. */
    public void searchQuery(InputType mode, String searchText) {
        searchWithCallback(mode, searchText, new EmptyResultTask(this, searchText));
    }

    /** Whether the text is a pattern: it holds '?' or '*'. */
    public boolean isPatternQuery(String text) {
        return text != null && (text.indexOf('?') >= 0 || text.indexOf('*') >= 0);
    }

    /** How long typing must pause before a search of the mode starts, in ms. */
    public long getSearchDelay(InputType mode) {
        // Headword moves happen at once. Other searches wait for 300 ms without typing.
        return mode == InputType.HEADWORD ? 0L : 300L;
    }

    /** The engine searches run on, at the list of the shown direction. */
    public Dictionary getSearchDictionary() {
        Dictionary dictionary = wordsActivity.dictionaryConfig.searchDictionary;
        // Every call moves the search engine's current list to the direction's.
        dictionary.selectWordlist(getDirectionListIndex());
        return dictionary;
    }

    /** The list of the shown direction. */
    public int getDirectionListIndex() {
        return wordsActivity.dictionaryManager.indexes.get(wordsActivity.dictionaryManager.position);
    }

    /** The list a search of a mode searches: the current full-text tab's for full text, else the direction's. */
    public int getSearchListIndex(InputType mode) {
        if (mode == InputType.FULLTEXT) {
            List<Integer> lists = wordsActivity.dictionaryConfig.getFullSearchTextIndexes();
            // The loop is bounded by both counts so a tab without a list, or a list without a tab,
            // cannot go out of range. With no current tab, the direction's list is searched.
            for (int i = 0; i < searchTabView.getChildCount() && i < lists.size(); i++) {
                if (((TabButton) searchTabView.getChildAt(i)).isCurrentTab()) {
                    return lists.get(i);
                }
            }
        }
        return getDirectionListIndex();
    }

    /** The engine search of a mode. */
    public SearchTask.Type getTaskType(InputType mode) {
        switch (mode) {
            case SIMILAR:
            case BY_DICTIONARY_FOR_SEARCH_LIST:
                return SearchTask.Type.HEADWORD_MATCHING;
            case ANAGRAM:
                return SearchTask.Type.ANAGRAM;
            case PICTURE_DICTIONARY_FROM:
            case OXFORD_GRAMMAR:
                return SearchTask.Type.CONTAINS;
            case PICTURE_DICTIONARY_TO:
                return SearchTask.Type.PICTURE_DICTIONARY_TO;
            default:
                return SearchTask.Type.NORMAL;
        }
    }

    /**
     * Searches the text in the mode on the search engine; the result list is shown when it comes.
     * finishedCallback runs instead of the empty view when the search finds nothing.
     */
    public void searchWithCallback(InputType mode, String text, Runnable finishedCallback) {
        cancelSearch();
        // A wildcard query without '?' or '*' gets one: "cat" becomes "cat*".
        String query = mode == InputType.WILDCARD && !isPatternQuery(text) ? text + "*" : text;
        Dictionary dictionary = getSearchDictionary();
        // A new PendingSearch is made for each search. Its first row does not open by itself.
        pendingSearch = new PendingSearch(this, false, finishedCallback);
        ResultTask task = new ResultTask(pendingSearch, dictionary, getSearchListIndex(mode), query,
                getTaskType(mode), mode, false);
        // The task is kept so cancelSearch can cancel it.
        pendingListTask = task;
        // Suggestion searches show no progress, and the empty view stays as it is.
        if (mode != InputType.BY_DICTIONARY_FOR_SEARCH_LIST) {
            progressView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
        }
        // The result reaches the fragment through this task as the search engine's listener.
        dictionary.setListener(task);
    }

    /**
     * Searches the text in the dictionary's current list now: a pattern among its headwords, any
     * other text in its articles. Shows the hits and returns whether there were any.
     */
    public boolean searchInDictionary(String query, Dictionary dictionary) {
        int result;
        synchronized (dictionary.engine) {
            result = dictionary.searchInList(dictionary.getCurrentWordlistIndex(), query, 200, true);
        }
        // A negative result or an empty list shows nothing and returns false.
        if (result < 0 || dictionary.getWordCount() == 0) {
            return false;
        }
        showWordListFor(searchMode, dictionary);
        showWordList();
        return true;
    }

    /** Drops the search still pending, if any. */
    public void cancelSearch() {
        if (pendingListTask != null) {
            pendingListTask.cancel();
            pendingListTask = null;
        }
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
        // The null check is needed because this also runs before the views exist.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    // ---- showing lists ----

    /** The dictionary the lists are read from: the primary engine, at the list the screen shows. */
    public Dictionary getDictionary() {
        return wordsActivity.getDictionary();
    }

    public WordListAdapter getListAdapter() {
        return listView.getWordListAdapter();
    }

    /** The plain list of a dictionary's current list. */
    public WordListAdapter createHeadwordAdapter(Dictionary dictionary) {
        // The adapter keeps the word count of the moment it was made.
        return new WordListAdapter(wordsActivity, dictionary, dictionary.getCurrentWordlistIndex(), dictionary.getWordCount(),
                WordListAdapter.Type.SIMPLE_DICT);
    }

    /** The rows of a dictionary's current list as a search or catalog level left it. */
    public WordListAdapter createSearchAdapter(ActionBarActivity activity, Dictionary dictionary) {
        return new WordListAdapter(activity, dictionary, dictionary.getCurrentWordlistIndex(), dictionary.getWordCount(),
                WordListAdapter.typeOf(dictionary, isPatternMode()));
    }

    /** Spelling suggestions: the result list, led by the "did you mean" rows. */
    public WordListAdapter createSpellingAdapter(Dictionary dictionary, List<SuggestionItem> suggestions) {
        FulltextWordAdapter adapter = new FulltextWordAdapter(wordsActivity, dictionary, dictionary.getCurrentWordlistIndex(),
                dictionary.getWordCount(), WordListAdapter.Type.FTS, suggestions);
        adapter.searchType = SearchType.SpellingSearch;
        return adapter;
    }

    /** Whether the current mode finds headwords by their spelling (wildcard, similar, anagram). */
    public boolean isPatternMode() {
        return searchMode == InputType.WILDCARD || searchMode == InputType.SIMILAR || searchMode == InputType.ANAGRAM
                || (searchMode == InputType.HEADWORD && isPatternQuery(currentQuery));
    }

    /**
     * Shows the direction's whole list unless it is shown already. Returns whether the list was
     * replaced.
     */
    public boolean resetWordList() {
        Dictionary dictionary = wordsActivity.dictionaryManager.getDictionary();
        // The selection is reset even when the plain list is already shown.
        dictionary.resetWordSelection();
        WordListAdapter adapter = getListAdapter();
        // The plain list of this dictionary, list and root path is already shown, so nothing
        // changes.
        if (adapter != null && adapter.type == WordListAdapter.Type.SIMPLE_DICT && adapter.dictionary == dictionary
                && adapter.listIndex == dictionary.getCurrentWordlistIndex() && adapter.path.isEmpty()) {
            return false;
        }
        // The kept adapter is reused only for the same dictionary, list and root path. It brings
        // its entries read so far.
        boolean cached = isCacheEnabled() && plainAdapter != null && plainAdapter.dictionary == dictionary
                && plainAdapter.listIndex == dictionary.getCurrentWordlistIndex() && plainAdapter.path.isEmpty();
        if (!cached) {
            plainAdapter = createHeadwordAdapter(dictionary);
        }
        listView.setAdapter(plainAdapter);
        // Any row waiting to be selected belonged to the old adapter.
        onListReset();
        return true;
    }

    /** Shows the direction's list from its start. */
    public void showDirectionList() {
        navigationHistory.clear();
        resetWordList();
        showResults();
        updateHeader();
    }

    /**
     * The whole list, at the entry nearest the query: the pending index when one is given, or the
     * first entry for an empty query.
     */
    public void showWordList(String query, boolean replaced, Integer pendingIndex, boolean isAutoType) {
        showResults();
        updateHeader();
        // A pending index wins over the query.
        if (pendingIndex != null) {
            selectItem(pendingIndex, true, false, false);
        } else {
            selectWordForQuery(query, getDictionary());
        }
    }

    /** Moves the list to the headword nearest the query; an empty query goes to the top. */
    public void selectWordForQuery(String query, Dictionary dictionary) {
        if (TextUtils.isEmpty(query)) {
            // An empty query clears the mark and goes to the top.
            listView.markItem(-1, false);
            listView.setSelection(0);
            return;
        }
        int index;
        synchronized (dictionary.engine) {
            index = AppSettings.getInstance().findWordIndex(dictionary, query);
        }
        // An index that is negative or beyond the rows leaves the list where it is.
        if (index >= 0 && index < listView.getCount()) {
            listView.markItem(index, true);
            listView.setSelection(index);
        }
    }

    /** A search found a result list: it is shown with the adapter of its mode. */
    public void showWordListFor(InputType mode, Dictionary dictionary) {
        // The suggestions showSuggestions looked for (a search with no callback) get the "did you
        // mean" list here; a fragment's own searches go to its onDictionarySearch.
        if (mode == InputType.BY_DICTIONARY_FOR_SEARCH_LIST && pendingSearch != null && pendingSearch.finishedCallback == null) {
            showSuggestionList(dictionary);
        } else {
            onDictionarySearch(mode, dictionary);
        }
        onListReset();
    }

    /** Sets the adapter of a result list; spelling suggestions get their "did you mean" row. */
    public void onDictionarySearch(InputType mode, Dictionary dictionary) {
        if (mode == InputType.BY_DICTIONARY_FOR_SEARCH_LIST) {
            showSuggestionList(dictionary);
        } else {
            listView.setAdapter(createSearchAdapter(wordsActivity, dictionary));
        }
    }

    /** The headwords spelled like the query, led by the "did you mean" row. */
    public void showSuggestionList(Dictionary dictionary) {
        List<SuggestionItem> didYouMean = new ArrayList<SuggestionItem>(1);
        // The row's index is one past the word count, beyond every entry: 40 hits give 41.
        didYouMean.add(new SuggestionItem(getString(R.string.search_did_mean), dictionary.getWordCount() + 1,
                dictionary.getCurrentWordlistIndex(), currentQuery, Collections.<String>emptySet()));
        listView.setAdapter(createSpellingAdapter(dictionary, didYouMean));
    }

    /** Shows the list just set (a found result list, or suggestions under the empty view). */
    public void showWordList() {
        WordListAdapter adapter = getListAdapter();
        // Suggestions keep the empty view's message shown with them.
        boolean suggestions = adapter != null && adapter.searchType == SearchType.SpellingSearch;
        showSearchResults(currentQuery);
        if (suggestions) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /** The list from its first row; autoOpen opens that row's article where there is a pane. */
    public void showFirstWordList(boolean autoOpen) {
        // An empty list falls back to the direction's whole list.
        if (listView.getCount() == 0) {
            showDirectionList();
            return;
        }
        listView.setSelection(0);
        if (autoOpen) {
            selectItem(0, false, false, true);
        }
    }

    /** Shows a search's outcome: the list when it has rows, else the empty view. */
    public void showSearchResults(String searchText) {
        showResults();
        updateHeader();
    }

    /** Whether a search of the text has rows to show in the dictionary's current list. */
    public boolean hasResults(String searchText, Dictionary dictionary) {
        // An empty text never has results.
        return !TextUtils.isEmpty(searchText) && dictionary.getWordCount() > 0;
    }

    /** Only the list is shown. */
    public void showResults() {
        listView.view.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
    }

    /** The header names the list a search found, and is hidden over the plain list and the "did you mean" rows. */
    public void updateHeader() {
        WordListAdapter adapter = getListAdapter();
        // The header is hidden over the plain list and over spelling suggestions.
        boolean result = adapter != null && adapter.type != WordListAdapter.Type.SIMPLE_DICT
                && adapter.searchType != SearchType.SpellingSearch;
        headerView.setVisibility(result ? View.VISIBLE : View.GONE);
        if (result) {
            // The count is passed twice: once to pick the plural form, once to fill the text.
            headerText.setText(getResources().getQuantityString(R.plurals.search_hits, adapter.getCount(), adapter.getCount()));
        }
    }

    /** Forgets the current row. */
    public void resetListState() {
        listView.markItem(-1, false);
        pendingSelection = null;
    }

    /**
     * The search found nothing: the empty view says so, the list is emptied, and the headwords
     * spelled like the query are looked for to offer them as "did you mean".
     */
    public void showEmptyState(String query) {
        // The list is emptied first, so the empty view stands alone until suggestions come.
        listView.setAdapter(null);
        progressView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
        ((TextView) emptyView.findViewById(R.id.empty)).setText(
                AppSettings.getInstance().getEmptyMessage(wordsActivity, searchMode, query));
        emptyView.findViewById(R.id.buyc).setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // The suggestion search starts last. searchWithCallback cancels nothing visible here,
        // since no progress shows for it.
        showSuggestions(query);
    }

    /** Looks for the headwords spelled like the query; they are listed under the empty view when found. */
    public void showSuggestions(String query) {
        // Pattern queries and empty queries get no suggestions.
        if (!TextUtils.isEmpty(query) && !isPatternQuery(query)) {
            searchWithCallback(InputType.BY_DICTIONARY_FOR_SEARCH_LIST, query, null);
        }
    }

    /** Shows the dictionary's current list (or catalog level) as it is. */
    public void showDictionary(Dictionary dictionary) {
        listView.setAdapter(createSearchAdapter(wordsActivity, dictionary));
        onListReset();
        showResults();
        updateHeader();
    }

    /** The list of another direction was chosen: the list and search follow it. */
    public void onDictionaryChanged(Dictionary dictionary) {
        cancelSearch();
        navigationHistory.clear();
        setupTabs();
        search(searchInput.getText(), true);
    }

    // ---- catalogs ----

    /** Shows the first catalog list at its root. */
    public void showCatalog() {
        Dictionary dictionary = getDictionary();
        // This needs at least one catalog list, or get(0) throws.
        int catalog = wordsActivity.dictionaryConfig.getCatalogIndexes().get(0);
        dictionary.selectWordlist(catalog);
        dictionary.resetWordSelection();
        // the path starts at the catalog's name
        navigationHistory.holder.rootLabel = dictionary.getWordListInfo(catalog).getHeaderString(0, 2);
        showDictionary(dictionary);
    }

    /** Opens the level of a catalog entry: its entries are shown and the level goes on the path. */
    public void openLevel(WordItem item, int position) {
        WordListAdapter adapter = getListAdapter();
        Dictionary dictionary = adapter.dictionary;
        // The level is pushed with the list's scroll state before the engine moves, so closing it
        // can bring both back.
        navigationHistory.push(item, listView.saveState());
        synchronized (dictionary.engine) {
            // The engine is put back at this adapter's list and path before setCatalog, because a
            // search may have moved it meanwhile.
            dictionary.selectWordlist(adapter.listIndex);
            dictionary.resetWordSelection();
            dictionary.restorePath(adapter.path);
            dictionary.setCatalog(position);
            // The path is read under the same lock, right after the level opens.
            navigationHistory.path = dictionary.getCurrentPath();
        }
        // The new adapter takes the engine's current path, which is the opened level.
        showDictionary(dictionary);
        refreshList();
    }

    /** Goes up one level. */
    public void closeCatalogLevel() {
        WordListAdapter adapter = getListAdapter();
        // The saved list state is peeked before the pop, which returns the path of the level to
        // show again.
        Parcelable state = navigationHistory.peek().second;
        LinkedList<Integer> path = navigationHistory.pop();
        Dictionary dictionary = adapter.dictionary;
        synchronized (dictionary.engine) {
            dictionary.selectWordlist(adapter.listIndex);
            dictionary.resetWordSelection();
            dictionary.restorePath(path);
        }
        showDictionary(dictionary);
        // The scroll state is restored after the new adapter is set, so it applies to that
        // adapter.
        listView.restoreState(state);
    }

    /** Goes back until depth levels stay open. */
    public void closeCatalogLevels(int depth) {
        // Each pass closes one level. A depth of 0 goes back to the root.
        while (navigationHistory.entries.size() > depth) {
            closeCatalogLevel();
        }
    }

    /** A catalog entry was tapped: its level opens (its index is its row in the shown level). */
    public void onCatalogItemClick(WordItem item) {
        openLevel(item, item.getIndex());
    }

    /** The path bar shows the levels opened. */
    public void refreshList() {
        navigationHistory.refresh();
        resetListState();
    }

    /** A stack of levels for a catalog path of a dictionary, opened from the root. */
    public SearchAdapters buildStore(Dictionary dictionary, List<Integer> path) {
        SearchAdapters store = new SearchAdapters(listView, null);
        // The walk starts from the root. At each index the entry is read before its level opens,
        // so the crumb names the entry.
        dictionary.resetWordSelection();
        for (int index : path) {
            store.push(dictionary.getItem(null, index, false, false), null);
            dictionary.setCatalog(index);
            store.path = dictionary.getCurrentPath();
        }
        return store;
    }

    /** Shows the level of a stack; its levels become the path. */
    public void showStore(SearchAdapters store) {
        // The levels are replaced, not added to.
        navigationHistory.entries.clear();
        navigationHistory.entries.addAll(store.entries);
        navigationHistory.path = store.path;
        showDictionary(getDictionary());
        refreshList();
    }

    /** Shows the level a word is in, with the word selected. */
    public void showCollocations(WordItem item) {
        Dictionary dictionary = getDictionary();
        navigationHistory.clear();
        // The word's own list is selected before its path is rebuilt in it.
        dictionary.selectWordlist(item.getRealListIndex());
        showStore(buildStore(dictionary, item.getPath()));
        // The word's index is its row in the level just shown.
        selectItem(item.getIndex(), true, false, false);
    }

    // ---- rows and articles ----

    /**
     * Marks a row as the current one and returns its entry; scroll brings it into view, autoOpen
     * opens its article where the screen has a pane.
     */
    public WordItem selectItem(int position, boolean scroll, boolean fromClick, boolean autoOpen) {
        WordItem item = listView.getItem(position);
        // A row without an entry is not marked.
        if (item == null) {
            return null;
        }
        listView.markItem(position, true);
        if (scroll) {
            listView.setSelection(position);
        }
        prepareItem(item);
        if (autoOpen) {
            showItemIfNeeded(item, fromClick);
        }
        return item;
    }

    /** As selectItem; the callback sees the item before its article opens. */
    public WordItem selectItemWithCallback(int position, boolean scroll, boolean fromClick, boolean autoOpen, ItemCallback callback) {
        // autoOpen is false here so the callback sees the item before its article opens.
        WordItem item = selectItem(position, scroll, fromClick, false);
        if (item != null && callback != null) {
            callback.onItem(item);
        }
        if (item != null && autoOpen) {
            showItemIfNeeded(item, fromClick);
        }
        return item;
    }

    /** Shows an item that was found (not tapped) and selects it. */
    public void showResultItem(WordItem item, boolean scroll, int index, boolean fromClick) {
        selectItem(index, scroll, fromClick, false);
        if (item != null) {
            openArticle(item, fromClick);
        }
    }

    /** Lets fragments set how an item's article is shown. */
    public WordItem prepareItem(WordItem item) {
        return item;
    }

    /** Opens a selected item's article where the screen has a pane for it. */
    public void showItemIfNeeded(WordItem item, boolean fromItemClick) {
        if (wordsActivity.translationFragment != null && item != null) {
            openArticle(item, fromItemClick);
        }
    }

    /** Opens an item: a catalog entry's level, or its article. */
    public void openArticle(WordItem item, boolean fromClick) {
        if (fromClick) {
            hideKeyboard();
        }
        // A reference opens as an article even when it has entries inside it.
        if (item.hasHierarchy() && !item.isReference()) {
            onCatalogItemClick(item);
            return;
        }
        showTranslation(prepareItem(item));
    }

    /** The article of an item: in the pane, or in the translation screen. */
    public void showTranslation(WordItem item) {
        if (wordsActivity.translationFragment != null) {
            wordsActivity.translationFragment.showItem(Utils.createItemArguments(item.copy()));
        } else {
            Utils.openTranslation(wordsActivity, item.copy());
        }
    }

    /** Opens an entry a reference or link leads to. */
    public void openWordItem(WordItem item, boolean clear) {
        if (item != null) {
            if (clear) {
                // clear drops the label the item carries.
                item.setLabel(null);
            }
            openArticle(item, false);
        }
    }

    /** Opens the entry at an index of a dictionary's current level; the text is highlighted in it. */
    public void openWord(Dictionary dictionary, int index, String text) {
        WordItem item = dictionary.getItem(null, index, false, false);
        if (item != null) {
            item.setLabel(text);
            openArticle(item, false);
        }
    }

    /** Opens a word in the pane; false when there is none or it declined the word. */
    public boolean translateWord(WordItem word, String originalWord) {
        return wordsActivity.translationFragment != null && wordsActivity.translationFragment.translate(word, originalWord);
    }

    /** A row was selected (by keys, not tapped); byNext says it was the next one. */
    public void onItemSelected(WordItem item, boolean byNext) {
        if (wordsActivity.translationFragment != null && item != null && !item.hasHierarchy()) {
            openArticle(item, false);
        }
    }

    /** A word picked with its text; true when the fragment handled it. */
    public boolean onItemSelected(WordItem item, String query) {
        return false;
    }

    /** A tapped row: a catalog entry opens its level, any other its article. */
    public void openListItem(int position) {
        // Header rows come before the entries, so they are taken off the position.
        WordItem item = listView.getItem(position - getHeaderCount());
        if (item == null) {
            return;
        }
        if (item.hasHierarchy() && !item.isReference()) {
            onCatalogItemClick(item);
        } else {
            listView.markItem(position - getHeaderCount(), true);
            openArticle(item, true);
        }
    }

    /**
     * The search key of the keyboard: the entry of the text opens; when several entries are
     * spelled so, a list of them is offered.
     */
    public void searchFromText(String query) {
        if (TextUtils.isEmpty(query)) {
            hideKeyboard();
            return;
        }
        WordListAdapter adapter = getListAdapter();
        // On a result list or a catalog level, the search key opens the first row.
        if (adapter == null || adapter.type != WordListAdapter.Type.SIMPLE_DICT) {
            if (listView.getCount() > 0) {
                openListItem(getHeaderCount());
            }
            return;
        }
        Dictionary dictionary = getDictionary();
        int[] indices;
        ArrayList<WordItem> items = new ArrayList<WordItem>();
        synchronized (dictionary.engine) {
            indices = dictionary.findAllIndices(query);
            // A null array means no entries.
            for (int i = 0; indices != null && i < indices.length; i++) {
                items.add(dictionary.getItem(null, indices[i], false, false));
            }
        }
        // Several entries offer a choice, one opens at once, and none opens the checked row if
        // there is one.
        if (items.size() > 1) {
            showWordChoice(items, dictionary.getCurrentWordlistIndex());
        } else if (items.size() == 1) {
            openArticle(items.get(0), true);
        } else if (listView.getCheckedPosition() >= 0) {
            openListItem(listView.getCheckedPosition() + getHeaderCount());
        }
    }

    /** Offers entries to choose from; the chosen one opens. */
    public void showWordChoice(ArrayList<WordItem> items, int listIndex) {
        StringListDialog.StringListArgs args = new StringListDialog.StringListArgs();
        args.items = items.toArray(new WordItem[0]);
        StringListDialog dialog = new StringListDialog();
        dialog.show(wordsActivity, args, wordReceiver = new WordBroadcastReceiver(this));
        // The dialog's arguments carry the list the entries come from.
        dialog.getArguments().putInt("item_list_index", listIndex);
    }

    /** Follows a link: a path opens its catalog level, any other link opens its entry. */
    public void openLink(ArticleLink link) {
        Dictionary dictionary = getDictionary();
        if (link.type == LinkType.PATH) {
            // The path is read before the list is selected.
            LinkedList<Integer> path = dictionary.getPaths(link.listIndex, link.wordIndex);
            dictionary.selectWordlist(link.listIndex);
            showStore(buildStore(dictionary, path));
        } else {
            WordItem item = dictionary.getItemAt(link.listIndex, link.wordIndex);
            if (item != null) {
                item.setLabel(link.label);
                openArticle(item, false);
            }
        }
    }

    /** Back: an open level closes; true when it was handled. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the chooser, then one level. Otherwise it is not handled.
            if (methodDrawer.isOpen()) {
                methodDrawer.close();
                return true;
            }
            if (navigationHistory.isActive()) {
                closeCatalogLevel();
                return true;
            }
        }
        return false;
    }

    /** The catalog path of a link's entry: the path it carries, else the entry's path in its list. */
    public LinkedList<Integer> getLinkPath(Dictionary dictionary, ArticleLink link) {
        if (!TextUtils.isEmpty(link.path)) {
            LinkedList<Integer> path = new LinkedList<Integer>();
            // A path "3/0/12" gives [3, 0, 12]. Spaces are trimmed, and a part that is not a
            // number throws NumberFormatException.
            for (String index : link.path.split("/")) {
                path.add(Integer.valueOf(index.trim()));
            }
            return path;
        }
        return dictionary.getPaths(link.listIndex, link.wordIndex);
    }

    /** The lists of the search modes: the shown direction's, then the first catalog (contents). */
    public List<Integer> getModeListIds() {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(getDirectionListIndex());
        ids.addAll(wordsActivity.dictionaryConfig.getCatalogIndexes());
        return ids;
    }

    /** How an item's article is shown; made for items that have none yet. */
    public static TranslateArgs argsOf(WordItem item) {
        if (item.getTranslateArgs() == null) {
            // The new args are stored on the item, so later calls return the same object.
            item.setTranslateArgs(new TranslateArgs());
        }
        return item.getTranslateArgs();
    }

    /** The words allowed to show in bold in a row; null for none. */
    public HashSet<String> getAllowedFields(WordItem item) {
        return null;
    }

    // ---- inputs besides typing ----

    /** Shows a button for each input that can be used now (the recogniser's languages may have changed). */
    public void refreshSearchLayout() {
        if (inputBar == null) {
            return;
        }
        inputBar.removeAllViews();
        for (InputAction action : inputActions) {
            // Disabled inputs get no button but stay in the list, so getInputAction still finds
            // them.
            if (action.isEnabled()) {
                ImageButton button = new ImageButton(inputBar.getContext());
                button.setImageResource(action.getType().iconResId);
                button.setContentDescription(getString(action.getType().titleResId));
                // The tag holds the input's type.
                button.setTag(action.getType());
                button.setOnClickListener(new InputClickListener(action));
                inputBar.addView(button);
            }
        }
    }

    /** The input of a type, enabled or not; null when the profile offers none. */
    public InputAction getInputAction(InputType type) {
        for (InputAction action : inputActions) {
            if (action.getType() == type) {
                return action;
            }
        }
        return null;
    }

    /** Shows the handwriting pad under the search bar. */
    public void showPenReaderView() {
        // The pad is shared through a weak reference and made again once it has been collected.
        PenReaderView view = PenReaderInput.cachedRef != null ? PenReaderInput.cachedRef.get() : null;
        if (view == null) {
            view = new PenReaderView(requireContext());
            PenReaderInput.cachedRef = new WeakReference<PenReaderView>(view);
        }
        // A pad that already has a parent stays where it is.
        if (view.getParent() == null && contentView instanceof ViewGroup) {
            ((ViewGroup) contentView).addView(view, 1);
        }
    }

    // ---- the search-type chooser ----

    /** The panel listing the search types; a row's info icon shows the type's help. */
    public static class MethodDrawer implements ExpandableListView.OnChildClickListener {
        public final DictionaryWordsFragment owner;
        public final View panel;
        public final ExpandableListView listView;
        public final MethodDrawerAdapter adapter;

        public MethodDrawer(DictionaryWordsFragment owner, View panel, ExpandableListView listView) {
            this.owner = owner;
            this.panel = panel;
            this.listView = listView;
            this.adapter = new MethodDrawerAdapter(this);
            listView.setAdapter(new ExpandableTramAdapter(owner, adapter));
            // The single group is expanded, so the types show at once.
            listView.expandGroup(0);
            listView.setOnChildClickListener(this);
        }

        public boolean isOpen() {
            return panel.getVisibility() == View.VISIBLE;
        }

        public void open() {
            // Opening marks the current mode.
            adapter.selected = owner.searchMode;
            ((ExpandableTramAdapter) listView.getExpandableListAdapter()).notifyDataSetChanged();
            listView.expandGroup(0);
            panel.setVisibility(View.VISIBLE);
        }

        public void close() {
            panel.setVisibility(View.GONE);
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The chooser closes before the mode switch starts its search.
            close();
            owner.setSearchMode(adapter.getItem(childPosition));
            return true;
        }

        /** The rows of the search types; as a click listener it shows a type's help. */
        public static class MethodDrawerAdapter implements View.OnClickListener {
            public final MethodDrawer drawer;
            public final LayoutInflater inflater;
            public final Context context;
            public final Resources resources;
            public InputType selected;

            public MethodDrawerAdapter(MethodDrawer drawer) {
                this.drawer = drawer;
                this.context = drawer.owner.wordsActivity;
                this.inflater = LayoutInflater.from(context);
                this.resources = context.getResources();
            }

            public InputType getItem(int position) {
                // Callers must not ask for a row when searchTypes is null. getCount gives 0 then.
                return drawer.owner.searchTypes.get(position);
            }

            public int getCount() {
                return drawer.owner.searchTypes == null ? 0 : drawer.owner.searchTypes.size();
            }

            @Override
            public void onClick(View v) {
                // The clicked view's tag must hold its InputType.
                new MethodPopup(drawer, (InputType) v.getTag()).show(v);
            }
        }
    }

    /** The help of a search type, shown over its row; a tap on it chooses the type. */
    public static class MethodPopup {
        public interface MethodSelectionListener {
            void onSelected();

            void onPopupShown(MethodInfoPopup popup);
        }

        public static class MethodInfoPopup implements View.OnClickListener {
            public final PopupWindow window;
            public final MethodSelectionListener listener;

            public MethodInfoPopup(Context context, InputType type, MethodSelectionListener listener) {
                this.listener = listener;
                TextView text = new TextView(context);
                text.setText(type.getHelpText());
                // The padding is in pixels.
                text.setPadding(24, 24, 24, 24);
                text.setBackgroundColor(0xFFFFFFFF);
                text.setOnClickListener(this);
                window = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            }

            @Override
            public void onClick(View v) {
                listener.onSelected();
            }
        }

        public final MethodDrawer parent;
        public final InputType type;
        public MethodInfoPopup popup;

        public MethodPopup(MethodDrawer parent, InputType type) {
            this.parent = parent;
            this.type = type;
        }

        public void show(View anchor) {
            MethodSelectionListener listener = new ViewCallbackAdapter(this);
            MethodInfoPopup info = new MethodInfoPopup(anchor.getContext(), type, listener);
            // The listener is handed the popup before it shows.
            listener.onPopupShown(info);
            info.window.showAsDropDown(anchor);
        }

        /** Closes the help and makes its type the search mode. */
        public void choose() {
            // Without a popup the type is still chosen.
            if (popup != null) {
                popup.window.dismiss();
            }
            parent.owner.setSearchMode(type);
        }
    }

    // ---- small listeners ----

    /** The mode button switches the search mode, as the fragment says. */
    public static class SearchModeClickListener implements View.OnClickListener {
        public final DictionaryWordsFragment fragment;

        public SearchModeClickListener(DictionaryWordsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.toggleSearchType(LaunchApplication.getCurrentProduct());
        }
    }

    /** Runs an input when its button is pressed. */
    public static class InputClickListener implements View.OnClickListener {
        public final InputAction action;

        public InputClickListener(InputAction action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            action.perform(null);
        }
    }

    /** The search-type button opens or closes the chooser. */
    public static class SearchTypeClickListener implements View.OnClickListener {
        public final DictionaryWordsFragment fragment;

        public SearchTypeClickListener(DictionaryWordsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if (fragment.methodDrawer.isOpen()) {
                fragment.methodDrawer.close();
            } else {
                fragment.methodDrawer.open();
            }
        }
    }

    /** The clear button empties the box. */
    public static class ClearClickListener implements View.OnClickListener {
        public final DictionaryWordsFragment fragment;

        public ClearClickListener(DictionaryWordsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Unlike setInputText, the watcher stays attached, so it sees the cleared text.
            fragment.searchInput.setText("");
            fragment.requestSearchFocus();
        }
    }

    /** The keyboard's search key opens the entry of the text. */
    public static class SearchActionListener implements TextView.OnEditorActionListener {
        public final DictionaryWordsFragment fragment;

        public SearchActionListener(DictionaryWordsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Enter only counts when a key event comes with the action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                fragment.searchFromText(v.getText().toString().trim());
                return true;
            }
            return false;
        }
    }

    /** Whether typed text was a test-mode command, which it consumes; this edition has none. */
    public static boolean handleTestMode(DictionaryWordsFragment fragment, String term) {
        return false;
    }

    /** A row tap opens it. */
    public static class WordListClickListener implements ListView2.ItemClickListener {
        public final DictionaryWordsFragment fragment;

        public WordListClickListener(DictionaryWordsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(ListView2 list, View view, int position, long id) {
            fragment.openListItem(position);
        }
    }

    /** A chosen crumb of the path bar: the levels above it close. */
    public static class LevelChooser implements SearchAdapters.Holder.Listener {
        public final DictionaryWordsFragment fragment;

        public LevelChooser(DictionaryWordsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLevelChosen(int depth) {
            fragment.closeCatalogLevels(depth);
        }
    }

    /** Shows the keyboard once the screen has settled. */
    public static class ShowKeyboardTask implements Runnable {
        public final DictionaryWordsFragment fragment;

        public ShowKeyboardTask(DictionaryWordsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.showKeyboard();
        }
    }
}
