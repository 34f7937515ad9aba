/*
 * Runs a search list with saved results. The first query typed saves the list state and searches.
 * Leaving the results restores that saved state. resultsState holds the saved states and the
 * search adapter. hasResults is true while the header shows or states are saved, and setQuery and
 * the Back key depend on it. Links either go to an additional-info activity or fill the box,
 * search and open the article; onResume does the same for a pending cross-reference.
 */
package app.dictionary.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.dictionary.handlers.BaseFragment;
import app.dictionary.handlers.DictionaryWordsFragment;
import app.dictionary.handlers.SearchAdapters;
import app.navigation.DrawerBase;
import app.catalog.Product2;
import app.dictionary.core.SearchPrefs;
import app.dictionary.core.list.CustomWordListAdapter;
import app.dictionary.core.list.ListView2;
import app.dictionary.core.list.SearchType;
import app.dictionary.core.list.SuggestionItem;
import app.dictionary.core.list.WordListAdapter;
import app.input.InputType;
import app.tasks.ArticleLink;
import app.tasks.LinkType;

import com.torvibex.ActionBarActivity;
import com.torvibex.container.WissenwertesActivity;

import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.wrappers.engine.JNIEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchFragment extends BaseFragment {
	
    public SearchAdapters resultsState;

    // Accessors used by the listener and task classes of this package
    public static WordItem selectItemOf(SearchFragment fragment, int position, boolean addToHistory, boolean fromClick, boolean autoOpen) {
        return fragment.selectItem(position, addToHistory, fromClick, autoOpen);
    }

    public static void showResultsOf(SearchFragment fragment) {
        fragment.showResults();
    }

    public static void openArticleOf(SearchFragment fragment, WordItem item, boolean fromClick) {
        fragment.openArticle(item, fromClick);
    }

    public static void setInputTextOf(SearchFragment fragment, String text) {
        fragment.setInputText(text);
    }

    public static void searchFromInputOf(SearchFragment fragment) {
        fragment.searchFromInput();
    }

    public static void updateInputTextOf(SearchFragment fragment, String text) {
        fragment.setInputText(text);
    }

    public static EditText searchInputOf(SearchFragment fragment) {
        return fragment.searchInput;
    }

    public static void searchWithQueryOf(SearchFragment fragment, String query) {
        fragment.searchWithQuery(query, true);
    }

    public static EditText inputFieldOf(SearchFragment fragment) {
        return fragment.searchInput;
    }

    public static EditText queryFieldOf(SearchFragment fragment) {
        return fragment.searchInput;
    }

    public static WordListAdapter getListAdapterOf(SearchFragment fragment) {
        return fragment.getListAdapter();
    }

    public static EditText textFieldOf(SearchFragment fragment) {
        return fragment.searchInput;
    }

    /**
     * Pushes the list state with a null item, in the same way onSearchTextChanged saves it.
     */
    public static void saveListStateOf(SearchFragment fragment) {
        fragment.resultsState.push(null, fragment.listView.saveState());
    }

    public static EditText editTextOf(SearchFragment fragment) {
        return fragment.searchInput;
    }

    @Override
	public void onDictionarySearch(InputType mode, Dictionary dictionary) {
        WordListAdapter adapter = null;
        // Custom lists get a SearchCustomListAdapter. Any other list gets a spelling adapter with
        // one "did you mean" suggestion, whose index is one past the word count and which carries
        // the current input and an empty set. The header is then shown with empty text, so
        // hasResults turns true.
        if (JNIEngine.eWordListType.CUSTOM.equals(dictionary.getCurrentListType())) {
            adapter = new SearchCustomListAdapter(
                    this, wordsActivity, dictionary, dictionary.getCurrentWordlistIndex(), dictionary.getWordCount(),
                    false);
        } else {
            List<SuggestionItem> mDidYouMean = new ArrayList<SuggestionItem>(1);
            String input = searchInput.getText().toString();

            mDidYouMean.add(new SuggestionItem(
                            getString(com.oup.elt.collocations.R.string.search_did_mean), dictionary.getWordCount() + 1,
                            dictionary.getCurrentWordlistIndex(), input, Collections.emptySet()));
            adapter = createSpellingAdapter(dictionary, mDidYouMean);
            // CollocationsItemClickHandler checks this search type on FTS adapters to copy a tapped
            // word into the input instead of opening it.
            adapter.searchType = SearchType.SpellingSearch;
        }
        setHeaderVisible(true, "");
        listView.setAdapter(adapter);
	}
	
	@Override
	public void searchQuery(InputType mode, String searchText) {
        // ShowSearchResultsTask is the callback for mode-driven searches, the same as in
        // searchWithQuery.
        searchWithCallback(mode, searchText, new ShowSearchResultsTask(this));
	}
	@Override
	public void openLink(ArticleLink link) {
        // Links into an additional-info list go to WissenwertesActivity. Other links put the word
        // in the input and open its article, searching it first unless the link came from a
        // cross-reference; a non-empty label replaces the item's label.
        if (wordsActivity.dictionaryConfig.getAdditionalInfoIndexes().contains(link.listIndex)) {
            WissenwertesActivity.openLink(wordsActivity, wordsActivity.getDirection(), getDictionaryMode(), link);
        } else {
            WordItem item = getDictionary().getItemAt(link.listIndex, link.wordIndex);
            if (!TextUtils.isEmpty(link.label)) {
                item.setLabel(link.label);
            }
            setInputText(item.getText());
            if (!LinkType.ARTICLE_FROM_CROSS_REF.equals(link.type)) {
                searchWithQuery(item.getText(), false);
            }
            // Clears any search state left on the item so the article opens as a plain lookup.
            item.setSearchResult(null);
            openArticle(item, false);
        }
    }

	@Override
	public void setQuery(CharSequence text, boolean unselected) {
        // The trimmed query is stored and saved as the FTS tab preference in every case. The base
        // setQuery runs only when there are no results, so a query arriving while the header or
        // saved states are present leaves the list alone.
        String query = text.toString().trim();
        SearchPrefs.setFtsTabFor(wordsActivity, query);
        SearchPrefs.saveState(wordsActivity);
        if (!hasResults()) {
            super.setQuery(text, unselected);
        }
    }
	
	@Override
	public boolean usesCustomLayout() {
		return false;
	}
	
	public final void setHeaderVisible(boolean visible, CharSequence text) {
        // Hiding does not clear the text; it is replaced only on the next visible call.
        headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            headerText.setText(text);
        }
    }
	
	@Override
	public void showEmptyState(String query) {
        // Hides the list and progress, shows the empty view with its buy control hidden, and shows
        // the header so that hasResults is true and Back returns to the list.
        listView.view.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.findViewById(com.oup.elt.collocations.R.id.buyc).setVisibility(View.GONE);
        setHeaderVisible(true, "");
	}
	
	@Override
	public boolean onItemSelected(WordItem item, String query) {
		// Items with a hierarchy are left alone. Others collapse the translation panel and search
		// their query without autoCancel. The method returns true in every case.
		if (item != null && !item.hasHierarchy()) {
			if (wordsActivity.translationFragment != null) {
				wordsActivity.translationFragment.setExpanded(false);
			}

			setInputText(query);
			searchWithQuery(query, false);
		}
		return true;
	}

	@Override
	public ListView2.ItemClickListener createItemClickListener() {
		return new ItemClickHandler(this);
	}

	@Override
	public void setupViews() {
		Product2 product = LaunchApplication.getCurrentProduct();
        // The mode button gets SearchButtonClickListener and the tab view is hidden before
        // initSearchType sets up the mode for the current product.
        modeButton.setOnClickListener(new SearchButtonClickListener(this));
        searchTabView.setVisibility(View.GONE);
        initSearchType(product);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        headerButton.setOnClickListener(new HeaderClickListener(this));
        // Always assigns fresh saved results with no adapter, replacing any made by an earlier
        // createSearchAdapter call.
        resultsState = new SearchAdapters(listView, null);
        return view;
    }

    @Override
	public int getHeaderCount() {
		return 0;
	}
	
	@Override
	public int getFooterCount() {
		return 0;
	}
	
	@Override
	public WordListAdapter createSearchAdapter(ActionBarActivity activity, Dictionary dictionary) {
        // createSearchAdapter can run before onCreateView, so the history may not exist yet; otherwise
        // only its adapter is replaced and saved states are kept.
        if (resultsState == null) {
            resultsState = new SearchAdapters(listView, createListAdapter(activity, dictionary));
        } else {
            resultsState.adapter = createListAdapter(activity, dictionary);
        }
        return resultsState.adapter;
	}
	
	@Override
	public void showItemIfNeeded(WordItem item, boolean fromItemClick) {
		// Item clicks are skipped. Other selections open the article unless the list is custom and
		// the entry's type is non-zero; non-custom lists always open.
		if (!fromItemClick && wordsActivity.translationFragment != null && item != null) {
			CustomWordListAdapter activeAdapter = null;
			if (WordListAdapter.Type.CUSTOM_LIST.equals(getListAdapter().type)) {
				activeAdapter = (CustomWordListAdapter)listView.getWordListAdapter();
			}

            if ((activeAdapter == null) || activeAdapter.getEntryType(item.getIndex()) == 0) {
                openArticle(item, false);
            }
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed only while results show and the drawer is closed: the regular list
		// comes back and the trimmed input is searched again. Otherwise the method returns false.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK && hasResults() && !wordsActivity.getDrawer().isOpen()) {
			showResults();
			searchFromInput();
			result = true;
		}
		return result;
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {
		// The same first-row rule as in CollocationsFragment: a type-0 entry in this list is
		// auto-opened, otherwise the article is refreshed.
		if (visible) {
			WordListAdapter adapter = getListAdapter();
			if (adapter.getWordItem(0) != null && WordListAdapter.Type.CUSTOM_LIST.equals(adapter.type)) {
				CustomWordListAdapter customAdapter = (CustomWordListAdapter)adapter;
				int favoriteType = customAdapter.getEntryType(0);
				boolean inThisList = customAdapter.isInList(0);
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
	public void onResume() {
		super.onResume();
		
		// Takes the pending cross-reference, builds an ARTICLE link from its list and global index
		// with no label, and handles it as openLink does. With type ARTICLE and a null label, the
		// search always runs and no label is set.
		if (DrawerBase.PendingAction.isPending(DrawerBase.PendingAction.OPEN_CROSS_REF)) {
			DictionaryWordsFragment.Target ref = (DictionaryWordsFragment.Target) DrawerBase.PendingAction.take().second;
            ArticleLink link = new ArticleLink(LinkType.ARTICLE, ref.word.getListIndex(), ref.word.getGlobalIndex(), null);
            if (wordsActivity.dictionaryConfig.getAdditionalInfoIndexes().contains(link.listIndex)) {
                WissenwertesActivity.openLink(wordsActivity, wordsActivity.getDirection(), getDictionaryMode(), link);
            } else {
				WordItem item = getDictionary().getItemAt(link.listIndex, link.wordIndex);
				if (!TextUtils.isEmpty(link.label)) {
					item.setLabel(link.label);
				}
				setInputText(item.getText());
				if (!LinkType.ARTICLE_FROM_CROSS_REF.equals(link.type)) {
					searchWithQuery(item.getText(), false);
				}
				item.setSearchResult(null);
				openArticle(item, false);
			}
		}
	}
	
	public final WordListAdapter createListAdapter(ActionBarActivity activity, Dictionary dictionary) {
        // Built over the whole current word list: its index and its full word count.
        return new SearchListAdapter(this, activity, dictionary, dictionary.getCurrentWordlistIndex(), dictionary.getWordCount(), false);
    }
	
	public final void searchFromInput() {
        Dictionary dictionary = getDictionary();
		// The trimmed input goes to runSearch against the current dictionary.
		runSearch(searchInput.getText().toString().trim(), dictionary);
	}
	
	public final void searchWithQuery(String query, boolean allowEmpty) {
        // Null, empty and whitespace-only queries do nothing. The trimmed query is searched as
        // BY_DICTIONARY_FOR_SEARCH_LIST, and allowEmpty is copied into autoCancel of whatever
        // search is pending after the call.
        if (!TextUtils.isEmpty(query) && TextUtils.getTrimmedLength(query) > 0) {
            searchWithCallback(InputType.BY_DICTIONARY_FOR_SEARCH_LIST, query.trim(), new ShowSearchResultsTask(this));
            if (pendingSearch != null) {
                pendingSearch.autoCancel = allowEmpty;
			}
		}
	}
	
	// Leaves the spelling/empty state and brings back the regular word list
	public final void showResults() {
        if (pendingSearch != null) {
            // Clears autoCancel on any pending search before the list is swapped.
            pendingSearch.autoCancel = false;
		}
		setHeaderVisible(false, "");
        WordListAdapter adapter = listView.getWordListAdapter();
        // A new search adapter is set unless the list already holds a SIMPLE_DICT adapter.
        if ((adapter == null) || (adapter.type != WordListAdapter.Type.SIMPLE_DICT)) {
            listView.setAdapter(createSearchAdapter(wordsActivity, wordsActivity.getDictionary()));
        }
        // Restores only the latest saved state, then clears the saved states.
        if (!resultsState.entries.isEmpty()) {
            listView.restoreState(resultsState.peek().second);
            resultsState.entries.clear();
        }
        listView.view.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        tabScrollView.setVisibility(View.GONE);
	}

	public final boolean hasResults() {
        return headerView.getVisibility() == View.VISIBLE || (resultsState != null && !resultsState.entries.isEmpty());
	}
	
	@Override
	public void onSearchTextChanged(String query) {
        // Empty text does nothing. The list state is saved only when none is saved yet; typing
        // "a", "ab", "abc" saves once, so showResults goes back to the list as it was before
        // typing began. allowEmpty is true here, so the pending search gets autoCancel.
        if (TextUtils.isEmpty(query)) {
			return;
		}
        if (resultsState.entries.isEmpty()) {
            resultsState.push(null, listView.saveState());
		}
		searchWithQuery(query, true);
	}
}
