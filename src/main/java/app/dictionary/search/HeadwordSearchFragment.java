/*
 * Adapts the shared word-list fragment to headword browsing with two modes: HEADWORD and CONTENTS.
 * These map to the first and second ids returned by getModeListIds. In HEADWORD mode this class
 * runs the search itself; every other mode defers to the base class. Empty plain input shows the
 * dictionary list, a pattern runs a WILDCARD search and other text runs an OXFORD_GRAMMAR search.
 * Links and catalog clicks first switch to the mode that owns the target's word list. They then
 * rebuild the catalog path into navigation history or open the article. When a search finds
 * nothing, the empty view is shown with a message, suggestions and an optional buy button.
 */
package app.dictionary.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.purchase.DialogUtils;
import app.purchase.LicenseState;
import app.catalog.Product2;
import app.dictionary.handlers.DictionaryWordsFragment;
import app.dictionary.handlers.SearchAdapters;
import app.navigation.DrawerBase;
import app.dictionary.core.SearchPrefs;
import app.dictionary.core.TranslateArgs;
import app.dictionary.core.WordSearchController;
import app.dictionary.core.list.ListView2;
import app.dictionary.core.list.WordListAdapter;
import app.input.InputType;
import app.tasks.ArticleLink;
import app.tasks.LinkType;
import app.dictionary.ui.AppSettings;

import com.oup.elt.collocations.R;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

public class HeadwordSearchFragment extends DictionaryWordsFragment {
    /**
     * Looked up by name in createContentView. updateSearchUi shows it in place of the input in its
     * alternate branch, so it must be set before that branch runs.
     */
    public View modeTitle;

    /**
     * The three static accessors give HeadwordTouchListener the list view, the search input and a
     * search call with isAutoType set to false.
     */
    public static ListView2 getWordList(HeadwordSearchFragment fragment) {
        return fragment.listView;
    }

    public static void searchFor(HeadwordSearchFragment fragment, CharSequence text) {
        fragment.search(text, false);
    }

    public static EditText getSearchInput(HeadwordSearchFragment fragment) {
        return fragment.searchInput;
    }

    @Override
    public boolean restoreState() {
        // After a saved CONTENTS state is restored, the first entry with a hierarchy is selected
        // again.
        boolean exists = super.restoreState();
        if (exists && searchMode == InputType.CONTENTS) {
            openFirstMatch(getDictionary());
        }
        return exists;
    }

    @Override
    public void initInput() {
        if (DialogUtils.tabletMode) {
            searchInput.setOnTouchListener(new HeadwordTouchListener(this));
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, container, savedInstanceState);
        // The id is resolved by resource name at run time instead of through a generated constant.
        modeTitle = view.findViewById(getResources().getIdentifier("mode_title", "id", getActivity().getPackageName()));
        return view;
    }

