/*
 * Adapts the shared dictionary word-list fragment to full-text search. The search type is fixed to
 * FULLTEXT and the mode switcher is hidden. An empty query does not run a search; it falls back to
 * the plain dictionary list. A link is followed by selecting its word list and replaying the
 * stored path. The code then either rebuilds the navigation history one catalog level at a time or
 * opens the final word directly. Items from word lists configured for full-text search are shown
 * collapsed, and their swiping follows an app setting.
 */
package app.dictionary.search;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.common.base.ColorTheme;
import app.purchase.DialogUtils;
import app.catalog.Product2;
import app.dictionary.handlers.DictionaryWordsFragment;
import app.dictionary.handlers.SearchAdapters;
import app.dictionary.core.SearchPrefs;
import app.dictionary.core.list.ListView2;
import app.dictionary.core.list.WordListAdapter;
import app.input.InputType;
import app.purchase.util.ResourceUtils;
import app.tasks.ArticleLink;
import app.tasks.LinkType;
import app.dictionary.ui.AppSettings;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

import java.util.LinkedList;

public class FullTextSearchFragment extends DictionaryWordsFragment {

    /**
     * The three static accessors give FullTextTouchListener the list view, the search input and a
     * search call with isAutoType set to false.
     */
    public static ListView2 getWordList(FullTextSearchFragment fragment) {
        return fragment.listView;
    }

    public static void searchFor(FullTextSearchFragment fragment, CharSequence text) {
        fragment.search(text, false);
    }

    public static EditText getSearchInput(FullTextSearchFragment fragment) {
        return fragment.searchInput;
    }

    @Override
    public int getLayoutId() {
        // The layout depends on the global tablet flag.
        return DialogUtils.tabletMode ? R.layout.words_view_grammar_tablet : R.layout.words_view_grammar;
    }

    @Override
    public void initInput() {
        // The listener that reruns the search on a tap is installed only in tablet mode.
        if (DialogUtils.tabletMode) {
            searchInput.setOnTouchListener(new FullTextTouchListener(this));
        }
    }

    @Override
    public void initModeSwitcher() {
        // The switcher is hidden and disabled because this fragment has one search type.
        // initSearchType then pins that type to FULLTEXT, whatever product is passed.
        Product2 product = LaunchApplication.getCurrentProduct();
        modeSwitcher.setVisibility(View.GONE);
        modeButton.setEnabled(false);
        initSearchType(product);
    }

    @Override
    public boolean resetWordList() {
        // Returns false when the plain dictionary list is already shown, so the caller knows
        // nothing was replaced. Otherwise the word selection is cleared before a fresh search
        // adapter is built.
        if (isDictionaryList(listView.getWordListAdapter())) {
            return false;
        } else {
            getDictionary().resetWordSelection();
            listView.setAdapter(createSearchAdapter(wordsActivity, getDictionary()));
            return true;
        }
    }

    @Override
    public void openLink(ArticleLink link) {
        WordListAdapter adapter = listView.getWordListAdapter();
        // The history is created lazily and wraps the adapter that is shown when the first link
        // arrives.
        if (navigationHistory == null) {
            navigationHistory = new SearchAdapters(listView, adapter);
        }
        // setCatalog(-1) starts from the top level of the link's word list, so the path is
        // replayed from the root.
        Dictionary dic = getDictionary().selectWordlist(link.listIndex).setCatalog(-1);
        LinkedList<Integer> path = getLinkPath(dic, link);
        // A PATH link must restore its whole path. Any other link restores all indexes but the
        // last, and that last index must be a valid word in the restored level. Example: path [2,
        // 7, 15] restores [2, 7], then needs 15 < getWordCount().
        if (link.type == LinkType.PATH ? dic.restorePath(path)
                : dic.restorePath(path.subList(0, path.size() - 1)) && path.getLast() < dic.getWordCount()) {
            if (link.type == LinkType.PATH) {
                dic.resetWordSelection();
                navigationHistory.clear();
                // Each step pushes the item at index i, descends into it and stores the resulting
                // path. The history therefore holds one entry per catalog level.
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
                // The removed index is the target word; what remains is the catalog path that
                // leads to it.
                int lastInPath = path.removeLast();
                if (path.isEmpty()) {
                    // A top-level target is opened directly. The dictionary is then moved back to
                    // the path the history last recorded.
                    openWord(dic, lastInPath, link.text);
                    dic.restorePath(navigationHistory.path);
                } else {
                    dic.resetWordSelection();
                    navigationHistory.clear();
                    for (int i : path) {
                        navigationHistory.push(dic.getItem(null, i, false, false), null);
                        dic.setCatalog(i);
                        navigationHistory.path = dic.getCurrentPath();
                    }
                    showDictionary(dic);
                    // The first history entry is prepared and styled like a search result before
                    // the rebuilt levels are shown.
                    WordItem wordItem = navigationHistory.entries.getFirst().first;
                    prepareItem(wordItem);
                    wordItem.setStyle(wordsActivity.dictionaryConfig.wordStyle.get());
                    showStore(navigationHistory);
                    // The target is opened only for ARTICLE links whose target has no children.
                    // When the link carries text, an ArticleCallback built from the link goes with
                    // the selection.
                    boolean openFirst = link.type == LinkType.ARTICLE && !dic.hasHierarchy(lastInPath);
                    selectItemWithCallback(lastInPath, true, openFirst, openFirst,
                            !TextUtils.isEmpty(link.text) ? new ArticleCallback(this, link) : null);
                }
            }
        }
        // If the adapter changed during navigation, the list state is reset.
        if (adapter != listView.getAdapter()) {
            resetListState();
        }
    }

