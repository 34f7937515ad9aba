/*
 * Runs the collocations dictionary's word list, switching between a headword search and a
 * collocations full-text search, and building list adapters that show only entries matching the
 * headwords found for the current query. Package classes such as the click handler,
 * DelayedSearchTask and SearchRunnable reach this fragment's inherited members through the static
 * accessors below. A text change hides the keyboard and schedules a delayed task. A query search
 * runs through searchWithCallback with a SearchRunnable, which searches the headword full-text
 * list and shows either the results or the empty state. The inner HeadwordHelper finds that list
 * and collects matching words; adapter creation, getAllowedFields and SearchRunnable all depend on
 * it.
 */
package app.dictionary.search;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.dictionary.handlers.DictionaryWordsFragment;
import app.dictionary.handlers.SearchAdapters;
import app.purchase.DialogUtils;
import app.catalog.Product2;
import app.purchase.util.AppUtils;
import app.dictionary.core.list.CustomWordListAdapter;
import app.dictionary.core.list.ListView2;
import app.dictionary.core.list.WordListAdapter;
import app.input.InputType;
import app.tasks.ArticleLink;
import app.tasks.LinkType;
import app.dictionary.ui.AppSettings;

import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.WordsActivity;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.wrappers.engine.JNIEngine;
import com.oup.elt.collocations.R;

import java.util.HashSet;
import java.util.LinkedList;

public class CollocationsFragment extends DictionaryWordsFragment {
	
	/**
	 * Shared by adapter building, getAllowedFields and SearchRunnable; it keeps no state beyond
	 * its link to this fragment.
	 */
	public final HeadwordHelper helper = new HeadwordHelper();

	// Accessors used by the listener and task classes of this package
	public static HeadwordHelper getHelper(CollocationsFragment fragment) {
		return fragment.helper;
	}

	public static WordItem loadItem(CollocationsFragment fragment, int position, boolean addToHistory, boolean fromClick, boolean autoOpen) {
		return fragment.selectItem(position, addToHistory, fromClick, autoOpen);
	}

	public static WordItem resolveItem(CollocationsFragment fragment, WordItem item) {
		return fragment.prepareItem(item);
	}

	public static void showItem(CollocationsFragment fragment, WordItem item, boolean fromClick) {
		fragment.openArticle(item, fromClick);
	}

	public static void searchTextChangedOf(CollocationsFragment fragment, String query) {
		fragment.superOnSearchTextChanged(query);
	}

	public static boolean checkQuery(CollocationsFragment fragment, String query, Dictionary dictionary) {
		return fragment.searchInDictionary(query, dictionary);
	}

	public static WordListAdapter getCurrentAdapter(CollocationsFragment fragment) {
		return fragment.getListAdapter();
	}

	public static WordItem fetchItem(CollocationsFragment fragment, int position, boolean addToHistory, boolean fromClick, boolean autoOpen) {
		return fragment.selectItem(position, addToHistory, fromClick, autoOpen);
	}

	public static void applyItem(CollocationsFragment fragment, WordItem item) {
		fragment.openWordItem(item, false);
	}

	public static void displayItem(CollocationsFragment fragment, WordItem item, boolean fromClick) {
		fragment.openArticle(item, fromClick);
	}

	public static void invokeShowEmptyState(CollocationsFragment fragment, String query) {
		fragment.showEmptyState(query);
	}

	public static EditText getSearchField(CollocationsFragment fragment) {
		return fragment.searchInput;
	}

	public static void invokeShowEmpty(CollocationsFragment fragment, String query) {
		fragment.showEmptyState(query);
	}

	public static InputType getSearchMode(CollocationsFragment fragment) {
		return fragment.searchMode;
	}

	public static EditText getQueryField(CollocationsFragment fragment) {
		return fragment.searchInput;
	}

	public static EditText getFieldView(CollocationsFragment fragment) {
		return fragment.searchInput;
	}