    @Override
    public void openLink(ArticleLink link) {
        // Switching the mode first can move the dictionary manager to the link's list and rerun
        // the current search.
        updateModeFor(link.listIndex);
        // Word lists marked to hide info open the target article directly and skip rebuilding the
        // catalog view.
        if (wordsActivity.dictionaryConfig.getArticlesHideInfoIndexes().contains(link.listIndex)) {
            hideKeyboard();
            if (link.type == LinkType.ARTICLE) {
                Dictionary dic = getDictionary().selectWordlist(link.listIndex).setCatalog(-1);
                LinkedList<Integer> path = getLinkPath(dic, link);
                // Only a word inside the restored level that has no hierarchy is opened. An item
                // already carried by the link is used before a new one is fetched.
                if (dic.restorePath(path.subList(0, path.size() - 1)) && path.getLast() < dic.getWordCount()
                        && !dic.hasHierarchy(path.getLast())) {
                    WordItem wordItem = link.item != null ? link.item : dic.getItem(null, path.getLast(), false, true);
                    if (!TextUtils.isEmpty(link.text)) {
                        wordItem.setHighlight(link.text);
                    }
                    // Without a translation pane the article opens on its own; otherwise it is
                    // shown in the pane.
                    if (wordsActivity.translationFragment == null) {
                        openArticle(wordItem, false);
                    } else {
                        wordsActivity.translationFragment.showItem(Utils.createItemArguments(wordItem));
                    }
                }
            } else {
                // Non-article links into catalog lists of a phrasebook product go to the drawer as
                // an OPEN_PATH command, and this activity then finishes.
                if (WordSearchController.ProductType.current() == WordSearchController.ProductType.PHRASEBOOK
                        && wordsActivity.dictionaryConfig.getCatalogIndexes().contains(link.listIndex)) {
                    DrawerBase.Command.open(DrawerBase.Command.OPEN_PATH, link);
                    wordsActivity.finish();
                }
            }
        } else {
            Dictionary dic = getDictionary().selectWordlist(link.listIndex).setCatalog(-1);
            LinkedList<Integer> path = getLinkPath(dic, link);
            // A PATH link must restore its whole path. Other links restore all indexes but the
            // last, which must be a valid word in the restored level.
            if (link.type == LinkType.PATH ? dic.restorePath(path)
                    : dic.restorePath(path.subList(0, path.size() - 1)) && path.getLast() < dic.getWordCount()) {
                if (link.type == LinkType.PATH) {
                    dic.resetWordSelection();
                    // Each index pushes its item, descends into it and stores the resulting path,
                    // giving one history entry per level.
                    navigationHistory.clear();
                    for (int i : path) {
                        navigationHistory.push(dic.getItem(null, i, false, false), null);
                        dic.setCatalog(i);
                        navigationHistory.path = dic.getCurrentPath();
                    }
                    showDictionary(dic);
                    refreshList();
                } else if (link.type != LinkType.ARTICLE && link.type != LinkType.SCROLL) {
                    showDictionary(dic);
                } else {
                    // The last index is the target word; what remains leads to it.
                    int lastInPath = path.removeLast();
                    if (path.isEmpty()) {
                        // A top-level target is opened directly, then the dictionary returns to
                        // the path the history last recorded.
                        openWord(dic, lastInPath, link.text);
                        dic.restorePath(navigationHistory.path);
                    } else {
                        // buildStore makes a history for the remaining path. Its first item is
                        // styled as a result only in FULLTEXT, WILDCARD or ANAGRAM mode, or when
                        // wildcard highlighting is on and the trimmed input is a pattern.
                        SearchAdapters store = buildStore(dic, path);
                        WordItem wordItem = store.entries.getFirst().first;
                        boolean grammar = AppSettings.getInstance().highlightWildcards()
                                && isPatternQuery(searchInput.getText().toString().trim());
                        if (EnumSet.of(InputType.FULLTEXT, InputType.WILDCARD, InputType.ANAGRAM).contains(searchMode)
                                || grammar) {
                            prepareItem(wordItem);
                            wordItem.setStyle(wordsActivity.dictionaryConfig.wordStyle.get());
                        }
                        showStore(store);
                        // The target is opened only for ARTICLE links to a word without a
                        // hierarchy; the callback is attached only when the link has text.
                        boolean openFirst = link.type == LinkType.ARTICLE && !dic.hasHierarchy(lastInPath);
                        selectItemWithCallback(lastInPath, true, openFirst, openFirst,
                                !TextUtils.isEmpty(link.text) ? new ArticleCallback(this, link) : null);
                    }
                }
            }
        }
    }

    @Override
    public void search(CharSequence constraint, boolean isAutoType) {
        if (searchMode == InputType.HEADWORD) {
            // Any running search is cancelled before the new query is recorded and saved.
            cancelSearch();
            String matchText = constraint.toString().trim();
            currentQuery = matchText;
            SearchPrefs.setUserInputFor(wordsActivity, matchText);
            SearchPrefs.saveState(wordsActivity);
            // Custom lists flagged as pending are cleared once, before the next headword search
            // runs.
            if (customListsPending) {
                getDictionary().clearCustomLists();
                customListsPending = false;
            }
            boolean grammar = isPatternQuery(matchText);
            // Non-pattern queries show the list at once and hide the empty, progress and hint
            // views. Pattern queries leave those views as they are.
            if (!grammar) {
                listView.view.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                hintView.setVisibility(View.GONE);
            }
            // Empty non-pattern input shows the plain list, passing resetWordList's result and any
            // pending index. Other input runs a WILDCARD search if it is a pattern and an
            // OXFORD_GRAMMAR search if not.
            if (!grammar && TextUtils.isEmpty(matchText)) {
                showWordList(matchText, resetWordList(), SearchPrefs.takePendingIndex(), isAutoType);
            } else {
                InputType type = grammar ? InputType.WILDCARD : InputType.OXFORD_GRAMMAR;
                searchWithCallback(type, matchText, null);
            }
        } else {
            super.search(constraint, isAutoType);
        }
    }