    @Override
    public void search(CharSequence constraint, boolean isAutoType) {
        // Input made only of whitespace counts as empty.
        String matchText = constraint.toString().trim();
        if (TextUtils.isEmpty(matchText)) {
            // For empty input, any pending search run is dropped, the empty input is saved and the
            // plain list is shown. The last selectItem argument is true only when the list has a
            // first item and that item has no hierarchy.
            searchHandler.removeCallbacks(searchRunnable);
            SearchPrefs.setUserInputFor(wordsActivity, matchText);
            SearchPrefs.saveState(wordsActivity);
            if (!isDictionaryList(listView.getWordListAdapter())) {
                getDictionary().resetWordSelection();
                listView.setAdapter(createSearchAdapter(wordsActivity, getDictionary()));
            }
            listView.view.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            selectItem(0, true, true, listView.getCount() > 0 && !listView.getItem(0).hasHierarchy());
        } else {
            super.search(constraint, isAutoType);
        }
    }

    @Override
    public WordItem prepareItem(WordItem item) {
        super.prepareItem(item);
        // Only items from full-text word lists are collapsed and take the swipe setting. Other
        // items keep what the base preparation set.
        if (wordsActivity.dictionaryConfig.getFullSearchTextIndexes().contains(item.getListIndex())) {
            item.setExpanded(false);
            argsOf(item).mSwipeAllow = AppSettings.getInstance().isFullTextSwipeEnabled();
        }
        return item;
    }

    @Override
    public void onItemSelected(WordItem item, boolean byNext) {
        // Only items without a hierarchy are opened, and only when a translation pane exists.
        if (wordsActivity.translationFragment != null && item != null && !item.hasHierarchy()) {
            openArticle(item, false);
        }
    }

    @Override
    public void initSearchType(Product2 prod) {
        // The product is ignored, so the mode is always FULLTEXT.
        searchMode = InputType.FULLTEXT;
        updateSearchUi();
    }

    @Override
    public void onDictionaryChanged(Dictionary dic) {
        // Full-text word lists are shown as they are; any other list goes through the base
        // handling.
        if (wordsActivity.dictionaryConfig.getFullSearchTextIndexes().contains(dic.getCurrentWordlistIndex())) {
            showDictionary(dic);
        } else {
            super.onDictionaryChanged(dic);
        }
    }

    @Override
    public void updateSearchUi() {
        // The mode button shows the HEADWORD icon even though this fragment searches full text.
        modeButton.setImageResource(InputType.HEADWORD.iconResId);
        searchInput.setHint(R.string.search_hint);
    }

    @Override
    public Drawable getActionBarBackground() {
        ColorTheme colorTheme = AppSettings.getInstance().getColorTheme();
        // A theme color takes priority. Without a theme, the background drawable is looked up by
        // name at run time.
        return colorTheme != null ? new ColorDrawable(getResources().getColor(colorTheme.getColorRes())) :
            getResources().getDrawable(ResourceUtils.getDrawableId("ab_background_down"));
    }


    /** Whether the list shows the plain dictionary list. */
    public static boolean isDictionaryList(WordListAdapter adapter) {
        // A null adapter counts as not showing the dictionary list.
        return adapter != null && adapter.type == WordListAdapter.Type.SIMPLE_DICT;
    }
}