	public static EditText getTextField(CollocationsFragment fragment) {
		return fragment.searchInput;
	}

	public static EditText getSearchInput(CollocationsFragment fragment) {
		return fragment.searchInput;
	}

	public static Dictionary getSearchDictionary(CollocationsFragment fragment) {
		return fragment.getDictionary();
	}

	/**
	 * The click handler checks isActive on this navigation history before opening a resolved
	 * reference.
	 */
	public static SearchAdapters getResultsState(CollocationsFragment fragment) {
		return fragment.navigationHistory;
	}

	public static Dictionary getActiveDictionary(CollocationsFragment fragment) {
		return fragment.getDictionary();
	}

	public static Dictionary getHelperDictionary(CollocationsFragment fragment) {
		return fragment.getDictionary();
	}

	public static ListView2 getListView(CollocationsFragment fragment) {
		return fragment.listView;
	}

	/**
	 * Yields emptyView; SearchRunnable hides it once a collocations query has matches.
	 */
	public static View getCollocationsView(CollocationsFragment fragment) {
		return fragment.emptyView;
	}

	/**
	 * Yields progressView; SearchRunnable hides it after every collocations search.
	 */
	public static View getEmptyView(CollocationsFragment fragment) {
		return fragment.progressView;
	}

	public static WordsActivity getWordsActivity(CollocationsFragment fragment) {
		return fragment.wordsActivity;
	}
	
	@Override
	public boolean isCacheEnabled() {
		return false;
	}
	
	@Override
	public boolean usesCustomLayout() {
		return false;
	}

	@Override
	public ListView2.ItemClickListener createItemClickListener() {
		return new CollocationsItemClickHandler(this);
	}
	
	@Override
	public int getLayoutId() {
		// The layout depends only on DialogUtils.tabletMode.
		return DialogUtils.tabletMode ? R.layout.words_view_collocations_tablet : R.layout.words_view_collocations;
	}
	
	@Override
    public void toggleSearchType(Product2 product) {
		// Flips between HEADWORD and COLLOCATIONS_FTS, and the tab view is hidden either way.
		// Moving to full-text while purchasing is enabled and the product isn't owned shows a buy
		// dialog with a FullSearchPurchaseTask instead, so the mode stays HEADWORD. initSearchType
		// runs in every branch, so the UI follows whichever mode is now current.
		searchTabView.setVisibility(View.GONE);
		if (searchMode.equals(InputType.HEADWORD)) {
			if (LaunchApplication.isPurchaseEnabled() && isFullSearchLocked(product)) {
                DialogUtils.showConfirmDialog((FragmentActivity)this.wordsActivity, getString(com.oup.elt.collocations.R.string.full_search_buy), getString(com.oup.elt.collocations.R.string.in_app_buy), new FullSearchPurchaseTask(this, product));
            } else {
                setSearchMode(InputType.COLLOCATIONS_FTS);
            }
		} else {
			setSearchMode(InputType.HEADWORD);
		}
		
		initSearchType(product);
    }

	/** The collocations search is locked while the product is not owned. */
	public static boolean isFullSearchLocked(Product2 product) {
		// A null product counts as unlocked, so full search is allowed when no product is known.
		return product != null && !product.isOwned();
	}
	
	@Override
	public WordListAdapter createHeadwordAdapter(Dictionary dictionary) {
        // Built over the whole current word list: its index and its full word count.
        return new CollocationsListAdapter(this, wordsActivity, dictionary, dictionary.getCurrentWordlistIndex(), dictionary.getWordCount(), true, false);
    }
	
	@Override
	public void onSearchTextChanged(String query) {
		// new Handler() binds to the calling thread's looper, so the DelayedSearchTask runs on
		// that thread after the delay set for the current search mode.
		AppUtils.hideKeyboard(searchInput);
        new Handler().postDelayed(new DelayedSearchTask(this, query), getSearchDelay(searchMode));
    }
	