    @Override
    public WordItem prepareItem(WordItem item) {
        // The current input text, not the item, decides how the item is prepared.
        String pattern = searchInput.getText().toString().trim();
        boolean wildcard = searchMode == InputType.HEADWORD && isPatternQuery(pattern);
        boolean fromDico = searchMode == InputType.HEADWORD && !TextUtils.isEmpty(pattern);
        // In HEADWORD mode with non-empty input, items are prepared here; every other case falls
        // back to the base preparation.
        if (wildcard || fromDico) {
            TranslateArgs args;
            // While history is active, items stay collapsed with an UNDEFINED search type.
            // Otherwise items with children are expanded, and pattern input marks the item as a
            // WILDCARD search.
            if (navigationHistory.isActive()) {
                item.setExpanded(false);
                args = argsOf(item);
                args.mSearchType = TranslateArgs.SearchType.UNDEFINED;
            } else {
                item.setExpanded(item.hasHierarchy());
                args = argsOf(item);
                args.mSearchType = wildcard ? TranslateArgs.SearchType.WILDCARD : TranslateArgs.SearchType.UNDEFINED;
            }
            // Running heads and swiping are both set from the single running-heads setting.
            argsOf(item).mShowRunningHeads = argsOf(item).mSwipeAllow = AppSettings.getInstance().isRunningHeadsEnabled();
            return item;
        } else {
            super.prepareItem(item);
            return item;
        }
    }

    @Override
    public void setSearchMode(InputType type) {
        // Taken before the seek and reselection below; openFirstMatch later uses this reference.
        Dictionary dic = getDictionary();
        // CONTENTS maps to the second mode-list id and every other type to the first. The seek
        // happens even when the mode does not change.
        int index = type == InputType.CONTENTS ? 1 : 0;
        int dictionaryId = getModeListIds().get(index);
        wordsActivity.dictionaryManager.seekToIndex(dictionaryId);
        // The remaining work runs only on a real change. The mode is saved, the UI updated and the
        // current dictionary reselected. For HEADWORD and CONTENTS the list is rebuilt from a
        // fresh adapter, then the input text is searched again.
        if (searchMode == null || type != searchMode) {
            searchMode = type;
            SearchPrefs.setSearchTypeFor(wordsActivity, searchMode);
            updateSearchUi();
            wordsActivity.dictionaryManager.selectCurrent();
            if (Arrays.asList(InputType.HEADWORD, InputType.CONTENTS).contains(searchMode)) {
                Dictionary selected = getDictionary();
                selected.resetWordSelection();
                listView.setAdapter(createSearchAdapter(wordsActivity, selected));
                onListReset();
            }
            search(searchInput.getText(), false);
        }
        // In CONTENTS mode the first entry with a hierarchy is selected, even when the mode was
        // already CONTENTS.
        if (index != 0) {
            openFirstMatch(dic);
        }
    }

    @Override
    public void toggleSearchType(Product2 product) {
        modeSwitcher.setVisibility(View.GONE);
        // Flips between HEADWORD and CONTENTS; searchMode must not be null here.
        setSearchMode(searchMode.equals(InputType.HEADWORD) ? InputType.CONTENTS : InputType.HEADWORD);
        initSearchType(product);
    }

    @Override
    public void onCatalogItemClick(WordItem item) {
        updateModeFor(item.getListIndex());
        // If the first history entry is a separator, that entry is removed and the history
        // collapsed before the click is handled.
        if (navigationHistory.isActive() && getDictionary().isSeparator(navigationHistory.entries.getFirst().first.getGlobalIndex())) {
            navigationHistory.removeLastEntry();
            navigationHistory.refresh();
            navigationHistory.collapsed = true;
        }
        List<Integer> next = item.getPath();
        Dictionary dic = getDictionary();
        // An empty path with active history closes one catalog level. Otherwise the item's list is
        // selected and its path rebuilt into history.
        if (next.isEmpty() && navigationHistory.isActive()) {
            closeCatalogLevel();
        } else {
            dic.selectWordlist(item.getListIndex());
            showStore(buildStore(dic, next));
        }
        // The clicked index is selected, then the item is prepared for the current input.
        selectItem(item.getIndex(), true, true, false);
        prepareItem(item);
    }

