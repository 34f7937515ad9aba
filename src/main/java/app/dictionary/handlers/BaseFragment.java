/*
 * Shows a dictionary word list that the user can drill into level by level. The levels are kept in
 * adapterHolder as a stack of words, each paired with the list view's saved state, and are shown
 * as a breadcrumb trail. addToHistory and showCollocations go down a level, popHistory goes up,
 * navigateToPath rebuilds the whole stack for a link, and onQueryChanged unwinds it on typing.
 * Each step sets the shared Dictionary in a fixed order: select the wordlist, reset the word
 * selection, restore a path. recreateAdapter then builds a new adapter from that state and gives
 * it to the list view.
 */
package app.dictionary.handlers;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.WissenwertesActivity;
import com.torvibex.dictionary.WordsActivity;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

import app.dictionary.common.ui.TypefaceUtils;
import app.engine.core.DictionaryInfo;
import app.purchase.DialogUtils;
import app.purchase.util.ResourceUtils;
import app.dictionary.core.SearchPrefs;
import app.dictionary.core.list.FulltextWordAdapter;
import app.dictionary.core.list.ListView2;
import app.dictionary.core.list.WordListAdapter;
import app.input.InputType;
import app.tasks.ArticleLink;
import app.tasks.LinkType;
import app.dictionary.ui.AppSettings;
import app.engine.ui.dialogs.DialogRequest;
import app.engine.ui.dialogs.DialogType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class BaseFragment extends DictionaryWordsFragment {

	/**
	 * Holds the list view, its current adapter and the history stack. It is created by the first
	 * createSearchAdapter or createHeadwordAdapter call and is null before that, which
	 * canShowKeyboard and onKeyDown check for.
	 */
	public SearchAdapters adapterHolder;
	public View breadCrumbsView;
	public TextView breadCrumbsText;
	public View breadCrumbsClickable;

	public static SearchAdapters getAdapterHolder(BaseFragment f){
		return f.adapterHolder;
	}

	public static void pushWord(BaseFragment f, WordItem word, int scroll){
		f.addToHistory(word, scroll);
	}

	public static void collapseHistory(BaseFragment f, boolean restoreWord){
		f.popHistory(restoreWord);
	}

	public static void resetIfEmpty(BaseFragment f){
		if(false == f.adapterHolder.isActive()){
			f.requestSearchFocus();
		}
	}

	@Override
	public int getLayoutId() {
		// Layouts are looked up by name at run time, and tablet mode picks the tablet variant;
		// getIdentifier yields 0 when the name is not found.
		if (DialogUtils.tabletMode) return getResources().getIdentifier("cald_words_view_dictionary_tablet", "layout",
				getActivity().getPackageName());
		else return getResources().getIdentifier("cald_words_view_dictionary", "layout", getActivity()
				.getPackageName());
	}

	/**
	 * Rebuilds the drill-down after a restore. When the dictionary still has a non-empty path, the
	 * selection is reset and the adapter recreated; in headword mode the first path index names
	 * the top-level word to re-enter.
	 */
	@Override
	public boolean restoreState() {
		WordItem restoringWord = null;
		int scroll = 0;
		Dictionary bonsaiDict = getDictionary();
		LinkedList<Integer> path = bonsaiDict.getCurrentPath();
		if (path != null && path.size() > 0) {
			bonsaiDict.resetWordSelection();
			// restore the tree
			Dictionary nd = getDictionary();
			recreateAdapter(nd);
			if (InputType.HEADWORD.equals(searchMode)) {
				// select the word in the parent list
				Integer index = path.getFirst();
				restoringWord = bonsaiDict.getItem(null, index, false, false);
				// A missing pending index means scroll 0, and the value is written back, so
				// pendingIndex holds it afterwards; for example 7 stays 7, and none becomes 0.
				Integer pending = SearchPrefs.takePendingIndex();
				scroll = pending == null ? 0 : pending;
				SearchPrefs.pendingIndex = scroll;
			}
		}
		boolean result = super.restoreState();
		// This runs after super.restoreState, so clear() drops whatever history the superclass
		// left, and addToHistory leaves exactly one level: the restored word.
		if (null != restoringWord) {
			adapterHolder.clear();
			addToHistory(restoringWord, scroll);
		}
		return result;
	}



	@Override
	public ListView2.ItemClickListener createItemClickListener() {
		return new WordListClickListener(this);
	}

	@Override
	public boolean shouldShowSearchBar() {
		return false;
	}

	@Override
	public boolean shouldShowTabs() {
		return false;
	}

	/**
	 * Outside FULLTEXT mode an active history vetoes the keyboard even when the superclass allows
	 * it; a null holder never vetoes.
	 */
	@Override
	public boolean canShowKeyboard() {
		boolean canShow = super.canShowKeyboard();
		if(canShow){
			if(false == InputType.FULLTEXT.equals(searchMode)){
				if(null != adapterHolder && adapterHolder.isActive()){
						canShow = false;
				}
			}
		}
		return canShow;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		root.findViewById(getResources().getIdentifier("search_view", "id",getActivity().getPackageName()));
		breadCrumbsView = root.findViewById(getResources().getIdentifier("bread_crumbs_view", "id",getActivity().getPackageName()));
		// The breadcrumbs start hidden; updateBreadCrumbs shows them only while the history is
		// active.
		breadCrumbsView.setVisibility(View.GONE);
		breadCrumbsClickable = root.findViewById(getResources().getIdentifier("bread_crumbs_view_clickable", "id",getActivity().getPackageName()));
		breadCrumbsClickable.setOnClickListener(new BreadCrumbsClickListener(this));
		breadCrumbsText = (TextView) root.findViewById(getResources().getIdentifier("bread_crumbs_text", "id",getActivity().getPackageName()));
		TypefaceUtils.apply(breadCrumbsText);
		return root;
	}

	/**
	 * Builds the adapter in the superclass and stores it in the holder, creating the holder around
	 * listView on first use; the adapter returned is the one now held.
	 */
	@Override
	public WordListAdapter createSearchAdapter(ActionBarActivity activity, Dictionary dict){
		int listId = dict.getCurrentWordlistIndex();
		LinkedList<Integer> path = dict.getCurrentPath();
		StringBuilder builder = new StringBuilder(DictionaryInfo.class.getSimpleName());
		builder.append(" listId:");
		builder.append(listId);
		builder.append(" path:");
		builder.append(Arrays.toString(path.toArray()));
		if(null == adapterHolder){
			adapterHolder = new SearchAdapters(listView, super.createSearchAdapter(activity, dict));
		}else{
			adapterHolder.adapter = super.createSearchAdapter(activity, dict);
		}

		String msg = this.hashCode() + "|" + "\t" + "WordsFragmentCald.createHeadwordAdapter dict: " + new DictionaryInfo(dict);
		return adapterHolder.adapter;
	}

	/**
	 * Each label is inserted at the start of the text. Entries ordered C, B, A from the head,
	 * where addToHistory adds, therefore read A / B / C. Every label except the last one visited
	 * gets a leading separator, so none dangles at either end.
	 */
	public final void updateBreadCrumbs(SearchAdapters holder) {
		breadCrumbsView.setVisibility(holder.isActive() ? View.VISIBLE : View.GONE);
		if(holder.isActive()){
			SpannableStringBuilder ns = new SpannableStringBuilder();
			int index = 0;
			for(Pair<WordItem, Parcelable> element : holder.entries){
				CharSequence label = AppSettings.getInstance().formatWordItem(element.first, getActivity(), false);
				index++;
				if(index != holder.entries.size()){
					label = TextUtils.concat(" / ", label);
				}
				ns.insert(0, label);
			}
			breadCrumbsText.setText(ns);
		}
	}

	/**
	 * Links into an additional-info list open in WissenwertesActivity; all others are routed by
	 * type. Each branch that rebuilds the history refreshes the breadcrumbs right after
	 * navigateToPath.
	 */
	@Override
	public void openLink(ArticleLink link) {
		if(wordsActivity.dictionaryConfig.getAdditionalInfoIndexes().contains(link.listIndex)){
			WordsActivity activity = wordsActivity;
			WissenwertesActivity.openLink(activity, activity.getDirection(), getDictionaryMode(), link);
		}else{
			Dictionary dict = getDictionary();
			// hit is used only when an ARTICLE or SCROLL link arrives outside headword mode.
			WordItem hit = dict.getItemAt(link.listIndex, link.wordIndex);
			LinkType type = link.type;
			if (type == LinkType.PATH) {
				navigateToPath(link, dict);
				updateBreadCrumbs(adapterHolder);
			} else if (type == LinkType.ARTICLE || type == LinkType.SCROLL) {
				if(InputType.HEADWORD.equals(searchMode)){
					// setSearchText detaches searchTextWatcher, so clearing the text here does not
					// run the watcher.
					setSearchText("");
					navigateToPath(link, dict);
					updateBreadCrumbs(adapterHolder);
					LinkedList<Integer> path = dict.getPaths(link.listIndex, link.wordIndex);
					// The last path element is the entry's own position in its parent list, and
					// the rest are its ancestors, as in getParents; for a path 4, 12, 3, position
					// 3 is selected.
					int index = path.removeLast();
					boolean isTablet = DialogUtils.tabletMode;
					// find item in list
					WordItem item = listView.getItem(index);
					// Selection and current position are set even when no item exists at that
					// index; on tablets openWordItem then receives null and does nothing.
					if (item != null) {
						if (!TextUtils.isEmpty(link.label))
							item.setLabel(link.label);
						// Only leaf entries are marked; catalogs are just selected.
						if (!item.hasHierarchy())
							listView.markItem(index, true);
					}
					listView.setSelection(index);
					listView.setCurrent(index);
					if (isTablet) {
						openWordItem(item, true);
					}
				}else{
					openArticle(hit, false);
				}
			} else if (LinkType.SMART_NAVIGATE_ARTICLE.equals(type)) {
				// Smart navigation does nothing outside headword mode.
				if(InputType.HEADWORD.equals(searchMode)){
					navigateToPath(link, dict);
					updateBreadCrumbs(adapterHolder);
					LinkedList<Integer> path = dict.getPaths(link.listIndex, link.wordIndex);
					int index = path.removeLast();
					selectItem(index, true, true, DialogUtils.tabletMode);
				}
			}
		}
	}

	/**
	 * Pops every level without restoring words, then pushes each ancestor from getParents, keeping
	 * the path returned by the last addPath. With no ancestors the path stays null and the link's
	 * list is left at its root. The dictionary is reset and moved to that path only after the
	 * stack is rebuilt, so the new adapter shows the entry's parent level.
	 */
	public final void navigateToPath(ArticleLink link, Dictionary dict){
		// reset history
		while(adapterHolder.isActive()){
			popHistory(false);
		}
		List<WordItem> newHistoryList = getParents(dict, link.listIndex, link.wordIndex);
		LinkedList<Integer> path = null;
		for(WordItem element : newHistoryList){
			adapterHolder.push(element, null);
			List<Integer> localPath = element.getPath();
			path = adapterHolder.addPath(localPath, element.getIndex());
		}
		dict.selectWordlist(link.listIndex).resetWordSelection();
		if(null != path){
			dict.restorePath(path);
		}
		adapterHolder.adapter = createSearchAdapter(wordsActivity, dict);
		// createSearchAdapter already stores its adapter in the holder; the list view still has to
		// be given it.
		adapterHolder.listView.setAdapter(adapterHolder.adapter);
	}

	/**
	 * Back climbs one level while the history is active and the drawer is closed, and returns
	 * focus to search after the last level; in every other case it returns false, leaving the key
	 * unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if(KeyEvent.KEYCODE_BACK == keyCode){
			if(null != adapterHolder && adapterHolder.isActive() && false == wordsActivity.getDrawer().isOpen()){
				popHistory(true);
				if(false == adapterHolder.isActive()){
					requestSearchFocus();
				}
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Without tablet mode this always reports success; in tablet mode it fails when there is no
	 * translation fragment or the fragment declines the word.
	 */
	@Override
	public boolean translateWord(WordItem word, String originalWord) {
		boolean translated = true;
		if(DialogUtils.tabletMode){
			if(null == wordsActivity.translationFragment || !wordsActivity.translationFragment.translate(word, originalWord)){
				translated = false;
			}
		}
		return translated;
	}

	/**
	 * Uses the same lazy holder creation as createSearchAdapter, but with the superclass's
	 * headword adapter.
	 */
	@Override
	public WordListAdapter createHeadwordAdapter(Dictionary dict) {
		if(null == adapterHolder){
			adapterHolder = new SearchAdapters(listView, super.createHeadwordAdapter(dict));
		}else{
			adapterHolder.adapter = super.createHeadwordAdapter(dict);
		}

		String msg = this.hashCode() + "|" + "\t" + "WordsFragmentCald.createSearchAdapter dict: " + new DictionaryInfo(dict);
		return adapterHolder.adapter;
	}

	/**
	 * Descends one level into a word. The list view's state is saved before its adapter is
	 * replaced, so popHistory can bring back the scroll position. storedScrollPos indexes the new
	 * child list, and in two-pane layouts a leaf at that position is selected at once.
	 */
	public final void addToHistory(WordItem currentWordParam, final int storedScrollPos) {
		final SearchAdapters holder = adapterHolder;
		Parcelable bookmark = holder.listView.saveState();
		holder.entries.addFirst(new Pair<WordItem, Parcelable>(currentWordParam, bookmark));
		WordItem currentWord = currentWordParam;
		// A reference is located by its global index in the list it really belongs to; other words
		// by their own index and list.
		int headwordId = currentWord.isReference() ? currentWord.getGlobalIndex() : (currentWord.getIndex()) ;
		int listIndex = currentWord.isReference() ? currentWord.getRealListIndex() : currentWord.getListIndex();
		Dictionary dict = getDictionary().selectWordlist(listIndex).resetWordSelection();
		// The holder combines the word's path with its id into the new current path, and the
		// dictionary is moved there before the adapter is rebuilt from it.
		dict.restorePath(adapterHolder.addPath(currentWord.getPath(), headwordId));
		recreateAdapter(dict);
		if(null != wordsActivity.translationFragment){
			if(false == adapterHolder.adapter.getWordItem(storedScrollPos).hasHierarchy()){
				cancelSearch();
				selectItem(storedScrollPos, true, true, true);
			}
		}
		// hide keyboard
		hideKeyboard();
	}

	/**
	 * Acts only when a translation fragment exists. A catalog opens its first child instead; a
	 * leaf has any leftover search result cleared before its article is shown, with the keyboard
	 * left open.
	 */
	@Override
	public void openWordItem(WordItem toOpen, boolean clear) {
		if(null != toOpen && null != wordsActivity.translationFragment){
			WordItem wordToShow;
			if(toOpen.hasHierarchy()){
				wordToShow = getDictionary().getFirstChild(toOpen);
			}else{
				wordToShow = toOpen;
				if(null != wordToShow.getSearchResult()){
					wordToShow.setSearchResult(null);
				}
			}
			boolean closeKeyboard = false;
			openArticle(wordToShow, closeKeyboard);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		final int idThesaurus = ResourceUtils.getId("smart_thesaurus");
		// The thesaurus id comes from a run-time lookup rather than a constant, so it cannot be a
		// switch case and is tested first.
		if(idThesaurus == item.getItemId()){
			final WordsActivity wa = wordsActivity;
			wa.getDirection();
			WissenwertesActivity.open(wa, getDictionaryMode());
			handled = true;
		}else{
			switch (item.getItemId()) {
				case R.id.direction:
					new DialogRequest(DialogType.SWITCH_LANGUAGE).show(wordsActivity, new SearchFocusListener(this));
					handled = true;
					break;
				case R.id.search_mode:
					modeButton.performClick();
					break;
				default:
					break;
			}
		}
		return handled;
	}

	/**
	 * Opens the level that holds parentWord. A top-level word pops one level when history is
	 * active. Otherwise the word's list is reset and its path walked level by level, with
	 * setCatalog descending after each push. parentWord's index is then selected in the resulting
	 * list.
	 */
	@Override
	public void showCollocations(WordItem parentWord) {
		List<Integer> path = parentWord.getPath();
		Dictionary dict = getDictionary();
		if(path.isEmpty() && adapterHolder.isActive()){
			// clear history
			popHistory(false);
		}else{
			dict.selectWordlist(parentWord.getRealListIndex());
			final SearchAdapters holder;
			if(adapterHolder.isActive()){
				// With history already active, the walk is recorded in a detached holder without
				// list view or adapter, leaving adapterHolder's stack as it is; the breadcrumbs
				// then show the detached holder's entries.
				holder = new SearchAdapters(null, null);
			}else{
				holder = adapterHolder;
			}
			dict.resetWordSelection();
			for(int index : path){
				// No list state is saved when the holder has no list view.
				Parcelable bookmark = null != holder.listView ? holder.listView.saveState() : null;
				WordItem matchEntry = dict.getItem(null, index, false, false);
				holder.push(matchEntry, bookmark);
				dict.setCatalog(index);
				holder.path = dict.getCurrentPath();
			}
			recreateAdapter(dict);
			updateBreadCrumbs(holder);
		}
		int storedScrollPos = parentWord.getIndex();
		boolean handleClear = true;
		boolean closeKeyboard = false;
		selectItem(storedScrollPos, handleClear, closeKeyboard, false);
	}

	/**
	 * Builds and attaches a fresh adapter from the dictionary's current state and refreshes the
	 * breadcrumbs. In headword mode with no active history, selectWordForQuery re-selects the
	 * typed word. The list id and path are captured before that and restored after, so the
	 * dictionary ends where it started.
	 */
	public final void recreateAdapter(Dictionary dict) {
		adapterHolder.adapter = super.createSearchAdapter((ActionBarActivity)getActivity(), dict);
		adapterHolder.listView.setAdapter(adapterHolder.adapter);
		String msg = this.hashCode() + "|" + "\t" + "WordsFragmentCald.recreateAdapter  dict: " + new DictionaryInfo(dict);

		updateBreadCrumbs(adapterHolder);

		// restore selection
		if(InputType.HEADWORD.equals(searchMode)){
			int listId = dict.getCurrentWordlistIndex();
			LinkedList<Integer> path = dict.getCurrentPath();
			if(false == adapterHolder.isActive()){
				// reselect search item if it is visible
				String originalQuery = searchInput.getText().toString().trim();
				selectWordForQuery(originalQuery, dict);
			}
			dict.selectWordlist(listId);
			dict.resetWordSelection();
			dict.restorePath(path);
		}
	}

	@Override
	public void searchFromText(String query) {
		Dictionary dict = getDictionary();
		dict.resetWordSelection();
		// A negative index means no match and leaves searchResult null.
		int searchIndex = AppSettings.getInstance().findWordIndex(dict, query);
		WordItem searchResult = null;
		WordListAdapter listAdapter = getListAdapter();
		if(null != listAdapter && listAdapter instanceof FulltextWordAdapter){
			FulltextWordAdapter fullTextAdapter = (FulltextWordAdapter) listAdapter;
			// In a grouped full-text list the index points at a hit, which resolves through its
			// reference to the real entry.
			if(fullTextAdapter.isGrouped() && searchIndex >= 0){
				WordItem item = fullTextAdapter.getWordItem(searchIndex);
				// A hit leads to its entry; without one there is no base word.
				if(null != item && item.isReference()){
					item = dict.getItemByGlobalIndex(item.getRealListIndex(), item.getGlobalIndex(), false);
				}else{
					item = null;
				}
				searchResult = item;
			}
		}
		if(null == searchResult){
			searchResult = searchIndex < 0 ? null : dict.getItem(null, searchIndex, false, false);
		}
		// A catalog is entered as a new history level at position 0, and a leaf has its article
		// opened; with no match, or while history is active, only the keyboard is hidden.
		if(null != searchResult && searchResult.getIndex() >= 0 && false == adapterHolder.isActive()){
			if(searchResult.hasHierarchy()){
				hideKeyboard();
				addToHistory(searchResult, 0);
			}else{
				boolean closeKeyboard = true;
				openArticle(searchResult, closeKeyboard);
			}
		}else{
			hideKeyboard();
		}
	}

	/**
	 * Any typing unwinds the whole history. untilWordListId ends as the list id of the oldest
	 * entry, peeked before the last pop. The adapter is rebuilt only if that list is a catalog.
	 */
	@Override
	public void onQueryChanged(String query) {
		if(null != adapterHolder && adapterHolder.isActive()){
			// clear the stack and reset context
			int untilWordListId = Integer.MIN_VALUE;
			while(adapterHolder.isActive()){
				WordItem top = adapterHolder.peek().first;
				int wordListId = top.getListIndex();
				untilWordListId = wordListId;
				adapterHolder.pop();
			}
			// The loop only pops the holder and never restores a dictionary path, so the selection
			// is reset here; the breadcrumbs hide because the holder is now inactive.
			getDictionary().resetWordSelection();
			updateBreadCrumbs(adapterHolder);
			// untilWordListId always holds a real list id here, since the loop runs at least once
			// under the outer check.
			boolean recreate = wordsActivity.dictionaryConfig.getCatalogIndexes().contains(untilWordListId);
			if(recreate){
				recreateAdapter(getDictionary());
			}
		}
	}

	


	public int getDictionaryMode() {
		return 1;
	}

	/**
	 * Pops one level. The top entry is peeked first for its saved list state and word; then the
	 * dictionary is moved to that word's list and to the path that pop returns. Callers in this
	 * class check isActive first, except the static collapseHistory.
	 */
	public final void popHistory(boolean restoreWord) {
		Pair<WordItem, Parcelable> top = adapterHolder.peek();
		Parcelable restoreKey = top.second;
		WordItem lastItem = top.first;
		int wordListId = lastItem.getListIndex();
		Dictionary dict = getDictionary().selectWordlist(wordListId).resetWordSelection();
		dict.restorePath(adapterHolder.pop());
		if(lastItem.isReference()){
			// For a reference, the level is rebuilt as a headword adapter over the primary
			// dictionary's list with that id, not through recreateAdapter.
			Dictionary d = wordsActivity.dictionaryConfig.primaryDictionary.selectWordlist(wordListId);
			adapterHolder.adapter = super.createHeadwordAdapter(d);
			adapterHolder.listView.setAdapter(adapterHolder.adapter);
			String msg = this.hashCode() + "|" + "\t" + "WordsFragmentCald.recreateSearchAdapter dict: " + new DictionaryInfo(d);
			updateBreadCrumbs(adapterHolder);
		}else{
			recreateAdapter(dict);
		}
		if(null != restoreKey){
			adapterHolder.listView.restoreState(restoreKey);
		}
		// Tablets always reselect. A checked row is opened; if none is checked and there is no
		// saved list state, the list scrolls to the popped word's index.
		if(restoreWord || DialogUtils.tabletMode){
			int index = adapterHolder.listView.getCheckedPosition();
			if(-1 != index){
				boolean handleClear = false;
				boolean closeKeyboard = false;
				selectItem(index, handleClear, closeKeyboard, true);
			}else if(null == restoreKey){
				int scrollTo = lastItem.getIndex();
				adapterHolder.listView.setSelection(scrollTo);
			}
		}
	}

	@Override
	public void refreshView() {
		super.refreshView();
		final ActionBarActivity activity = (ActionBarActivity) getActivity();
		// Skipped when the fragment has no activity or the activity has no action bar.
		final ActionBar bar = null != activity ? activity.getSupportActionBar() : null;
		if(null != bar){
			String customTitle = ResourceUtils.getStringByName("words_activity_title");
			bar.setTitle(customTitle);
			bar.setSubtitle((CharSequence)null);
		}
	}

	public void setSearchText(String query) {
		SearchPrefs.setUserInputFor(wordsActivity, query);
		SearchPrefs.saveState(wordsActivity);
		// The watcher is detached while the text is set, so this change does not run it; the clear
		// button is updated directly instead.
		searchInput.removeTextChangedListener(searchTextWatcher);
		searchInput.setText(query);
		updateClearButton(query);
		searchInput.addTextChangedListener(searchTextWatcher);
		selectSearchText();
	}

	/**
	 * The catalog entries above an entry, from the root down; the dictionary is left at the
	 * entry's level.
	 */
	public final List<WordItem> getParents(Dictionary dict, int listIndex, int globalIndex) {
		List<WordItem> parents = new ArrayList<WordItem>();
		LinkedList<Integer> path = dict.getPaths(listIndex, globalIndex);
		// Drops the entry's own position; a path 4, 12, 3 yields the item at 4 in the root and the
		// item at 12 inside it.
		if (!path.isEmpty()) {
			path.removeLast();
		}
		dict.selectWordlist(listIndex).resetWordSelection();
		for (int index : path) {
			parents.add(dict.getItem(null, index, false, false));
			dict.setCatalog(index);
		}
		return parents;
	}

}