	@Override
	public void onDictionarySearch(InputType mode, Dictionary dictionary) {
		WordListAdapter factory;
		// Custom lists get an adapter limited to allowedWords, the headwords matching currentQuery
		// in the headword full-text list. Any other list type gets a plain
		// CollocationsListAdapter. If no configured full-text list has the headword subtype,
		// findHeadwordListId throws IllegalStateException, and a custom-list search fails with it.
		if (JNIEngine.eWordListType.CUSTOM.equals(dictionary.getCurrentListType())) {
			factory = new CollocationsCustomListAdapter(
                    this, wordsActivity, dictionary, dictionary.getCurrentWordlistIndex(), dictionary.getWordCount(), false);
			CustomWordListAdapter adapter = (CustomWordListAdapter)factory;
			adapter.allowedWords = HeadwordHelper.collectHeadwords(helper, currentQuery);
		} else {
			factory = new CollocationsListAdapter(
                    this, wordsActivity, dictionary, dictionary.getCurrentWordlistIndex(), dictionary.getWordCount(), true, false);
		}
		listView.setAdapter(factory);
	}
	
	@Override
	public HashSet<String> getAllowedFields(WordItem item) {
		// Gives one of three results: an empty set, null, or the matching headwords. The pattern
		// check comes first, so a pattern query with pattern search on gets an empty set even
		// where the filter setting would give null. Items whose list index is among the dictionary
		// indexes also get an empty set.
		if (AppSettings.getInstance().isPatternSearchEnabled() && isPatternQuery(currentQuery)) {
			return new HashSet<String>();
		}
		if (AppSettings.getInstance().isFilterDisabled(getDictionary(), currentQuery, item)) {
			return null;
		}
		if (wordsActivity.dictionaryConfig.getDictionaryIndexes().contains(item.getListIndex())) {
			return new HashSet<String>();
		}
		return HeadwordHelper.collectHeadwords(helper, currentQuery);
	}
	