    public final void updateModeFor(int dictionaryId) {
        List<Integer> dictionaryIds = getModeListIds();
        // An id missing from the list gives -1 and leaves the mode unchanged. Example: with ids
        // [4, 9], id 9 gives index 1 and selects CONTENTS, while id 3 does nothing.
        int indexMode = dictionaryIds.indexOf(dictionaryId);
        switch (indexMode) {
            case 0:
                setSearchMode(InputType.HEADWORD);
                break;
            case 1:
                setSearchMode(InputType.CONTENTS);
                break;
        }
    }

    @Override
    public void showTranslation(WordItem item) {
        // In HEADWORD mode the item is first resolved through the app state and prepared again.
        if (searchMode == InputType.HEADWORD) {
            item = wordsActivity.appState.resolveWord(item);
            prepareItem(item);
        }

        // Tablets show the item in the translation pane; phones open a separate translation
        // screen.
        if (DialogUtils.tabletMode) {
            wordsActivity.translationFragment.showItem(Utils.createItemArguments(item.copy()));
        } else {
            Utils.openTranslation(wordsActivity, item.copy());
        }
    }

    public final void openFirstMatch(Dictionary dictionary) {
        // Scans from index 0, selects the first entry with a hierarchy and stops; it does nothing
        // if no entry has one.
        for (int i = 0; i < dictionary.getWordCount(); i++) {
            if (dictionary.hasHierarchy(i)) {
                selectItem(i, false, true, true);
                return;
            }
        }
    }

    @Override
    public void updateSearchUi() {
        // searchMode must be set here, because its icon and ordinal are read directly.
        modeButton.setImageResource(searchMode.iconResId);
        // Ordinal 5 hides the input and shows the mode title instead
        if (searchMode.ordinal() != 5) {
            searchInput.setVisibility(View.VISIBLE);
            // The clear button is shown only while the input has text.
            clearButton.setVisibility((searchInput.getText().length() > 0) ? View.VISIBLE : View.GONE);
            modeTitle.setVisibility(View.GONE);
            // The search-type button is shown only when search types exist.
            if (searchTypes != null && !searchTypes.isEmpty()) {
                searchTypeButton.setVisibility(View.VISIBLE);
            }
            super.updateSearchUi();
        } else {
            searchInput.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            modeTitle.setVisibility(View.VISIBLE);
            if (searchTypes != null) {
                searchTypeButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showSearchResults(String searchText) {
        // With no results, the list is hidden and detached from its adapter. The empty view then
        // shows a message for the mode and text, followed by suggestions.
        if (!hasResults(searchText, getDictionary())) {
            resetListState();
            listView.view.setVisibility(View.GONE);
            listView.setAdapter((WordListAdapter) null);
            progressView.setVisibility(View.GONE);
            // The buy button appears only for non-empty text, with purchases enabled and the
            // setting on.
            if (!TextUtils.isEmpty(searchText) && LaunchApplication.isPurchaseEnabled()
                    && AppSettings.getInstance().showBuyButton()) {
                Product2 prod = LaunchApplication.getCurrentProduct();
                LicenseState.LicenseInfo info = LicenseState.getLicenseInfo(prod);
                // Products that use a proxy get their license info through the wrapper's discount.
                // A DEMO kind shows the in-app buy string; any other kind shows its own label.
                info = prod.usesProxy() ? prod.wrapper.applyDiscount(info) : info;
                Button buy = (Button) emptyView.findViewById(R.id.buyc).findViewById(R.id.buy);
                buy.setText(info.kind() != LicenseState.Kind.DEMO ? info.kind().label : getString(R.string.in_app_buy));
                emptyView.findViewById(R.id.buyc).setVisibility(View.VISIBLE);
            } else {
                emptyView.findViewById(R.id.buyc).setVisibility(View.GONE);
            }
            ((TextView) emptyView.findViewById(R.id.empty)).setText(
                    AppSettings.getInstance().getEmptyMessage(wordsActivity, searchMode, searchText));
            emptyView.setVisibility(View.VISIBLE);
            showSuggestions(searchText);
        } else {
            // With results, only the list is visible.
            listView.view.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        }
    }
}
