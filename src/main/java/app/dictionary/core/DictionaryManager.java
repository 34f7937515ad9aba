/*
 * Builds the lookup tables for every word list in the main engine and holds the five Dictionary
 * objects that read them. The constructor walks each list index, switching every non-null engine
 * to it, and files the index under its list type; dictionary lists, and enabled context lists, are
 * also grouped by alphabet id. After the engines are reset to list 0, the primary dictionary maps
 * language-pair strings to list indexes and reads the additional-info words. Callers then query
 * indexes by type or direction, attach session state, open installed sources, and call closeAll to
 * shut everything down.
 */
package app.dictionary.core;

import android.content.Context;

import app.dictionary.ui.AppSettings;
import app.engine.wordlist.EngineWordList;
import app.engine.wordlist.WordListInfo;
import app.lookup.WordFinder;
import app.purchase.DialogUtils;
import app.catalog.Component;
import app.catalog.Product2;
import app.purchase.util.TextNormalizer;

import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;
import com.evrivo.wrappers.engine.JNIEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DictionaryManager {

	public final JNIEngine mainEngine;
	/**
	 * Falls back from the first dictionary list to the first catalog list, then to 0 when both are
	 * empty, so the empty case returns the same value as list 0.
	 */
	public int getFirstDictionaryIndex() {
		return !this.getDictionaryIndexes().isEmpty() ? this.getDictionaryIndexes().get(0) : !this.getCatalogIndexes().isEmpty() ? this.getCatalogIndexes().get(0) : 0;
	}

	/**
	 * An unknown alphabet id gives an immutable empty list, so callers can iterate without a null
	 * check but must not add to the result.
	 */
	public List<Integer> getIndexesByKey(int script) {
		return this.indexesByKey.containsKey(script) ? this.indexesByKey.get(script) : Collections.emptyList();
	}
	
	/**
	 * Filled once in the constructor with one list for each of thirteen types; any other type,
	 * such as CONTEXT or AUXILIARY_SEARCH, gets null from getListIndexes.
	 */
	public final HashMap<JNIEngine.eWordListType, List<Integer>> listsByType;
	/**
	 * Keyed by DictionaryPair.toString() of each non-mixed dictionary list, so a later list with
	 * the same pair replaces an earlier one.
	 */
	public final HashMap<String, Integer> directionIndexes;
	/**
	 * Same keying for full-search-text lists; getDirectionIndex consults it only when a pair has
	 * no dictionary list.
	 */
	public final HashMap<String, Integer> fallbackDirectionIndexes;
	
	/**
	 * Alphabet id to list indexes, in ascending list order.
	 */
	public final HashMap<Integer, LinkedList<Integer>> indexesByKey;
	
	public final Dictionary primaryDictionary;
	
	public final Dictionary secondDictionary;
	public final Dictionary translationDictionary;
	public final Dictionary searchDictionary;
	public final Dictionary flashCardDictionary;
	public DictionaryGroup extraDictionaries;
	public Map<String, DictionaryHolder> sessionsByName;
	
	public final HashSet<ResourceHandle> openResources;
	public final DictionaryHelper options;
	
	/**
	 * Word position to word text from the additional-info lists; positions restart at 0 for each
	 * list, so a later list replaces the texts an earlier one stored at the same positions.
	 */
	public final HashMap<Integer, String> infoByIndex;
	public final JNIEngine secondEngine;
	public final JNIEngine translationEngine;
	public final JNIEngine searchEngine;
	/** The sound bases of the session, by language. */
	public app.lookup.DictionaryManager sessionState;
	/** The style found words are shown in: highlighted (true) or plain. */
	public final AtomicBoolean wordStyle = new AtomicBoolean(true);

	public DictionaryManager(Context context, JNIEngine engine, JNIEngine secondaryEngine, JNIEngine translationEngine, JNIEngine searchEngine, JNIEngine flashCardEngine, DictionaryHelper options) {
		
		this.infoByIndex = new HashMap<Integer, String>();
		this.indexesByKey = new HashMap<Integer, LinkedList<Integer>>();
		this.sessionsByName = new HashMap<String, DictionaryHolder>();
		this.openResources = new HashSet<ResourceHandle>();
		this.mainEngine = engine;
		this.options = options;
		this.secondEngine = secondaryEngine;
		this.translationEngine = translationEngine;
		this.searchEngine = searchEngine;
		// Engine slots may be null; every loop over this array skips them.
		JNIEngine[] engArray = new JNIEngine[]{engine, secondaryEngine, translationEngine, searchEngine, flashCardEngine};
		
		// initialize lists of indexes
		this.listsByType = new HashMap<JNIEngine.eWordListType, List<Integer>>();
		// The main engine's list count bounds both passes for all engines.
		int wordlistCount = this.mainEngine.getWordListCount();
		ArrayList<Integer> dictionaryIndexes = new ArrayList<Integer>(3);
		ArrayList<Integer> searchDictionaryIndexes = new ArrayList<Integer>(3);
		ArrayList<Integer> catalogIndexes = new ArrayList<Integer>();
		ArrayList<Integer> additionalInfoIndexes = new ArrayList<Integer>(5);
		ArrayList<Integer> fullSearchTextIndexes = new ArrayList<Integer>(5);
		ArrayList<Integer> fullTextAuxiliaryIndexes = new ArrayList<Integer>(5);
		ArrayList<Integer> morphologyArticlesIndexes = new ArrayList<Integer>(1);
		LinkedList<Integer> articlesHideInfoIndexes = new LinkedList<Integer>();
		LinkedList<Integer> flashCardsFrontIndexes = new LinkedList<Integer>();
		LinkedList<Integer> flashCardsBackIndexes = new LinkedList<Integer>();
		LinkedList<Integer> popupArticlesIndexes = new LinkedList<Integer>();
		LinkedList<Integer> interactiveContentIndexes = new LinkedList<Integer>();
		LinkedList<Integer> grammarTestIndexes = new LinkedList<Integer>();

		// check the first available engine for any list of the dictionary type
		boolean containsDictionaries = false;
		// The first pass only decides whether any list is a dictionary, which later decides
		// whether catalog lists are grouped by alphabet. It reads the type from a list header
		// field of the first non-null engine, without selecting the list.
		for (int i = 0; i < wordlistCount; i++) {
			JNIEngine firstEngine = null;
			for (JNIEngine current : engArray) {
				if( current!=null ) {
					firstEngine = current;
					break;
				}
			}
			if( firstEngine!=null &&
				JNIEngine.eWordListType.fromInt(JNIEngine.nativeOf(firstEngine).getListHeaderInt(firstEngine.getHandle(), i, 12)).equals(JNIEngine.eWordListType.DICTIONARY))
			{
				containsDictionaries=true;
				break;
			}
		}

		// the type of the first dictionary list found; only lists of this type are collected as dictionaries
		JNIEngine.eWordListType dictType = null;

		// The second pass selects each list on every engine before EngineWordList reads it from
		// the main engine.
		for (int i = 0; i < wordlistCount; i++) {
			JNIEngine.eWordListType listType = null;
			
			// switch every engine to the current list
			for (JNIEngine current : engArray) {
				if( current!=null ) {
					current.selectList(i);
				}
			}
			
			WordListInfo wordlist = new EngineWordList(mainEngine, i);
			
			listType = wordlist.getListType();
			switch(listType)
			{
			case DICTIONARY:
				// dictType is fixed by the first DICTIONARY or enabled CONTEXT list, and only
				// lists of that same type are collected after it. Example: lists CONTEXT then
				// DICTIONARY, with context lists enabled, give dictType CONTEXT, so index 0 is a
				// dictionary index and index 1 is left out.
				if (dictType == null) {
					dictType = listType;
				}
				if( dictType.equals(listType) ) {
					dictionaryIndexes.add(i);
					LinkedList indexes = (LinkedList) this.indexesByKey.get(wordlist.getAlphabetId());
					if(indexes == null) {
						indexes = new LinkedList();
						this.indexesByKey.put(wordlist.getAlphabetId(), indexes);
					}
					indexes.add(i);
				}
				break;
			case DICTIONARY_FOR_SEARCH:
				searchDictionaryIndexes.add(i);
				break;
			case CATALOG:
				// In additional-info catalog mode, catalog lists are filed as additional info and
				// never appear as catalogs; otherwise they are grouped by alphabet only when the
				// first pass found no dictionary list.
				if (AppSettings.CatalogMode.ADDITIONAL_INFO.equals(AppSettings.getInstance().getCatalogMode())) {
					additionalInfoIndexes.add(i);
					break;
				} else {
					catalogIndexes.add(i);
					if (!containsDictionaries) {
						LinkedList indexes = (LinkedList) this.indexesByKey.get(wordlist.getAlphabetId());
						if(indexes == null) {
							indexes = new LinkedList();
							this.indexesByKey.put(wordlist.getAlphabetId(), indexes);
						}

						indexes.add(i);
						}
					}
				break;
			case ADDITIONAL_INFO:
				additionalInfoIndexes.add(i);
				break;
			case FULL_SEARCH_TEXT:
				fullSearchTextIndexes.add(i);
				break;
			case FULL_TEXT_AUXILIARY:
				fullTextAuxiliaryIndexes.add(i);
				break;
			case MORPHOLOGY_ARTICLES:
				morphologyArticlesIndexes.add(i);
				break;
			case ARTICLES_HIDE_INFO:
				articlesHideInfoIndexes.add(i);
				break;
			case POPUP_ARTICLES:
				popupArticlesIndexes.add(i);
				break;
			case INTERACTIVE_INFO:
				interactiveContentIndexes.add(i);
				break;
			case FLASH_CARDS_FRONT:
				flashCardsFrontIndexes.add(i);
				break;
			case FLASH_CARDS_BACK:
				flashCardsBackIndexes.add(i);
				break;
			case GRAMMATICTEST:
				grammarTestIndexes.add(i);
				break;
			// Context lists count only when enabled, and then share the dictionary bucket and
			// alphabet grouping under the same dictType rule.
			case CONTEXT:
				if( LaunchApplication.isContextListEnabled() ) {
					if (dictType == null) {
						dictType = listType;
					}
					if( dictType.equals(listType) ) {
				dictionaryIndexes.add(i);
						LinkedList indexes = (LinkedList) this.indexesByKey.get(wordlist.getAlphabetId());
						if(indexes == null) {
							indexes = new LinkedList();
							this.indexesByKey.put(wordlist.getAlphabetId(), indexes);
						}
	
						indexes.add(i);
					}
				}
				break;
			default:
				break;
			}
		}

		// Every engine is reset to list 0 once scanning is done, so later code starts from the
		// first list.
		for (JNIEngine current : engArray) {
			if( current!=null ) {
				current.selectList(0);
			}
		}
		
		this.listsByType.put(JNIEngine.eWordListType.DICTIONARY, dictionaryIndexes);
		this.listsByType.put(JNIEngine.eWordListType.DICTIONARY_FOR_SEARCH, searchDictionaryIndexes);
		this.listsByType.put(JNIEngine.eWordListType.CATALOG, catalogIndexes);
		this.listsByType.put(JNIEngine.eWordListType.ADDITIONAL_INFO, additionalInfoIndexes);
		this.listsByType.put(JNIEngine.eWordListType.FULL_SEARCH_TEXT, fullSearchTextIndexes);
		this.listsByType.put(JNIEngine.eWordListType.FULL_TEXT_AUXILIARY, fullTextAuxiliaryIndexes);
		this.listsByType.put(JNIEngine.eWordListType.MORPHOLOGY_ARTICLES, morphologyArticlesIndexes);
		this.listsByType.put(JNIEngine.eWordListType.ARTICLES_HIDE_INFO, articlesHideInfoIndexes);
		this.listsByType.put(JNIEngine.eWordListType.FLASH_CARDS_FRONT, flashCardsFrontIndexes);
		this.listsByType.put(JNIEngine.eWordListType.FLASH_CARDS_BACK, flashCardsBackIndexes);
		this.listsByType.put(JNIEngine.eWordListType.POPUP_ARTICLES, popupArticlesIndexes);
		this.listsByType.put(JNIEngine.eWordListType.INTERACTIVE_INFO, interactiveContentIndexes);
		this.listsByType.put(JNIEngine.eWordListType.GRAMMATICTEST, grammarTestIndexes);

		// find all directions and corresponding indexes
		this.directionIndexes = new HashMap<String, Integer>();
		this.fallbackDirectionIndexes = new HashMap<String, Integer>();

		// The primary dictionary must exist before the direction maps are filled, because it
		// selects each list and reports its language pair; caches are passed only when options
		// exist.
		this.primaryDictionary = new Dictionary(context, mainEngine, options != null ? options.caches : null, this, "first");
		Iterator listCursor = dictionaryIndexes.iterator();
		int index;
		
		while(listCursor.hasNext()) {
			index = ((Integer)listCursor.next()).intValue();
			// Mixed lists have no single pair and are left out of the direction map.
			if( !this.primaryDictionary.isMixedList(index) ) {
				this.primaryDictionary.selectWordlist(index);
				this.directionIndexes.put(this.primaryDictionary.getCurrentPair().toString(), index);
			}
		}

		listCursor = this.getFullSearchTextIndexes().iterator();

		while(listCursor.hasNext()) {
			index = ((Integer)listCursor.next()).intValue();
			if( !this.primaryDictionary.isMixedList(index) ) {
				this.primaryDictionary.selectWordlist(index);
				this.fallbackDirectionIndexes.put(this.primaryDictionary.getCurrentPair().toString(), index);
			}
		}

		// create map of additional infos
		listCursor = additionalInfoIndexes.iterator();

		// Each additional-info list is selected in turn and all its words read; the primary
		// dictionary stays on whichever list these loops selected last.
		while(listCursor.hasNext()) {
			index = ((Integer)listCursor.next()).intValue();
			this.primaryDictionary.selectWordlist(index);

			for(int i = 0; i < this.primaryDictionary.getWordCount(); ++i) {
				this.infoByIndex.put(i, this.primaryDictionary.getWordText(i));
			}
		}
		
		// The other four dictionaries are built after the primary one finishes its scans, each on
		// its own engine with the same caches.
		this.flashCardDictionary = new Dictionary(context, flashCardEngine, this.options!=null ? this.options.caches : null, this, "flashcard");
		this.secondDictionary = new Dictionary(context, this.secondEngine, options != null ? options.caches : null, this, "second");
		this.translationDictionary = new Dictionary(context, this.translationEngine, options != null ? options.caches : null, this, "translation");
		this.searchDictionary = new Dictionary(context, this.searchEngine, options != null ? options.caches : null, this, "search");
	}

	/**
	 * Scans direction keys in hash-map order, which is unspecified, and returns the first whose
	 * native (first) language id matches, or -1. Keys are split by length: 5 characters as two
	 * 2-letter codes around a separator, 8 as two adjacent 4-letter codes, 9 as two 4-letter codes
	 * around a separator.
	 */
	public Integer indexForLanguage(int nativeLanguage) {
		Iterator iter = this.directionIndexes.keySet().iterator();

		while(iter.hasNext()) {
			String key = (String)iter.next();
			Language native_ = null;
			Language learned = null;
			if(key.length() == 5) {
				native_ = Language.from(key.substring(0, 2));
				learned = Language.from(key.substring(3, 5));
			} else if(key.length() == 8) {
				native_ = Language.fromLongCode(key.substring(0, 4));
				learned = Language.fromLongCode(key.substring(4, 8));
			} else if(key.length() == 9) {
				native_ = Language.fromLongCode(key.substring(0, 4));
				learned = Language.fromLongCode(key.substring(5, 9));
			}

			if(native_.id == nativeLanguage) {
				return this.directionIndexes.get(key);
			}
		}

		return -1;
	}

	public List<Integer> getListIndexes(JNIEngine.eWordListType type) {
		return this.listsByType.get(type);
	}

	/**
	 * Dictionary lists take priority over full-search-text lists for the same pair; null when
	 * neither map has the pair.
	 */
	public Integer getDirectionIndex(DictionaryPair pair) {
		return this.directionIndexes.containsKey(pair.toString()) ? this.directionIndexes.get(pair.toString()) : this.fallbackDirectionIndexes.get(pair.toString());
	}

	/**
	 * Handles marked external are left open but are still removed from the set.
	 */
	public final void closeSources() {
		for (ResourceHandle handle : openResources) {
			if ((handle.engine != null) && !handle.external) {
				handle.engine.close();
			}
		}
		openResources.clear();
	}

	/**
	 * Closes the current sources first, then opens a handle for each component id of the current
	 * product that resolves to an installed component.
	 */
	public void loadSources(Context context) {
		closeSources();
		for (String source : DialogUtils.getComponentIds(LaunchApplication.getCurrentProduct(), primaryDictionary)) {
			Component product = Product2.findGame(LaunchApplication.getCurrentProduct(), source);
			if(product != null && DialogUtils.isInstalled(LaunchApplication.getCurrentProduct(), product)) {
				openResources.add(new ResourceHandle(source, context, false));
			}
		}
	}

	/**
	 * Passes the same session state to all five dictionaries so they share it.
	 */
	public void setSessionState(app.lookup.DictionaryManager state) {
		this.sessionState = state;

		this.primaryDictionary.setDictionaryInfo(this.sessionState);
		this.secondDictionary.setDictionaryInfo(this.sessionState);
		this.translationDictionary.setDictionaryInfo(this.sessionState);
		this.searchDictionary.setDictionaryInfo(this.sessionState);
		this.flashCardDictionary.setDictionaryInfo(this.sessionState);
	}

	/**
	 * Order: extra sessions, the five dictionaries, caches, the session's word finders, the extra
	 * dictionary group, then sources. The finders' map is cleared after closing them.
	 */
	public void closeAll() {

		this.closeExtraDictionaries();

		if(this.primaryDictionary != null) {
			this.primaryDictionary.shutdown();
		}

		if(this.secondDictionary != null) {
			this.secondDictionary.shutdown();
		}

		if(this.translationDictionary != null) {
			this.translationDictionary.shutdown();
		}

		if(this.searchDictionary != null) {
			this.searchDictionary.shutdown();
		}

		if(this.flashCardDictionary != null) {
			this.flashCardDictionary.shutdown();
		}

		if(this.options != null) {
			this.options.closeCaches();
		}

		if(this.sessionState != null) {
			for (WordFinder finder : this.sessionState.dictionaries.values()) {
				finder.close();
			}
			this.sessionState.dictionaries.clear();
		}

		if (extraDictionaries != null) {
			for (Dictionary dict : extraDictionaries.dictionaries.values()) {
				dict.shutdown();
			}
		}

		closeSources();
	}

	/**
	 * Shuts down each holder's dictionary but leaves the holders in the map.
	 */
	public final void closeExtraDictionaries() {
		if (sessionsByName != null) {
			for(Object key : sessionsByName.keySet()) {
				DictionaryHolder holder = sessionsByName.get(key);
				if (holder != null) {
					holder.dictionary.shutdown();
				}
			}
		}
	}

	public boolean isInDictionaryOrCatalog(int index) {
		return this.getDictionaryIndexes().contains(index) || this.getCatalogIndexes().contains(index);
	}

	public List<Integer> getAdditionalInfoIndexes() {
		return this.listsByType.get(JNIEngine.eWordListType.ADDITIONAL_INFO);
	}

	public List<Integer> getArticlesHideInfoIndexes() {
		return this.listsByType.get(JNIEngine.eWordListType.ARTICLES_HIDE_INFO);
	}

	public List<Integer> getCatalogIndexes() {
		return this.listsByType.get(JNIEngine.eWordListType.CATALOG);
	}

	/**
	 * Uses the list type chosen in settings, falling back to dictionary lists when that type has
	 * none; null when both are empty, otherwise the result of selecting the first list on the
	 * primary dictionary.
	 */
	public Dictionary getDefaultDictionary() {
		List<Integer> indexes = this.listsByType.get(AppSettings.getInstance().getDefaultListType());
		if (indexes.isEmpty()) {
			indexes = this.listsByType.get(JNIEngine.eWordListType.DICTIONARY);
		}
		
		return indexes.isEmpty() ? null : this.primaryDictionary.selectWordlist(indexes.get(0).intValue());
	}

	public List<Integer> getDictionaryIndexes() {
		return this.listsByType.get(JNIEngine.eWordListType.DICTIONARY);
	}

	public List<Integer> getFlashCardsBackIndexes() {
		return this.listsByType.get(JNIEngine.eWordListType.FLASH_CARDS_BACK);
	}

	public List<Integer> getFlashCardsFrontIndexes() {
		return this.listsByType.get(JNIEngine.eWordListType.FLASH_CARDS_FRONT);
	}

	public List<Integer> getFullSearchTextIndexes() {
		return this.listsByType.get(JNIEngine.eWordListType.FULL_SEARCH_TEXT);
	}

	public List<Integer> getGrammarTestIndexes() {
		return this.listsByType.get(JNIEngine.eWordListType.GRAMMATICTEST);
	}

	public List<Integer> getMorphologyArticlesIndexes() {
		return this.listsByType.get(JNIEngine.eWordListType.MORPHOLOGY_ARTICLES);
	}

	public boolean hasDictionary() {
		return !getDictionaryIndexes().isEmpty();
	}

	/**
	 * Flash cards need at least one front list and one back list.
	 */
	public boolean hasFlashCards() {
		return !getFlashCardsFrontIndexes().isEmpty() && !getFlashCardsBackIndexes().isEmpty();
	}

	@Override
	public String toString() {
		// Example result: "DictionaryManager Lists: <TYPE>: <INDEXES>; DICTIONARY: 0, 2; " then a
		// line of "#0 <pair>; " entries, with types in hash-map order and empty types left out.
		StringBuilder text = new StringBuilder(DictionaryManager.class.getSimpleName());
		text.append(" Lists: <TYPE>: <INDEXES>; ");

		for(JNIEngine.eWordListType type : this.listsByType.keySet()) {
			if(!this.listsByType.get(type).isEmpty()) {
				text.append(type);
				text.append(": ");
				text.append(TextNormalizer.join(this.listsByType.get(type), ", "));
				text.append("; ");
			}
		}

		text.append("\n");
		text.append("Directions of DICTIONARY lists: ");
		Iterator pairs = this.directionIndexes.keySet().iterator();

		while(pairs.hasNext()) {
			String pair = (String)pairs.next();
			text.append("#");
			text.append(this.directionIndexes.get(pair));
			text.append(" ");
			text.append(pair);
			text.append("; ");
		}

		return text.toString();
	}

	/** The lists the words screen shows: the dictionary lists. */
	public List<Integer> getVisibleLists() {
		return getDictionaryIndexes();
	}

	/** The list of a direction, where a word of another list is looked up again; null when none. */
	public Integer findAliasList(DictionaryPair pair) {
		return getDirectionIndex(pair);
	}

	/** The lists of the directions. */
	public List<Integer> getAliasLists() {
		// Returns a new list, so callers may change it without touching the map.
		return new ArrayList<Integer>(directionIndexes.values());
	}
}