	@Override
	public void searchQuery(InputType mode, String searchText) {
		// The SearchRunnable carries the mode and text, so it can pick between the full-text
		// search and the empty state.
		searchWithCallback(mode, searchText, new SearchRunnable(this, mode, searchText));
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {
		// Acts only when the list becomes visible and has a first row in a custom list. If that
		// first entry is type 0 and in this list, it is selected with autoOpen and no history
		// entry. Otherwise the open article is refreshed, if a translation fragment exists.
		if (visible) {
			WordListAdapter dictAdapter = getListAdapter();
			if (dictAdapter.getWordItem(0) != null && WordListAdapter.Type.CUSTOM_LIST.equals(dictAdapter.type)) {
				int favoriteType;
				boolean inThisList;

				CustomWordListAdapter customAdapter = (CustomWordListAdapter)dictAdapter;
				favoriteType = customAdapter.getEntryType(0);
				inThisList = customAdapter.isInList(0);
                boolean appFavorite = (0 == favoriteType) && inThisList;
                if (appFavorite) {
                    selectItem(0, false, false, true);
                } else if (wordsActivity.translationFragment != null) {
                    wordsActivity.translationFragment.refreshArticle();
                }
			}
		}
	}
	
	@Override
	public void openLink(ArticleLink link) {
        // Selects the link's word list with the catalog reset to -1, then gets the path of catalog
        // indexes down to the word.
        Dictionary dictionary = getDictionary().selectWordlist(link.listIndex).setCatalog(-1);
        LinkedList<Integer> path = dictionary.getPaths(link.listIndex, link.wordIndex);
        // PATH links need the whole path restored. Other links restore all steps but the last and
        // need the last index below that level's word count; for example, path [2,5,7] restores
        // [2,5] and needs 7 < getWordCount(). Any failure returns with nothing opened.
        if (link.type == LinkType.PATH) {
            if (!dictionary.restorePath(path)) {
                return;
            }
        } else if (!dictionary.restorePath(path.subList(0, path.size() - 1)) || (path.getLast() >= dictionary.getWordCount())) {
            return;
        }
        if (link.type == LinkType.PATH) {
            // Rebuilds the navigation history one level per path index: each step pushes the item,
            // enters its catalog and records the current path, and then the dictionary and list
            // are shown.
            dictionary.resetWordSelection();
            navigationHistory.clear();
            for (int index : path) {
                navigationHistory.push(dictionary.getItem(null, index, false, false), null);
                dictionary.setCatalog(index);
                navigationHistory.path = dictionary.getCurrentPath();
            }
            showDictionary(dictionary);
            refreshList();
        } else {
            // Non-PATH links are handed to the translation fragment.
            wordsActivity.translationFragment.openLink(link);
        }
	}
	
	@Override
	public void showItemIfNeeded(WordItem item, boolean fromItemClick) {
		if (wordsActivity.translationFragment == null || item == null) {
			return;
		}
		
		// Opens the article only for a custom-list entry of type 0 that is in this list, or for
		// any simple-dictionary item; other adapter types return.
		if (WordListAdapter.Type.CUSTOM_LIST.equals(getListAdapter().type)) {
			CustomWordListAdapter activeAdapter = null;
			if (WordListAdapter.Type.CUSTOM_LIST.equals(getListAdapter().type)) {
				activeAdapter = (CustomWordListAdapter)listView.getWordListAdapter();
			}

            // A null adapter, a non-zero entry type, or an entry not in this list all return
            // without opening; the item's index is used as its row.
            if ((activeAdapter == null) || activeAdapter.getEntryType(item.getIndex()) == 0) {
                if ((activeAdapter == null) || !activeAdapter.isInList(item.getIndex())) {
                    return;
                }
            } else {
                return;
            }
        } else if (WordListAdapter.Type.SIMPLE_DICT.equals(getListAdapter().type)) {
            if (item.isReference()) {
                // A simple-dictionary reference is first replaced by the item fetched through its
                // real list index and global index.
                Dictionary dictionary = getDictionary();
                item = dictionary.getItemByGlobalIndex(item.getRealListIndex(), item.getGlobalIndex(), false);
            }
        } else {
            return;
        }
		
		openArticle(item, false);
	}
	
	/**
	 * Lets package classes call the inherited onSearchTextChanged, skipping this class's delayed
	 * override.
	 */
	private void superOnSearchTextChanged(String query) {
		super.onSearchTextChanged(query);
	}

	// Finds the headword full-text-search list and collects the words matching a query in it
	class HeadwordHelper {

		public HeadwordHelper() {
		}

		/**
		 * Collects the query's words from the headword full-text list into a temporary set,
		 * passing true as the third argument when that list is unsorted, and returns the
		 * dictionary's filtering of those words against the query.
		 */
		public static HashSet collectHeadwords(HeadwordHelper helper, String query) {
			Dictionary dictionary = getHelperDictionary(helper.getOuter());
			int headwordListId = helper.findHeadwordListId();
			HashSet<String> temp = new HashSet<String>();
			dictionary.collectWords(
	                query, headwordListId, !dictionary.isListSorted(Integer.valueOf(headwordListId)), temp);
			return dictionary.filterWords(query, temp);
		}

		/**
		 * Returns the first configured full-text index whose list subtype is
		 * FullTextSearchHeadword. Neither collectHeadwords nor SearchRunnable catches the
		 * IllegalStateException thrown when there is none.
		 */
		public final int findHeadwordListId() {
			for (Integer listId : CollocationsFragment.this.wordsActivity.dictionaryConfig.getFullSearchTextIndexes()) {
				if (getActiveDictionary(CollocationsFragment.this).getWordListInfo(listId.intValue()).getListSubtype() == JNIEngine.ListSubtype.FullTextSearchHeadword) {
					return listId;
				}
			}
			throw new IllegalStateException("Cant find headword fts list in Collocations");
		}

		private CollocationsFragment getOuter() {
			return CollocationsFragment.this;
		}
	}
}
