/*
 * Wraps one opened JNIEngine as a dictionary. It forwards word, search, morphology, picture and
 * history calls to the native engine, and it assembles WordItem objects from an entry's variants,
 * catalog path, language pair and interactive links. Nearly every engine access runs inside
 * synchronized(engine), so threads share one engine position at a time, and recordItem, which
 * holds both locks, takes the engine before this object. Many methods move the engine's shared
 * position (the current word list plus the entered catalog path) and then put it back with
 * selectWordlist, resetWordSelection and restorePath. Result lists created by searches are tracked
 * in customLists, and variant-type lookups are cached for the current list.
 */
package com.evrivo.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseIntArray;

import app.common.base.interactive.model.InteractiveItem;
import app.purchase.util.ByteCodec;
import app.purchase.util.TextNormalizer;
import app.dictionary.cards.model.SortableEntry;
import app.dictionary.core.DictionaryHelper;
import app.dictionary.core.DictionaryManager;
import app.dictionary.core.DictionaryPair;
import app.dictionary.core.DictionaryState;
import app.dictionary.core.ImageSource;
import app.dictionary.core.Language;
import app.dictionary.core.SearchResult;
import app.dictionary.core.SearchTask;
import app.dictionary.core.SearchTaskRunner;
import app.dictionary.core.SortableEntryComparator;
import app.dictionary.core.WordSearchController;
import app.dictionary.core.adapter.DictionaryAdapter;
import app.dictionary.core.history.HistoryRecord;
import app.engine.wordlist.EngineWordList;
import app.engine.wordlist.WordListHeaderSource;
import app.engine.wordlist.WordListInfo;
import app.dictionary.api.HeaderSource;
import app.lookup.WordFinder;
import app.search.BaseFormGroup;
import app.dictionary.ui.AppSettings;

import com.oup.elt.collocations.R;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.jni.engine.TMetadataExtKey;
import com.evrivo.morphology.jni.Native;
import com.evrivo.translation.SldStyleInfo;
import com.evrivo.wrappers.engine.JNIEngine;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class Dictionary {
    /**
     * Indexes of the result lists that searches on this engine created. uncoverHierarchy,
     * checkSubwordsState and getSubWordsCount return -1 for a current list missing from this set,
     * and clearCustomLists removes each listed index from the engine before emptying the set.
     */
    public final Set<Integer> customLists = new TreeSet<Integer>();
    public final int dictionaryId;
    public final HashSet<DictionaryListener> listeners = new HashSet<DictionaryListener>();
    public final String version;
    public final String dictName;
    public final JNIEngine engine;
    public final DictionaryHelper.CacheNode baseWordList;
    public final DictionaryManager dictionaryManager;
    public SearchTaskRunner listenerHelper;
    public Context context;
    /**
     * Pairs the word list index the cache belongs to with a map from variant type to the engine's
     * real variant index. It starts as (-1, null) and clearCustomLists sets it back to that, so
     * the next getRealVariantIndex call on a list builds a fresh map.
     */
    public Pair<Integer, SparseIntArray> variantCache = new Pair<Integer, SparseIntArray>(Integer.valueOf(-1), null);
    public ImageSource imageProvider;
    /**
     * Null means "not computed yet"; hasPairedList() fills it on first use and returns the stored
     * answer afterwards, and nothing here resets it.
     */
    public Boolean hasPairedList = null;
    /** The sound bases of the session, by language. */
    public app.lookup.DictionaryManager catalog;
    public ArrayList<SldStyleInfo> styles;
    /**
     * Taken from AppSettings when the dictionary is built; buildItem passes variant 9 through it
     * when it is set and uses the raw text when it is null.
     */
    public final Dictionary.StringResolver stringResolver;
    /**
     * Set by setSortFlag; when true, findWordIndex checks a found entry with the engine's strCmpA
     * comparison instead of the case-insensitive compareIgnoreCase.
     */
    public boolean customSort;

    /**
     * Requires an engine that is already open, and throws IllegalStateException otherwise. The
     * engine field is assigned before setRegistrationMode, readDictionaryId and getVersion run,
     * because each of them locks on and calls this.engine.
     */
    public Dictionary(Context context, JNIEngine engine, DictionaryHelper.CacheNode baseWordList, DictionaryManager dictionaryManager, String dictName) {
        this.stringResolver = AppSettings.getInstance().getStringResolver();
        Pattern.compile("\t");
        if (!engine.isOpen()) {
            throw new IllegalStateException("The dictionary is supposed to work with an opened engine.");
        } else {
            this.context = context;
            this.engine = engine;
            this.baseWordList = baseWordList;
            this.dictionaryManager = dictionaryManager;
            // The registration mode is set to the ordinal of regSuper before the id and version
            // are read from the engine.
            this.setRegistrationMode(WordSearchController.RegistrationLevel.regSuper.ordinal());
            this.dictionaryId = this.readDictionaryId();
            this.version = this.getVersion();
            this.dictName = dictName;
        }
    }

    // Renders SVG picture data into PNG bytes; the original bytes are returned when parsing fails
    public static byte[] renderSvgToPng(byte[] bytes, int width, int height) {
        // The picture bytes are turned into text by TextNormalizer and then re-encoded with
        // getBytes(), which uses the platform's default charset, before the SVG parser reads them.
        String svg = TextNormalizer.decode(bytes);
        Picture svgBase;
        try {
            svgBase = SVG.getFromInputStream(new ByteArrayInputStream(svg.getBytes())).renderToPicture();
        } catch (SVGParseException e) {
            return bytes;
        }

        // A non-positive width or height falls back to the picture's own size; when that is still
        // not positive, the original bytes are returned unrendered. For example, width 0 and
        // height 40 take the picture's width and keep 40.
        if (width <= 0 || height <= 0) {
            if (width <= 0) {
                width = svgBase.getWidth();
            }

            if (height <= 0) {
                height = svgBase.getHeight();
            }

            if (width <= 0 || height <= 0) {
                return bytes;
            }
        }

        // Width and height are scaled by the display density to get pixels: height 40 at density
        // 2.0 becomes 80.
        float density = LaunchApplication.getAppResources().getDisplayMetrics().density;
        height = Math.round((float) height * density);
        int widthScaled;
        // With scaleSvgByHeight the pixel width keeps the picture's aspect ratio and the given
        // width is not used: a 200 by 100 picture at pixel height 80 becomes 160 wide. Otherwise
        // the given width is scaled by the density like the height.
        if (AppSettings.getInstance().scaleSvgByHeight()) {
            double factor = (double) height;
            double sourceWidth = svgBase.getWidth();
            double sourceHeight = svgBase.getHeight();
            widthScaled = (int) Math.round(sourceWidth / sourceHeight * factor);
        } else {
            widthScaled = Math.round((float) width * density);
        }

        Bitmap bitmap = Bitmap.createBitmap(widthScaled, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // drawPicture stretches the whole picture into the bitmap's rectangle, so a width and
        // height with another ratio than the picture distort it.
        canvas.drawPicture(svgBase, new Rect(0, 0, widthScaled, height));
        byte[] result = bytes;
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The bitmap is encoded as PNG into memory and the resulting byte array replaces the
            // SVG bytes as the return value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            result = stream.toByteArray();
        }

        return result;
    }

    /**
     * Returns the number of entries at the engine's current position (the selected list or the
     * catalog entered in it); locking on the engine, as nearly every method here does, keeps it
     * consistent with other threads' moves.
     */
    public int getWordCount() {
        synchronized (this.engine) {
            return this.engine.getWordCount();
        }
    }

    public boolean hasTranslation(int globalIndex) {
        synchronized (this.engine) {
            return this.engine.jni.hasTranslation(this.engine.getHandle(), globalIndex);
        }
    }

    public WordFinder getCatalogEntry() {
        // The list's language id is read first, under the engine lock alone, so this method never
        // waits for the engine while holding this object's lock.
        int listRealIndex = this.getCurrentListRealIndex();
        synchronized (this) {
            if (this.catalog == null) {
                return null;
            }
            return this.catalog.getDictionary(listRealIndex);
        }
    }

    public boolean containsCustomList(int globalIndex) {
        synchronized (this.engine) {
            return this.customLists.contains(globalIndex);
        }
    }

    /**
     * The styles are fetched from the engine on the first call and the same cached list is
     * returned afterwards.
     */
    public List<SldStyleInfo> getStyles() {
        synchronized (this.engine) {
            if (this.styles == null) {
                this.styles = this.engine.getStyles();
            }

            return this.styles;
        }
    }

    public boolean isListSorted(int listIndex) {
        synchronized (this.engine) {
            return this.engine.jni.isListSorted(this.engine.getHandle(), listIndex);
        }
    }

    public final JNIEngine.eWordListType getCurrentListType() {
        synchronized (this.engine) {
            return this.getListType(this.getCurrentWordlistIndex());
        }
    }

    public boolean isMixedList(int wordListIndex) {
        synchronized (this.engine) {
            return this.engine.jni.isMixedList(this.engine.getHandle(), wordListIndex);
        }
    }

    public String getVersion() {
        synchronized (this.engine) {
            return this.engine.jni.getDictionaryMajorVersion(this.engine.getHandle()) + "." + this.engine.jni.getDictionaryMinorVersion(this.engine.getHandle());
        }
    }

    public boolean isSeparator(int globalIndex) {
        synchronized (this.engine) {
            return this.engine.jni.isSeparator(this.engine.getHandle(), globalIndex);
        }
    }

    public Dictionary setCatalog(int globalIndex) {
        synchronized (this.engine) {
            this.engine.jni.setCatalog(this.engine.getHandle(), globalIndex);
            return this;
        }
    }

    // True when a dictionary word list has a counterpart with the reversed direction
    public boolean hasPairedList() {
        synchronized (this.engine) {
            if (this.hasPairedList == null) {
                boolean result;
                int wordListCount = this.getWordlistCount();
                WordListInfo info = null;

                int baseIndex;
                // Finds the first word list whose type is DICTIONARY; baseIndex ends equal to
                // wordListCount when there is none, and the answer is then false.
                for (baseIndex = 0; baseIndex < wordListCount; ++baseIndex) {
                    info = this.getWordListInfo(baseIndex);
                    if (info.getListType() == JNIEngine.eWordListType.DICTIONARY) {
                        break;
                    }
                }

                if (baseIndex < wordListCount) {
                    int sourceAlphabetId = info.getAlphabetId();
                    int languageId = info.getLanguageId();

                    int j;
                    // Looks after the base list for another DICTIONARY list whose alphabet and
                    // language ids are swapped. For example, a base list with alphabet id 1 and
                    // language id 2 is paired when a later dictionary list has alphabet id 2 and
                    // language id 1.
                    for (j = baseIndex + 1; j < wordListCount; ++j) {
                        WordListInfo other = this.getWordListInfo(j);
                        if (other.getListType() == JNIEngine.eWordListType.DICTIONARY && other.getAlphabetId() == languageId && other.getLanguageId() == sourceAlphabetId) {
                            break;
                        }
                    }

                    result = j < wordListCount;
                } else {
                    result = false;
                }

                // The answer is stored in the Boolean field, so later calls skip both scans.
                this.hasPairedList = result;
            }

            return this.hasPairedList;
        }
    }

    /**
     * The engine is asked to switch only when the wanted list differs from the current one.
     * Returning this lets callers chain a read on the newly selected list, as in
     * selectWordlist(i).getItem(...).
     */
    public Dictionary selectWordlist(int wordListIndex) {
        synchronized (this.engine) {
            if (this.engine.getCurrentWordlistIndex() != wordListIndex) {
                this.engine.jni.setCurrentWordlist(this.engine.getHandle(), wordListIndex);
            }

            return this;
        }
    }

    public boolean isSymmetricPair() {
        // Compares the source and target languages of the current list's pair; true when both are
        // the same language.
        DictionaryPair pair = this.getPair(this.getCurrentWordlistIndex());
        return pair.source.equals(pair.target);
    }

    public int setLocalizationByIndex(int localizationIndex) {
        synchronized (this.engine) {
            return this.engine.jni.setLocalizationByIndex(this.engine.getHandle(), localizationIndex);
        }
    }

    /**
     * Calls enterCatalog(-1) on the engine. The save-and-restore sequences in this class call it
     * before restorePath, so a saved path is re-entered from the list's top level rather than from
     * wherever the engine stood.
     */
    public Dictionary resetWordSelection() {
        synchronized (this.engine) {
            this.engine.enterCatalog(-1);
            return this;
        }
    }

    public void clearCustomLists() {
        synchronized (this.engine) {
            // The engine's search is reset before the registered result lists are removed one by
            // one; the set is emptied and the variant cache invalidated afterwards.
            this.engine.jni.resetSearch(this.engine.getHandle());
            Iterator<Integer> integer = this.customLists.iterator();

            while (integer.hasNext()) {
                int index = integer.next();
                this.engine.jni.removeCustomList(this.engine.getHandle(), index);
            }

            this.customLists.clear();
            this.variantCache = new Pair<Integer, SparseIntArray>(Integer.valueOf(-1), null);
        }
    }

    public final void setRegistrationMode(int i) {
        synchronized (this.engine) {
            this.engine.jni.setRegistrationMode(this.engine.getHandle(), i);
        }
    }

    public int translateWord(int wordGlobalIndex) {
        synchronized (this.engine) {
            // Releases the engine's held state before translating, as getStylizedVariant does
            // before reading a stylized variant.
            this.engine.release();
            return this.engine.jni.translateWord(this.engine.getHandle(), wordGlobalIndex);
        }
    }

    public boolean switchCurrentDirection() {
        synchronized (this.engine) {
            return this.engine.jni.switchCurrentDirection(this.engine.getHandle());
        }
    }

    public int uncoverHierarchy(int localId) {
        synchronized (this.engine) {
            int index = this.getCurrentWordlistIndex();
            // Returns -1 without asking the engine when the current list was not registered by a
            // search as a custom list.
            return !this.customLists.contains(index) ? -1 : this.engine.jni.uncoverHierarchy(this.engine.getHandle(), index, localId);
        }
    }

    public int checkSubwordsState(int localId) {
        synchronized (this.engine) {
            int index = this.getCurrentWordlistIndex();
            if (!this.customLists.contains(index)) {
                return -1;
            } else {
                // Gives -1 for a list that is not a custom list, 0 for an entry with no sub-words,
                // and only otherwise the engine's state for the entry.
                int subwordsCount = this.getSubWordsCount(localId);
                return subwordsCount <= 0 ? 0 : this.engine.jni.checkSubwordsState(this.engine.getHandle(), index, localId);
            }
        }
    }

    public int getIdByLink(int type, int sourceDictArticleId, int targetWordId) {
        synchronized (this.engine) {
            return this.engine.jni.getIdByLink(this.engine.getHandle(), type, sourceDictArticleId, targetWordId);
        }
    }

    public final int wildCardSearch(int alphabetId, String searchString, int templateSymbolsCount, boolean otherCounting) {
        synchronized (this.engine) {
            // The wildcard search is run without a morphology engine, whatever findCacheNode would
            // offer.
            return this.engine.jni.prepareQueryAndDoWildCardSearch(this.engine.getHandle(), alphabetId, searchString, templateSymbolsCount, otherCounting, (Native) null);
        }
    }

    public int sortSearchList(int headwordIndex, String mass, Object[] computedStringMass, int direction) {
        synchronized (this.engine) {
            return this.engine.jni.sortSearchListRelevant(this.engine.getHandle(), headwordIndex, mass, computedStringMass, direction);
        }
    }

    public final int indexOfAlphabet(JNIEngine.Alphabet alphabet) {
        // Returns the first list index whose alphabet type equals the one asked for, or -1; each
        // getAlphabetType call locks on its own, so lists may change between iterations on another
        // thread.
        for (int i = 0; i < this.getWordlistCount(); ++i) {
            if (this.getAlphabetType(i) == alphabet) {
                return i;
            }
        }

        return -1;
    }

    public final int doAnagramSearch(String searchString) {
        synchronized (this.engine) {
            return this.engine.jni.doAnagramSearch(this.engine.getHandle(), searchString);
        }
    }

    public final int advancedHeadwordSearch(String searchString, int levenshteinWeightParam) {
        synchronized (this.engine) {
            // The morphology engine comes from findCacheNode(false) and is null when no morphology
            // node fits the current list.
            Native morpho = this.getNativeMorpho();
            int result = this.engine.jni.advancedHeadwordSearch(this.engine.getHandle(), searchString, levenshteinWeightParam, morpho);
            // A result inside [0, word list count) is the index of the new result list and is
            // registered in customLists; any other value is returned unchanged without being
            // registered.
            if (result >= 0 && result < this.engine.getWordListCount()) {
                this.customLists.add(result);
            }

            return result;
        }
    }

    /** As advancedHeadwordSearch, keeping at most maxCount headwords. */
    public final int searchContaining(String searchString, int maxCount, int levenshteinWeightParam) {
        synchronized (this.engine) {
            Native morpho = this.getNativeMorpho();
            int result = this.engine.jni.advancedHeadwordSearch(this.engine.getHandle(), searchString, levenshteinWeightParam, maxCount, morpho);
            // The same rule as in advancedHeadwordSearch applies: only an in-range result is
            // registered as a custom list.
            if (result >= 0 && result < this.engine.getWordListCount()) {
                this.customLists.add(result);
            }

            return result;
        }
    }

    public int fuzzySearch(String searchString, int idealWordCount, int levenshteinWeightExtra) {
        synchronized (this.engine) {
            return this.engine.jni.doFuzzySearch(this.engine.getHandle(), searchString, idealWordCount, levenshteinWeightExtra);
        }
    }

    /**
     * Empty or null input on either side gives 0. Equal strings (ignoring case) give the whole
     * length of word1.
     */
    public int commonPrefixLength(String word1, String word2) {
        if (!TextUtils.isEmpty(word1) && word2 != null && !TextUtils.isEmpty(word2)) {
            if (this.compareIgnoreCase(word1, word2) == 0) {
                return word1.length();
            } else {
                int len = word1.length();
                // Otherwise prefixes of word1 grow from one character until one equals word2
                // ignoring case, and that length is returned; reaching the full length gives 0.
                // Word1 "Cats" and word2 "cat" test "C" and "Ca", then match at "Cat" and return
                // 3. Word1 "dog" and word2 "cat" return 0.
                int prefixLength = 1;

                while (prefixLength < len && this.compareIgnoreCase(word1.substring(0, prefixLength), word2) != 0) {
                    ++prefixLength;
                }

                return prefixLength == len ? 0 : prefixLength;
            }
        } else {
            return 0;
        }
    }

    // Looks up a word by its variants 0, 3 and 11
    public int findByVariants(String text, String variant3, String variant11, boolean exact) {
        synchronized (this.engine) {
            // The two arrays are parallel: variantTypes[i] names the variant that variants[i]
            // holds, and null entries are passed on as they are.
            int[] variantTypes = new int[]{0, 3, 11};
            String[] variants = new String[]{text, variant3, variant11};
            return this.engine.jni.getWordByVariants(this.engine.getHandle(), variantTypes, variants, exact);
        }
    }

    public int findByVariants(String text, String variant3, boolean exact) {
        // Passes null as the third variant.
        return this.findByVariants(text, variant3, null, exact);
    }

    public int findFirstMatch(String text, boolean forward) {
        synchronized (this.engine) {
            // The start comes from AppSettings.findWordIndex and is returned as it is when its
            // neighbour in the chosen direction does not match, without checking the start itself.
            int index = AppSettings.getInstance().findWordIndex(this, text);
            int direction = forward ? 1 : -1;
            int wordCount = this.getWordCount();

            int lastMatch;
            // Steps one entry at a time while the next entry equals text ignoring case, and
            // returns the last index reached before leaving the list or the run. With equal
            // entries 4, 5 and 6 and a start at 5, forward returns 6 and backward returns 4.
            do {
                lastMatch = index;
                index += direction;
            } while (index >= 0 && index < wordCount && this.compareIgnoreCase(this.getWordText(index), text) == 0);

            return lastMatch;
        }
    }

    public int getWordByTextExtended(String text, boolean exact, int mode) {
        synchronized (this.engine) {
            return this.engine.jni.getWordByTextExtended(this.engine.getHandle(), text, exact, mode);
        }
    }

    public int checkHistoryElementRaw(byte[] historyElement) {
        synchronized (this.engine) {
            return this.engine.jni.checkHistoryElementRaw(this.engine.getHandle(), historyElement);
        }
    }

    public int findByVariantArrays(int[] variantTypes, String[] variants, boolean exact) {
        synchronized (this.engine) {
            return this.engine.jni.getWordByVariants(this.engine.getHandle(), variantTypes, variants, exact);
        }
    }

    public SearchResult lookupCached(String text, boolean strict, boolean withSuggestions) {
        synchronized (this.engine) {
            // Returns null when no morphology node fits; otherwise the engine's catalog position
            // is reset to the top level before the lookup, and that reset stays in effect after
            // the method returns.
            DictionaryHelper.CacheNode baseForms = this.findCacheNode(strict);
            if (baseForms == null) {
                return null;
            } else {
                this.resetWordSelection();
                // The text is cut to its first 64 characters before normalizing.
                if (text != null && text.length() > 64) {
                    text = text.substring(0, 64);
                }
                // The node's owner must be ready and enabled, its store present, and the text not
                // blank; otherwise null is returned.
                if (DictionaryHelper.isReady(baseForms.owner) && DictionaryHelper.isEnabled(baseForms.owner) &&
                        baseForms.store != null && text != null && text.trim().length() != 0) {
                    String strippedSpaces = TextNormalizer.normalize(text, false).trim();
                    BaseFormGroup[] groups;
                    // Text holding a stop character gets no base forms, but buildLookup is still
                    // called with null groups.
                    if (!DictionaryHelper.containsStopChar(strippedSpaces)) {
                        groups = baseForms.store.getBaseForms(strippedSpaces);
                    } else {
                        groups = null;
                    }

                    return DictionaryHelper.buildLookup(strippedSpaces, this, groups, withSuggestions);
                } else {
                    return null;
                }
            }
        }
    }

    // Picks the morphology node whose language matches the current word list
    public DictionaryHelper.CacheNode findCacheNode(boolean searchMorphology) {
        // Only a node with a store that is locked is used; anything else gives null.
        if (this.baseWordList != null && this.baseWordList.store != null && this.baseWordList.locked) {
            int languageCode = ByteCodec.decodeId(this.getHeaderSource(this.baseWordList).getLanguageCode());
            // With searchMorphology and useChildMorphology set, the child node is returned at
            // once, with no language check and possibly null.
            if (searchMorphology && AppSettings.getInstance().useChildMorphology()) {
                return this.baseWordList.child;
            } else if (languageCode == this.getCurrentListRealIndex()) {
                return this.baseWordList;
            } else {
                // Falls back to the parent node when it is locked, has a store and its header's
                // language matches the current list; otherwise null.
                return this.baseWordList.parent != null && this.baseWordList.parent.store != null && this.baseWordList.parent.locked &&
                        ByteCodec.decodeId(this.getHeaderSource(this.baseWordList.parent).getLanguageCode()) == this.getCurrentListRealIndex() ?
                        this.baseWordList.parent : null;
            }
        } else {
            return null;
        }
    }

    public ImageSource getImageSource(TMetadataExtKey key) {
        // The key's name is lowercased before it is looked up in the manager's sessionsByName.
        return this.getWordlistManager().sessionsByName.get(key.name.toLowerCase());
    }

    public final HeaderSource getHeaderSource(DictionaryHelper.CacheNode cacheNode) {
        // Each call asks the node's store to create a new header source.
        return cacheNode.store.createHeaderSource();
    }

    public WordFinder getFinderFor(Language language) {
        // Reads the catalog under this object's lock, which setDictionaryInfo also holds while
        // replacing it; null when no catalog is set.
        synchronized (this) {
            return this.catalog == null ? null : this.catalog.getDictionary(language.id);
        }
    }

    public WordItem newWordItem(int wordlistIndex, int globalIndex) {
        // Builds the item without touching the engine: the list index also serves as the real list
        // index, and the global index also serves as the local index. The item is marked as coming
        // from an additional list and active, with no selection.
        WordItem item = new WordItem();
        item.setListIndex(wordlistIndex);
        item.setRealListIndex(wordlistIndex);
        item.setIndex(globalIndex);
        item.setGlobalIndex(globalIndex);
        item.setSelectionStart(-1);
        item.setExpanded(false);
        item.setChecked(false);
        item.setHighlighted(false);
        item.setFromAdditionalList(true);
        item.setFromHistory(false);
        item.setActive(true);
        return item;
    }

    public WordItem getItemByGlobalIndex(int listIndex, int wordGlobalIndex, boolean recordHistory) {
        synchronized (this.engine) {
            int initialListIndex = this.getCurrentWordlistIndex();
            LinkedList<Integer> initialPath = this.getCurrentPath();
            // The engine's path to the word ends with the word's index inside its deepest catalog;
            // that last element is removed and the rest is the catalog path. An empty path throws
            // IllegalArgumentException.
            LinkedList<Integer> path = this.getPaths(listIndex, wordGlobalIndex);
            if (path.isEmpty()) {
                throw new IllegalArgumentException("Cant get path by globalIndex:" + wordGlobalIndex);
            } else {
                WordItem item = this.getItemAtPath(listIndex, path, path.removeLast().intValue());
                if (recordHistory) {
                    // With recordHistory the item is saved to history before the saved list and
                    // path are entered again.
                    this.recordItem(item);
                }
                // Re-entering the saved list and path at the end covers both the path lookup and
                // the item read.
                this.selectWordlist(initialListIndex);
                this.resetWordSelection();
                this.restorePath(initialPath);
                return item;
            }
        }
    }

    public WordItem getItemAtPath(int listIndex, List<Integer> path, int wordGlobalIndex) {
        synchronized (this.engine) {
            int initialListIndex = this.getCurrentWordlistIndex();
            LinkedList<Integer> initialPath = this.getCurrentPath();
            // Moves to the list's top level and enters the given catalog path before reading the
            // entry, so wordGlobalIndex is read as an index inside the deepest catalog of that
            // path.
            this.selectWordlist(listIndex);
            this.resetWordSelection();
            this.restorePath(path);
            // Neither a split list nor history is used for this read.
            WordItem item = this.getItem((String) null, wordGlobalIndex, false, false);
            this.selectWordlist(initialListIndex);
            this.resetWordSelection();
            this.restorePath(initialPath);
            return item;
        }
    }

    public WordItem loadInteractiveItem(InteractiveItem interactiveInfo) {
        synchronized (this.engine) {
            // The interactive list is selected at its top level and stays selected afterwards; the
            // previous list and path are not restored here.
            this.selectWordlist(interactiveInfo.listIndex);
            this.resetWordSelection();
            // The entry is found through the link id, with the list index as the link type and 0
            // as the target word id.
            int wordGlobalIndex = this.getIdByLink(interactiveInfo.listIndex, interactiveInfo.linkId, 0);
            WordItem item = this.getItem(interactiveInfo.text, wordGlobalIndex, false, false);
            item.setRecent(false);
            item.setActive(true);
            item.setFromHistory(false);
            item.setSelectionStart(-1);
            item.setExpanded(false);
            item.setChecked(false);
            item.setHighlighted(false);
            return item;
        }
    }

    public WordItem itemFromSearchResult(SearchResult result) {
        // With useSearchResultItems the entry is the first of the result's word items, or, when
        // there are none, the exact index on an exact match and the closest index otherwise; a
        // null word item array gives a null item.
        if (AppSettings.getInstance().useSearchResultItems()) {
            WordItem item = null;
            if (result.wordItems != null) {
                // For example, a result with no word items, exactMatch false and closestIndex 12
                // reads entry 12.
                int wordGlobalIndex = result.wordItems.length > 0 ? result.wordItems[0].getIndex() : (result.exactMatch ? result.exactIndex : result.closestIndex);
                // The three-argument getItem also records the item in history.
                item = this.getItem(null, wordGlobalIndex, false);
                item.setSearchResult(result);
                item.setText(AppSettings.getInstance().getDisplayText(this, result));
            }

            return item;
        } else {
            // Without useSearchResultItems the result's exact or closest index is used directly,
            // and the item is recorded in history by the same overload.
            WordItem item = this.getItem((String) null, (result.exactMatch ? result.exactIndex : result.closestIndex), false);
            item.setSearchResult(result);
            item.setText(AppSettings.getInstance().getDisplayText(this, result));
            return item;
        }
    }

    public WordItem loadWordItemFromRecord(HistoryRecord record) {
        synchronized (this.engine) {
            // The engine moves to the record's list and global index, and the index it returns is
            // the one used to build the item.
            int wordGlobalIndex = this.goToGlobalIndex(record.listIndex.intValue(), record.globalIndex);
            // The record's stored word becomes the item's text; no split list, history or
            // filtering is used.
            WordItem item = this.buildItem(record.word, wordGlobalIndex, false, false, false);
            item.setFromAdditionalList(record.fromAdditionalList);
            return item;
        }
    }

    // Finds the previous or next leaf item relative to the given one, restoring the engine state afterwards
    public final WordItem findNeighbourItem(WordItem item, boolean isPrevOperation) {
        if (item == null) {
            return null;
        } else {
            int initialWordListIndex = this.getCurrentWordlistIndex();
            LinkedList<Integer> initialPath = this.getCurrentPath();
            int currentListIndex;
            int currentWord;

            // With additional navigation, the neighbour is looked for in the last
            // SpecialAdditional list among the manager's additional-information lists, since later
            // matches overwrite earlier ones; it stays 0 when there is none.
            if (AppSettings.getInstance().useAdditionalNavigation()) {
                selectWordlist(item.getRealListIndex());
                currentListIndex = 0;
                Iterator<Integer> iterator = this.getWordlistManager().getAdditionalInfoIndexes().iterator();

                while (iterator.hasNext()) {
                    int infoIndex = iterator.next();

                    if (getWordListInfo(infoIndex).getListSubtype().equals(JNIEngine.ListSubtype.SpecialAdditional)) {
                        currentListIndex = infoIndex;
                    }
                }

                // The starting position comes from the item's global index when it uses one, and
                // otherwise from variant 4 read as a number.
                if (item.usesGlobalIndex()) {
                    currentWord = item.getGlobalIndex();
                } else if (item.getVariant(4).equals("")) {
                    // With an empty variant 4, the item (or, for a leaf, the next entry) is
                    // descended through first children to a leaf whose variant 4 is used; any
                    // failure there prints the exception and gives null. Variant 4 holding "15"
                    // gives 15 for previous and 13 for next.
                    this.selectWordlist(item.getRealListIndex());
                    this.resetWordSelection();
                    this.restorePath(item.getPath());
                    WordItem hItem = this.getItem((String) null, item.hasHierarchy() ? item.getIndex() : item.getIndex() + 1, false);
                    try {
                        while (hItem.hasHierarchy()) {
                            hItem = getFirstChild(hItem);
                        }
                        currentWord = Integer.valueOf(hItem.getVariant(4)).intValue() + (isPrevOperation ? 0 : -2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    // A non-numeric variant 4 in this branch throws NumberFormatException to the
                    // caller.
                    currentWord = Integer.valueOf(item.getVariant(4)).intValue() - 1;
                }
            } else {
                // Without additional navigation, the neighbour is taken in the item's own list
                // next to its index.
                currentListIndex = item.getRealListIndex();
                currentWord = item.getIndex();
            }
            this.selectWordlist(currentListIndex);
            this.resetWordSelection();
            this.restorePath(item.getPath());
            WordItem result = null;

            // Previous needs currentWord to be at least 1 and next needs it below the last index;
            // otherwise the result stays null unless the cross-catalog case below applies.
            if (isPrevOperation ? currentWord - 1 >= 0 : currentWord < getWordCount() - 1) {
                result = this.getItem(null, currentWord + (isPrevOperation ? -1 : 1), false);

                // A hierarchy result is descended until a leaf is reached: previous enters the
                // catalog and reads its last entry, next reads the first child.
                while (result.hasHierarchy()) {
                    if (isPrevOperation) {
                        // descend to the last child of the hierarchy item
                        if (!result.hasHierarchy()) {
                            throw new IllegalArgumentException("WordItem in params should be hierarchy item");
                        }
                        int childListIndex = this.getCurrentWordlistIndex();
                        LinkedList<Integer> childPath = this.getCurrentPath();
                        this.resetWordSelection();
                        this.restorePath(result.getPath());
                        this.setCatalog(result.getIndex());
                        result = this.getItem(null, this.getWordCount() - 1, false);
                        this.selectWordlist(childListIndex);
                        this.resetWordSelection();
                        this.restorePath(childPath);
                    } else {
                        result = this.getFirstChild(result);
                    }
                }
            } else if (item.isNested() && AppSettings.getInstance().navigateAcrossCatalogs() && !AppSettings.getInstance().useAdditionalNavigation()) {
                LinkedList<Integer> itemPath = item.getPath();
                if (!itemPath.isEmpty()) {
                    int initialWordListIndex2 = this.getCurrentWordlistIndex();
                    LinkedList<Integer> initialPath2 = this.getCurrentPath();
                    this.selectWordlist(item.getListIndex());
                    this.restorePath(item.getPath());
                    int rootNodeIndex = itemPath.getLast().intValue();
                    // The last path element is the enclosing entry's index, and the elements
                    // before it are the path to the level that holds that entry.
                    List<Integer> subPath = itemPath.subList(0, itemPath.size() - 1);
                    WordItem rootNodeItem;

                    if (subPath.isEmpty()) {
                        this.resetWordSelection();
                    } else {
                        this.resetWordSelection();
                        this.restorePath(subPath);
                    }

                    rootNodeItem = this.getItem(null, rootNodeIndex, false);
                    this.selectWordlist(initialWordListIndex2);
                    this.resetWordSelection();
                    this.restorePath(initialPath2);
                    result = this.findNeighbourItem(rootNodeItem, isPrevOperation);
                } else {
                    // A nested item with an empty path throws IllegalArgumentException.
                    throw new IllegalArgumentException("Only WordItem with path available");
                }
            }

            // The list and path saved on entry are restored on each path that reaches the end,
            // whatever the result.
            this.selectWordlist(initialWordListIndex);
            this.resetWordSelection();
            this.restorePath(initialPath);
            return result;
        }
    }

    public WordItem getItem(String match, int matchGlobalIndex, boolean constructSplitList) {
        // Defaults to recording the item in history.
        return this.getItem(match, matchGlobalIndex, constructSplitList, true);
    }

    public WordItem getItem(String match, int matchGlobalIndex, boolean constructSplitList, boolean recordToHistory) {
        // Defaults newSearch to false.
        return this.getItem(match, matchGlobalIndex, constructSplitList, recordToHistory, false);
    }

    public WordItem getItem(String match, int idx, boolean constructSplitList, boolean recordToHistory, boolean newSearch) {
        synchronized (this.engine) {
            WordItem item = new WordItem();
            item.setIndex(idx);

            if (match != null) {
                item.setText(match);
                // With a match text and no index, the index is found by text; findWordIndex gives
                // -1 when no entry matches.
                if (-1 == idx) {
                    item.setIndex(this.findWordIndex(match));
                }
            }

            if (item.getIndex() != -1) {
                // An index of 0 is turned to -1 when the item's text compares equal to the empty
                // string under the engine's compareWords and also equals match ignoring case.
                if (item.getIndex() == 0 && item.getText() != null && this.engine.compareWords(item.getText(), "") == 0
                        && item.getText().equalsIgnoreCase(match)) {
                    item.setIndex(-1);
                }

                // The text and variant 2 are read from the engine at the final index, replacing
                // the match text.
                item.setText(this.getWordText(item.getIndex()));
                item.setVariant2(this.getWordByIndex(item.getIndex(), 2));
            }

            // Gives null when both text and variant 2 are null, as with a null match and index -1.
            // The newSearch flag reaches buildItem as filterInaccurateResults, which becomes the
            // withSuggestions argument of lookupCached.
            return item.getText() == null && item.getVariant2() == null ? null : this.buildItem(item.getText(), item.getIndex(), constructSplitList, recordToHistory, newSearch);
        }
    }

    public String getPathByGlobalIndexAndList(int listIndex, int wordGlobalIndex, String sep, int maxIndex) {
        synchronized (this.engine) {
            return this.engine.jni.getPathByGlobalIndexAndList(this.engine.getHandle(), listIndex, wordGlobalIndex, sep, maxIndex);
        }
    }

    public String getBrandName(Context context) {
        int brand = this.engine.jni.getBrand(this.engine.getHandle());
        // The engine's brand number indexes the brand_names string array resource.
        return context.getResources().getStringArray(R.array.brand_names)[brand];
    }

    public String prepareFullTextQuery(String searchString, int fuzzyWeight, boolean exactApply, HashSet<String> manualBaseForms) {
        synchronized (this.engine) {
            // Morphology is used only when AppSettings enables it for full text and exactApply is
            // true; otherwise the query is prepared with a null morphology engine.
            Native nativeMorpho = AppSettings.getInstance().useMorphologyForFullText() && exactApply ? this.getNativeMorpho() : null;
            return this.engine.jni.prepareQueryForFullTextSearch(this.engine.getHandle(), searchString, fuzzyWeight, nativeMorpho, manualBaseForms);
        }
    }

    public ArrayList<WordItem> getItemsFromList(int listIndex, List<Integer> path) {
        int initialListIndex = this.getCurrentWordlistIndex();
        LinkedList<Integer> initialPath = this.getCurrentPath();

        // An empty path returns an empty list without moving the engine.
        if (path.isEmpty()) {
            return new ArrayList<WordItem>();
        } else {
            ArrayList<WordItem> list = new ArrayList<WordItem>(path.size());
            this.selectWordlist(listIndex);
            this.resetWordSelection();
            int idx = 0;

            // Walks the path from the list's top level: each step reads the entry at the path's
            // index, stops at the first entry without a hierarchy (which is not added), and
            // otherwise adds it and enters it as a catalog. For path [3, 7, 2] where 3 and 7 are
            // catalogs and 2 is a leaf, the items for 3 and 7 are returned.
            while (idx < path.size()) {
                Integer itemInPath = path.get(idx);
                // The engine state is captured before each read only to describe it if the read
                // gives null, which throws IllegalStateException.
                DictionaryState state = new DictionaryState(this);
                // The three-argument getItem records each read item in history.
                WordItem item = this.getItem((String) null, itemInPath.intValue(), false);

                if (item == null) {
                    throw new IllegalStateException("Cant fill item. localId: " + itemInPath + ". Dict state before fill: " + state);
                }

                if (!item.hasHierarchy()) {
                    break;
                }

                list.add(item);
                this.setCatalog(itemInPath.intValue());
                ++idx;
            }

            this.selectWordlist(initialListIndex);
            this.resetWordSelection();
            this.restorePath(initialPath);
            return list;
        }
    }

    public HashSet<String> collectWordForms(String searchString, HashSet<String> manuallyProvidedForms) {
        HashSet<String> result = new HashSet<String>();
        // Forms given by the caller are used as they are, copied into a new set, and no morphology
        // is asked.
        if (manuallyProvidedForms != null && !manuallyProvidedForms.isEmpty()) {
            result.addAll(manuallyProvidedForms);
        } else if (this.isMorphologyList((Integer) null) || this.findCacheNode(false) != null) {
            LinkedList<String> words = this.splitWords(searchString);
            Iterator<String> iter = words.iterator();

            while (iter.hasNext()) {
                String word = iter.next();
                // Each non-empty word of the split search string is added along with its forms.
                if (!TextUtils.isEmpty(word)) {
                    result.add(word);
                    Object[] wordForms;
                    if (this.isMorphologyList((Integer) null)) {
                        wordForms = this.getWordFormsInternal(word);
                    } else {
                        wordForms = this.getMorphoForms(word, this.findCacheNode(false).store.nativeEngine);
                    }

                    // word forms come as (form, status) pairs
                    if (wordForms != null) {
                        // Only the even positions hold forms; the length halved rounds down, so an
                        // odd trailing element is skipped. An array of 5 elements yields forms at
                        // positions 0 and 2.
                        int part = (wordForms.length >> 1);

                        for (int i = 0; i < part; ++i) {
                            Object arrayItem = wordForms[i << 1];
                            if (arrayItem instanceof String) {
                                String wordFormStringCandidate = (String) arrayItem;
                                if (wordFormStringCandidate.length() > 0) {
                                    result.add(wordFormStringCandidate);
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Adds to the set the entries of a list that spell a word of the query or one of its forms,
     * ignoring case: an unsorted list is read entry by entry, a sorted one is searched.
     */
    public void collectWords(String query, int listIndex, boolean unsorted, HashSet<String> words) {
        // The forms come from the morphology of the list that is current before listIndex is
        // selected.
        HashSet<String> forms = this.collectWordForms(query, null);
        synchronized (this.engine) {
            // The current list and path are saved so the scan over listIndex can be undone at the
            // end.
            int initialListIndex = this.getCurrentWordlistIndex();
            LinkedList<Integer> initialPath = this.getCurrentPath();
            this.selectWordlist(listIndex);
            for (String form : forms) {
                if (unsorted) {
                    // An unsorted list is compared entry by entry, calling the engine once per
                    // entry and form.
                    for (int i = 0; i < this.getWordCount(); i++) {
                        if (this.compareIgnoreCase(this.getWordText(i), form) == 0) {
                            words.add(this.getWordText(i));
                        }
                    }
                } else {
                    // A sorted list uses findAllIndices, which gives null when the form has no
                    // entry.
                    int[] indices = this.findAllIndices(form);
                    for (int i = 0; indices != null && i < indices.length; i++) {
                        words.add(this.getWordText(indices[i]));
                    }
                }
            }
            this.selectWordlist(initialListIndex);
            this.resetWordSelection();
            this.restorePath(initialPath);
        }
    }

    /** The words of the set that spell a word of the query or one of its forms, ignoring case. */
    public HashSet<String> filterWords(String query, HashSet<String> words) {
        HashSet<String> forms = this.collectWordForms(query, null);
        HashSet<String> result = new HashSet<String>();
        // Each word is kept when any form equals it ignoring case; the cost is words times forms
        // comparisons.
        for (String word : words) {
            for (String form : forms) {
                if (this.compareIgnoreCase(form, word) == 0) {
                    result.add(word);
                }
            }
        }
        return result;
    }

    // Collects the run of consecutive entries matching the item's text and variant 3
    public final List<Pair<Integer, Integer>> findPairs(int listId, WordItem item) {
        // The exact lookup runs on the list that is currently selected; listId only labels the
        // pairs, so the caller selects that list first, as buildCards does. No match gives an
        // empty list.
        int matchIndex = findByVariants(item.getText(), item.getVariant3(), true);
        if (matchIndex < 0) {
            return new ArrayList<Pair<Integer, Integer>>();
        } else {
            List<Pair<Integer, Integer>> pairs = new ArrayList<Pair<Integer, Integer>>();
            // The current match is added before the next entry is checked; the run ends past the
            // last entry, at a different text, or at a variant 3 that is neither equal nor equal
            // ignoring case. If entries 10 and 11 match and 12 differs, the pairs are (listId, 10)
            // and (listId, 11).
            while (true) {
                int nextIndex = matchIndex + 1;
                pairs.add(new Pair<Integer, Integer>(listId, matchIndex));
                if (nextIndex >= this.getWordCount()) {
                    return pairs;
                }
                String deltaOne = this.getWordText(nextIndex);
                String deltaTwo = this.getWordByIndex(nextIndex, 3);

                if (this.compareIgnoreCase(item.getText(), deltaOne) != 0) {
                    return pairs;
                }
                boolean equalizeCondition = TextUtils.equals(item.getVariant3(), deltaTwo) || this.compareIgnoreCase(item.getVariant3(), deltaTwo) == 0;
                if (!equalizeCondition) {
                    break;
                }
                matchIndex = nextIndex;
            }
            return pairs;
        }
    }

    public List<SortableEntry> filterAndSortCards(List<SortableEntry> input, WordItem wordItem) {
        // The list is copied but the SortableEntry objects are shared with the input, so indexes
        // rewritten below are visible through the caller's entries too.
        List<SortableEntry> entries = new ArrayList<SortableEntry>(input);
        String wordText = wordItem.getText();
        boolean sortedFine = true;
        if (this.getWordlistManager().hasFlashCards()) {
            int initialListIndex = this.getCurrentWordlistIndex();
            LinkedList<Integer> initialPath = this.getCurrentPath();
            for (SortableEntry entry : entries) {
                // An entry whose front is already in a front list and whose back is already in a
                // back list is kept as it is.
                if (this.getWordlistManager().getFlashCardsFrontIndexes().contains(Integer.valueOf(entry.frontListIndex)) && this.getWordlistManager().getFlashCardsBackIndexes().contains(Integer.valueOf(entry.backListIndex))) {
                    continue;
                }

                int frontListIndex = -1;
                int frontWordIndex = -1;

                // An entry in the opposite orientation is swapped only when the word it holds on
                // that side equals the item's text ignoring case.
                if (this.getWordlistManager().getFlashCardsFrontIndexes().contains(Integer.valueOf(entry.frontListIndex))) {
                    frontListIndex = entry.frontListIndex;
                    frontWordIndex = entry.frontWordIndex;
                } else if (this.getWordlistManager().getFlashCardsFrontIndexes().contains(Integer.valueOf(entry.backListIndex))) {
                    // selectWordlist returns this, so tempDictionary is this same dictionary with
                    // the back list selected.
                    Dictionary tempDictionary = this.selectWordlist(entry.backListIndex);
                    if (this.compareIgnoreCase(tempDictionary.getWordText(entry.backWordIndex), wordText) == 0) {
                        frontListIndex = entry.backListIndex;
                        frontWordIndex = entry.backWordIndex;
                    }
                }

                int backListIndex = -1;
                int backWordIndex = -1;
                if (this.getWordlistManager().getFlashCardsBackIndexes().contains(Integer.valueOf(entry.backListIndex))) {
                    backListIndex = entry.backListIndex;
                    backWordIndex = entry.backWordIndex;
                } else if (this.getWordlistManager().getFlashCardsBackIndexes().contains(Integer.valueOf(entry.frontListIndex))) {
                    Dictionary temp = this.selectWordlist(entry.frontListIndex);
                    if (this.compareIgnoreCase(temp.getWordText(entry.frontWordIndex), wordText) == 0) {
                        backListIndex = entry.frontListIndex;
                        backWordIndex = entry.frontWordIndex;
                    }
                }

                boolean matched = false;
                // An entry is rewritten only when both sides were resolved; the first unresolved
                // entry stops the loop and leads to all entries being rebuilt.
                if (frontListIndex != -1 && backListIndex != -1 && frontWordIndex != -1 && backWordIndex != -1) {
                    entry.frontListIndex = frontListIndex;
                    entry.frontWordIndex = frontWordIndex;
                    entry.backListIndex = backListIndex;
                    entry.backWordIndex = backWordIndex;
                    matched = true;
                }

                if (!matched) {
                    sortedFine = false;
                    break;
                }
            }
            // The list and path are restored only in the flash-card branch, the only branch that
            // moves them.
            this.selectWordlist(initialListIndex);
            this.resetWordSelection();
            this.restorePath(initialPath);
        }
        if (!sortedFine) {
            entries.clear();
        }
        // An empty or rejected list is rebuilt by buildCards; when it throws IllegalStateException
        // for unequal front and back counts, the exception is printed and the list stays empty.
        if (entries.isEmpty()) {
            try {
                entries.addAll(this.buildCards(wordItem));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // The entries are sorted with a comparator built on this dictionary before they are
        // returned.
        Collections.sort(entries, new SortableEntryComparator(this));
        return entries;
    }

    public void release() {
        synchronized (this.engine) {
            this.engine.release();
        }
    }

    public void setListener(SearchTask task) {
        // The SearchTaskRunner is created on first use and reused for each later task.
        if (this.listenerHelper == null) {
            this.listenerHelper = new SearchTaskRunner(this, null);
        }

        SearchTaskRunner.submitTask(this.listenerHelper, task);
    }

    /**
     * Replaces the catalog under this object's lock, which getCatalogEntry, getFinderFor and
     * getFinderByIndex also take to read it.
     */
    public synchronized void setDictionaryInfo(app.lookup.DictionaryManager dictionary) {
        this.catalog = dictionary;
    }

    public void addListener(DictionaryListener listener) {
        // Listeners are held in a HashSet, so adding the same listener twice keeps one entry;
        // shutdown casts each one to DictionaryAdapter.
        this.listeners.add(listener);
    }

    public void saveItem(WordItem item) {
        synchronized (this.engine) {
            int initialListIndex = this.getCurrentWordlistIndex();
            LinkedList<Integer> initialPath = this.getCurrentPath();
            // History is recorded with the item's own list selected, then the previous list is
            // selected again.
            this.selectWordlist(item.getRealListIndex());
            this.recordItem(item);
            this.selectWordlist(initialListIndex);
            // setCatalog(-1) leaves the catalogs before the saved path is re-entered step by step
            // with setCatalogs.
            this.setCatalog(-1);
            this.setCatalogs(initialPath);
        }
    }

    public void setSpeexBuffer(byte[] bytes, int size) {
        synchronized (this.engine) {
            // The buffer is passed to the engine's native side without the engine handle.
            this.engine.jni.setSpeexBuffer(bytes, size);
        }
    }

    // True when the list's alphabet has both morphology base-form and inflection-form lists
    public boolean isMorphologyList(Integer listIndex) {
        synchronized (this.engine) {
            // A null list index means the current list.
            if (listIndex == null) {
                listIndex = Integer.valueOf(this.engine.getCurrentWordlistIndex());
            }

            int currentAlphabetId = this.engine.getWordListInfo(listIndex.intValue()).getAlphabetId();
            int maxIndex = this.engine.getWordListCount();
            boolean hasBase = false;
            boolean hasInflections = false;

            // Scans all lists with the same alphabet id and returns as soon as both a base-form
            // list and an inflection-form list have been seen.
            for (int i = 0; i < maxIndex; i++) {
                WordListInfo info = this.engine.getWordListInfo(i);
                JNIEngine.eWordListType listType = info.getListType();

                if (info.getAlphabetId() == currentAlphabetId) {
                    if (listType == JNIEngine.eWordListType.MORPHOLOGY_BASE_FORM) {
                        hasBase = true;
                    } else if (listType == JNIEngine.eWordListType.MORPHOLOGY_INFLECTION_FORM) {
                        hasInflections = true;
                    }
                }

                if (hasBase && hasInflections) {
                    return true;
                }
            }

            return false;
        }
    }

    public boolean matchesAny(String searchString, String wordStr, Set<String> baseFormsSet) {
        // Equal strings, ignoring case, match at once.
        if (this.compareIgnoreCase(searchString, wordStr) == 0) {
            return true;
        }

        LinkedList<String> searchWords = this.splitWords(searchString);
        // A one-word search matches when any of the base forms equals wordStr ignoring case.
        if (searchWords.size() == 1) {
            for (String current : baseFormsSet) {
                if (this.compareIgnoreCase(current, wordStr) == 0) {
                    return true;
                }
            }
        }

        LinkedList<String> words = this.splitWords(wordStr);
        // A multi-word search matches a wordStr with the same number of words when the distinct
        // words of wordStr that equal some base form number as many as the search words. Search
        // "big cat" with forms {big, cat} against "big cats" collects only "big", so it fails.
        if (searchWords.size() > 1 && words.size() == searchWords.size()) {
            HashSet<String> resultSet = new HashSet<String>(words.size());
            for (String word : words) {
                for (String form : baseFormsSet) {
                    if (this.compareIgnoreCase(form, word) == 0) {
                        resultSet.add(word);
                    }
                }
            }
            return resultSet.size() == searchWords.size();
        }
        return false;
    }

    public final Object[] getMorphoForms(String str, Native nat) {
        synchronized (this.engine) {
            // Uses the given external morphology engine rather than the engine's internal
            // morphology.
            return this.engine.jni.getWordFormsExternalMorpho(this.engine.getHandle(), str, nat);
        }
    }

    // Finds a word list using another alphabet from the same alphabet group
    public int indexOfAlphabetOrAlias(JNIEngine.Alphabet alphabet) {
        Iterator iterator = JNIEngine.ALPHABET_GROUPS.iterator();

        while (iterator.hasNext()) {

            List list = (List) iterator.next();
            // For each group that holds the alphabet, returns the list of the first other member
            // present in this dictionary; the alphabet's own list is never returned, and -1 means
            // no group member has a list.
            if (list.contains(alphabet)) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != alphabet) {
                        int alphaIndex = this.indexOfAlphabet((JNIEngine.Alphabet) list.get(i));
                        if (alphaIndex != -1) {
                            return this.indexOfAlphabet((JNIEngine.Alphabet) list.get(i));
                        }
                    }
                }
            }
        }
        return -1;
    }

    public int doSpellingSearch(String searchString) {
        synchronized (this.engine) {
            return this.engine.jni.doSpellingSearch(this.engine.getHandle(), searchString);
        }
    }

    public final int collocationsSearch(String searchString, int idealWordCount) {
        synchronized (this.engine) {
            Native nativeMorpho = this.getNativeMorpho();
            int result = this.engine.jni.collocationsSearch(this.engine.getHandle(), searchString, idealWordCount, nativeMorpho);
            // On an in-range result, the list that is current after the search is registered as a
            // custom list; other results are logged.
            if (result >= 0 && result < this.getWordlistCount()) {
                this.customLists.add(this.getCurrentWordlistIndex());
            } else {
                Log.e("shdd", "collocationsSearch return error: " + result);
            }

            return result;
        }
    }

    public int findIndexFrom(String limitWord, String searchString) {
        synchronized (this.engine) {
            // Starts at the spelling index of limitWord or, when it has none, at a non-exact
            // variant lookup of the search string; -1 when both fail.
            int spellingIndex = this.spellingIndex(limitWord);
            if (spellingIndex < 0) {
                spellingIndex = this.findByVariants(searchString, (String) null, false);
                if (spellingIndex == -1) {
                    return -1;
                }
            }

            int wordCount = this.getWordCount();
            String limitWordText;

            // Scans forward and returns the first entry equal to the search string ignoring case,
            // continuing while the entry just read equals limitWord ignoring case; -1 when the run
            // or the list ends.
            do {
                String wordText = this.getWordText(spellingIndex);
                limitWordText = this.getWordByIndex(spellingIndex, 0);
                if (this.compareIgnoreCase(wordText, searchString) == 0) {
                    return spellingIndex;
                }
            } while (++spellingIndex < wordCount && this.compareIgnoreCase(limitWordText, limitWord) == 0);

            return -1;
        }
    }

    public int findIndex(String stringMass, String searchString, boolean followVariantCurrentLang) {
        synchronized (this.engine) {
            return this.engine.findWord(stringMass, searchString, followVariantCurrentLang);
        }
    }

    public int getVisibleVariantCount(boolean linkIndexes) {
        synchronized (this.engine) {
            return this.engine.jni.getVisibleNumberOfVariants(this.engine.getHandle(), linkIndexes);
        }
    }

    public WordItem normalizeItem(WordItem itemToNormalize) {
        // The language comes from the decoded alphabet id of the item's real list.
        String lang = Language.fromId(ByteCodec.decodeId(this.getWordListInfo(itemToNormalize.getRealListIndex()).getAlphabetId())).code;
        // Items outside Chinese, Japanese and Korean are returned unchanged.
        if (!Language.Chinese.code.equals(lang) && !Language.Japanese.code.equals(lang) && !Language.Korean.code.equals(lang)) {
            return itemToNormalize;
        } else {
            JNIEngine.Alphabet alphabet = this.getAlphabetType(itemToNormalize.getRealListIndex());
            // Among those, only items in a pinyin or romanji alphabet are swapped for their
            // equivalent in another alphabet; others are returned unchanged.
            return !Arrays.asList(new JNIEngine.Alphabet[]{JNIEngine.Alphabet.EAlphabet_Chin_Pinyin, JNIEngine.Alphabet.EAlphabet_Kore_Pinyin,
                    JNIEngine.Alphabet.EAlphabet_Japa_Romanji}).contains(alphabet) ? itemToNormalize : this.findEquivalentItem(itemToNormalize);
        }
    }

    public WordItem findByText(String word, int index, boolean constructSplitList) {
        synchronized (this.engine) {
            // Empty or null text gives null.
            if (TextUtils.isEmpty(word)) {
                return null;
            } else {
                // The engine is asked to switch direction by the word and its answer is ignored;
                // the item is then read with history recording.
                switchDirection(word);
                return getItem(word, index, constructSplitList);
            }
        }
    }

    public final WordItem buildItem(String needle, int needleIndex, boolean constructSplitList, boolean recordToHistory, boolean filterInaccurateResults) {
        WordItem newItem = new WordItem();

        // The list type is read once from the current list and reused for the custom-list flag and
        // the path choice below.
        JNIEngine.eWordListType listType = getCurrentListType();
        newItem.setDictionaryId(dictionaryId);
        newItem.setVersion(version);
        newItem.setListIndex(getCurrentWordlistIndex());
        newItem.setText(needle);
        newItem.setIndex(needleIndex);
        // The item counts as in a custom list only when the current list is of type CUSTOM and was
        // registered by a search here.
        newItem.setInCustomList(listType == JNIEngine.eWordListType.CUSTOM && containsCustomList(newItem.getListIndex()));

        Language firstMixedLanguage = null;
        DictionaryPair langPair = null;

        if (constructSplitList) {
            if (isMorphologyList((Integer) null)) {
                // For a morphology list with no index, the forms are walked in (form, status)
                // pairs and the first status-0 form found by exact lookup gives the index and
                // text. Forms ["runs", 1, "run", 0] skip "runs" and look up "run".
                if (newItem.getIndex() < 0) {
                    Object[] wordForms = getWordFormsInternal(newItem.getText());
                    if (wordForms != null) {
                        int formsCount = wordForms.length;

                        for (int wordFormIndex = 0; wordFormIndex < formsCount / 2; ++wordFormIndex) {
                            Object wordFormObject = wordForms[wordFormIndex * 2];
                            Object wordStatusObject = wordForms[wordFormIndex * 2 + 1];
                            if (wordFormObject instanceof String && wordStatusObject instanceof Short) {
                                String wordForm = (String) wordFormObject;
                                Short wordStatus = (Short) wordStatusObject;
                                if (wordStatus.shortValue() == 0) {
                                    int newWordIndex = findByVariants(wordForm, null, true);
                                    if (newWordIndex >= 0) {
                                        newItem.setIndex(newWordIndex);
                                        newItem.setText(getWordText(newItem.getIndex()));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                try {
                    // For other lists the cached morphology lookup is stored on the item, and its
                    // closest index is used when the item has no index; exceptions are printed and
                    // the item is built without them.
                    newItem.setSearchResult(lookupCached(newItem.getText(), false, filterInaccurateResults));
                    if (newItem.getIndex() == -1 && newItem.getSearchResult() != null && newItem.getSearchResult().closestIndex != -1) {
                        newItem.setIndex(newItem.getSearchResult().closestIndex);
                        newItem.setText(getWordText(newItem.getIndex()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // All variants are read at the final index; getWordByIndex gives null for a variant type
        // the current list lacks.
        newItem.setVariant3(getWordByIndex(newItem.getIndex(), 3));
        newItem.setVariant4(getWordByIndex(newItem.getIndex(), 4));
        newItem.setVariant2(getWordByIndex(newItem.getIndex(), 2));
        newItem.setVariant1(getWordByIndex(newItem.getIndex(), 1));

        int wordIndex = newItem.getIndex();

        if (stringResolver == null) {
            newItem.setVariant9(this.getWordByIndex(wordIndex, 9));
        } else {
            newItem.setVariant9(stringResolver.resolve(9, this.getWordByIndex(wordIndex, 9)));
        }

        newItem.setVariant6(getWordByIndex(newItem.getIndex(), 6));
        newItem.setVariant11(getWordByIndex(newItem.getIndex(), 11));
        newItem.setPictureIndex(getPictureIndex(newItem.getIndex()));
        newItem.setHasHierarchy(hasHierarchy(newItem.getIndex()));
        newItem.setVariant7(getWordByIndex(newItem.getIndex(), 7));
        newItem.setTranslationCount(getNumberOfTranslations(newItem.getIndex()));
        newItem.setSourceLanguage(getDictionaryIdAt(newItem.getListIndex()));
        newItem.setVariant15(getWordByIndex(newItem.getIndex(), 15));
        // The not-sorted global index is asked for the entry with 16 passed as the variant type.
        newItem.setNotSortedGlobalIndex(getNotSortedGlobalIndex(newItem.getIndex(), 16));
        // AppSettings prepares this dictionary on each built item, after the fixed variants are
        // read.
        AppSettings.getInstance().prepareDictionary(this);

        // variants 17..25 are stored as extra variants 0..8
        int i = 17;
        while (true) {
            if (i > 25) {
                break;
            }

            newItem.setExtraVariant(i - 17, this.getWordByIndex(newItem.getIndex(), i));
            ++i;
        }

        // Stylized variants are kept for each type AppSettings lists, keyed by that type, and
        // skipped when the current list has no such variant.
        HashMap<Integer, Object[]> stylizedVariantMap = new HashMap<Integer, Object[]>();
        Iterator<Integer> variantTypes = AppSettings.getInstance().getStylizedVariantTypes().iterator();

        while (variantTypes.hasNext()) {
            final Integer index = variantTypes.next();
            final int realIndex = this.getRealVariantIndex(index.intValue());
            if (realIndex >= 0) {
                stylizedVariantMap.put(index, this.getStylizedVariant(realIndex));
            }
        }

        newItem.setStylizedVariants(stylizedVariantMap);
        DictionaryManager manager = this.dictionaryManager;
        // The additional-list flag is false without a manager.
        newItem.setFromAdditionalList(manager != null ? manager.getAdditionalInfoIndexes().contains(Integer.valueOf(newItem.getListIndex())) : false);
        newItem.setListType(listType);
        LinkedList<Integer> path;
        // For an ordinary list entry, the global index, real list, raw history and path come from
        // the engine's current position.
        if (listType != JNIEngine.eWordListType.REGULAR_SEARCH && !newItem.isInCustomList()) {
            newItem.setGlobalIndex(this.getCurrentGlobalIndex());
            newItem.setRealListIndex(this.getCurrentWordlistIndex());
            newItem.setHistoryRaw(this.getHistoryRaw(newItem.getGlobalIndex()));
            path = this.getCurrentPath();
        } else {
            // For a search result or custom list entry, the entry is mapped to its real list and
            // global index, and the path's last element becomes the item's index inside its
            // catalog. Path [4, 9] gives index 9 and path [4]; an empty path falls back to the
            // current path.
            newItem.setRealListIndex(this.getRealListIndex(newItem.getIndex()));
            newItem.setGlobalIndex(this.getRealGlobalIndex(newItem.getIndex()));
            if (AppSettings.getInstance().storeHistoryRaw()) {
                newItem.setHistoryRaw(this.getHistoryRaw(newItem.getIndex()));
            }

            path = this.getPaths(newItem.getRealListIndex(), newItem.getGlobalIndex());
            if (path != null && !path.isEmpty()) {
                newItem.setIndex(path.removeLast().intValue());
            } else {
                path = this.getCurrentPath();
            }
        }

        newItem.setPath(path);
        // Nested items also get their path text joined with " / ", with -1 passed as the maximum
        // index.
        if (newItem.isNested()) {
            newItem.setPathText(this.getPathByGlobalIndexAndList(newItem.getRealListIndex(), newItem.getGlobalIndex(), " / ", -1));
        }

        int listIndex = newItem.getRealListIndex();
        if (this.isMixedList(listIndex)) {
            String wordLanguage = this.getWordByListIndex(listIndex, newItem.getGlobalIndex(), 6);
            String mixedLanguages = this.getMixedLanguages(listIndex);
            if (wordLanguage != null && mixedLanguages != null) {
                mixedLanguages = this.getMixedLanguages(listIndex);
                // mixed languages are "xx?yy", "xxxxyyyy" or "xxxx?yyyy"
                Language secondMixedLanguage;
                // A 5-character string takes two short codes around a separator; 8 characters take
                // two long codes back to back; 9 take two long codes around a separator. Any other
                // length leaves both languages null.
                if (mixedLanguages.length() == 5) {
                    firstMixedLanguage = Language.from(mixedLanguages.substring(0, 2));
                    secondMixedLanguage = Language.from(mixedLanguages.substring(3, 5));
                } else if (mixedLanguages.length() == 8) {
                    firstMixedLanguage = Language.fromLongCode(mixedLanguages.substring(0, 4));
                    secondMixedLanguage = Language.fromLongCode(mixedLanguages.substring(4, 8));
                } else if (mixedLanguages.length() == 9) {
                    firstMixedLanguage = Language.fromLongCode(mixedLanguages.substring(0, 4));
                    secondMixedLanguage = Language.fromLongCode(mixedLanguages.substring(5, 9));
                } else {
                    secondMixedLanguage = null;
                }

                Language wordLang = Language.fromLongCode(wordLanguage);
                // The other language is whichever of the two is not the word's own; when the first
                // one is the word's language, the second is used.
                Language otherLang = firstMixedLanguage != wordLang ? firstMixedLanguage : secondMixedLanguage;
                langPair = new DictionaryPair(wordLang, otherLang);
            }
        }

        // Without a mixed-language pair, the pair is built from the real list's decoded alphabet
        // and language ids.
        newItem.setLanguagePair(langPair == null ? new DictionaryPair(this.getDictionaryIdAt(listIndex), this.getLanguageIdAt(listIndex)) : langPair);
        if (recordToHistory) {
            // Saving to history selects the item's list and then restores the previous list and
            // path.
            this.saveItem(newItem);
        }

        if (JNIEngine.SPECIAL_LANGUAGES.contains(Language.fromId(ByteCodec.decodeId(this.getWordListInfo(newItem.getRealListIndex()).getAlphabetId())))) {
            newItem.setSpecialLanguage(true);
        }

        // Interactive links are looked for only when AppSettings enables them, a manager exists
        // and the item has a variant 2.
        if (AppSettings.getInstance().isInteractiveInfoEnabled() && this.dictionaryManager != null && !TextUtils.isEmpty(newItem.getVariant2())) {
            List<IndexPair> additionalList = new ArrayList<IndexPair>();
            String word = newItem.getVariant2();
            int tmpWordListIndex = this.getCurrentWordlistIndex();
            LinkedList<Integer> tmpPath = this.getCurrentPath();
            Iterator<Integer> interactiveLists = this.dictionaryManager.getListIndexes(JNIEngine.eWordListType.INTERACTIVE_INFO).iterator();

            while (interactiveLists.hasNext()) {
                final int index = interactiveLists.next();
                this.selectWordlist(index);
                // In each interactive list the most similar word is kept only when its variant 2
                // equals the item's exactly, stored as (list index, word index); the list and path
                // are restored after the loop.
                int wordsWordIndex = this.getMostSimilarWord(word);
                if (wordsWordIndex >= 0 && this.getWordByIndex(wordsWordIndex, 2).equals(word)) {
                    additionalList.add(new IndexPair(index, wordsWordIndex));
                }
            }
            newItem.setInteractiveLinks(additionalList);
            this.selectWordlist(tmpWordListIndex);
            this.resetWordSelection();
            this.restorePath(tmpPath);
        }
        return newItem;
    }

    public JNIEngine.Alphabet getAlphabetType(int globalIndex) {
        synchronized (this.engine) {
            return JNIEngine.Alphabet.fromCode(this.engine.jni.getAlphabetType(this.engine.getHandle(), globalIndex));
        }
    }

    public final String getFormString(int listIndex, int ignoreLanguage) {
        synchronized (this.engine) {
            // The header string is read for the current list, and the current pair's key name
            // replaces it when it is empty.
            EngineWordList list = (EngineWordList) this.engine.getWordListInfo(this.getCurrentWordlistIndex());
            String formString = JNIEngine.getListHeaderString(list.engine, list.listIndex, listIndex, ignoreLanguage);
            if (TextUtils.isEmpty(formString)) {
                formString = this.getCurrentPair().getKeyName();
            }

            return formString;
        }
    }

    public final String getWordByListIndex(int listIndex, int globalIndex, int langIndex) {
        synchronized (this.engine) {
            // The variant type is mapped through the cache of the current list, not of listIndex;
            // a type the current list lacks gives null.
            langIndex = this.getRealVariantIndex(langIndex);
            if (langIndex == -1) {
                return null;
            } else {
                String word = this.engine.jni.getWordByIndexByListIndex(this.engine.getHandle(), listIndex, globalIndex, langIndex);
                if (word != null) {
                    word = word.trim();
                }

                return word;
            }
        }
    }

    public String getMassString(String word, int dictCodeNameFirst, int dictCodeNameSecond) {
        synchronized (engine) {
            return engine.jni.getStrOfMass(engine.getHandle(), word, dictCodeNameFirst, dictCodeNameSecond);
        }
    }

    /**
     * Returns null for a variant type the current list lacks, and the engine's text trimmed
     * otherwise.
     */
    public String getWordByIndex(int globalIndex, int langIndex) {
        synchronized (this.engine) {
            langIndex = this.getRealVariantIndex(langIndex);
            if (langIndex == -1) {
                return null;
            } else {
                String word = this.engine.jni.getWordByIndex(this.engine.getHandle(), globalIndex, langIndex);
                if (word != null) {
                    word = word.trim();
                }

                return word;
            }
        }
    }

    public void shutdown() {
        // The task runner is released before the engine is closed.
        SearchTaskRunner runner = this.listenerHelper;
        if (runner != null) {
            SearchTaskRunner.release(runner);
        }

        if (this.engine != null) {
            synchronized (this.engine) {
                this.engine.close();
                // Listeners are iterated over a copy, so one that removes itself while being reset
                // does not disturb the loop; each is cast to DictionaryAdapter, reset and told its
                // data changed.
                ArrayList listenersCopy = new ArrayList();
                listenersCopy.addAll(this.listeners);
                Iterator adapters = listenersCopy.iterator();

                while (adapters.hasNext()) {
                    DictionaryAdapter adapter = (DictionaryAdapter) adapters.next();
                    adapter.reset();
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

    public void removeListener(DictionaryListener listener) {
        this.listeners.remove(listener);
    }

    public boolean restorePath(List<Integer> path) {
        synchronized (this.engine) {
            // Enters each catalog in order from the engine's current position, without resetting
            // first, and stops with false at the first one the engine refuses (non-zero); a null
            // or empty path gives true.
            if (path != null) {
                Iterator<Integer> pathIterator = path.iterator();

                Integer catalogIndex;
                do {
                    if (!pathIterator.hasNext()) {
                        return true;
                    }

                    catalogIndex = pathIterator.next();
                } while (this.engine.enterCatalog(catalogIndex.intValue()) == 0);

                return false;
            } else {
                return true;
            }
        }
    }

    public Object[] prepareSortingResults(String wordText, boolean useMorphology) {
        synchronized (this.engine) {
            // With morphology, the query is prepared with the morphology engine of the matching
            // node; without it, with the alphabet id of the current list.
            if (useMorphology) {
                Native morpho = this.getNativeMorpho();
                return this.engine.jni.prepareQueryForSortingSearchResults(this.engine.getHandle(), wordText, morpho);
            } else {
                int currentIndex = this.engine.getCurrentWordlistIndex();
                WordListInfo wli = this.engine.getWordListInfo(currentIndex);
                int currentAlphabetId = wli.getAlphabetId();
                return this.engine.jni.prepareQueryForSortingSearchResults(this.engine.getHandle(), wordText, currentAlphabetId);
            }
        }
    }

    public int createCustomList() {
        synchronized (this.engine) {
            int index = this.engine.jni.createCustomList(this.engine.getHandle());
            // The new list is registered only when its index lies in [0, word list count); other
            // values are logged and returned.
            if (index >= 0 && index < this.getWordlistCount()) {
                this.customLists.add(index);
            } else {
                Log.e("shdd", "createCustomList return error: " + index);
            }

            return index;
        }
    }

    public int fullTextSearch(String searchString, int idealWordCount) {
        synchronized (this.engine) {
            return this.engine.jni.doFullTextSearch(this.engine.getHandle(), searchString, idealWordCount);
        }
    }

    public final int searchAuxiliary(String searchString, int searchArticleText, int engineCallMode) {
        synchronized (this.engine) {
            int result = this.engine.jni.searchByAuxiliarySearchList(this.engine.getHandle(), searchString, searchArticleText, engineCallMode, 0);
            // An in-range result is registered as a custom list, as with the other searches that
            // create result lists.
            if (result >= 0 && result < this.engine.getWordListCount()) {
                this.customLists.add(result);
            }

            return result;
        }
    }

    /**
     * Searches a picture dictionary's auxiliary list (the current list): text written in the list's
     * own alphabet (languageCode equal to alphabetId) is matched with the headwords, text in
     * another language with the articles too.
     */
    public final int searchPictureDictionary(String searchString, int languageCode, int alphabetId) {
        // Matching ids select headwords only: languageCode 3 and alphabetId 3 pass 0, and
        // languageCode 3 with alphabetId 5 passes 1.
        return this.searchAuxiliary(searchString, languageCode != alphabetId ? 1 : 0, 0);
    }

    public WordItem getItemAt(int listIndex, int wordGlobalIndex) {
        // Reads the item without recording it in history.
        return this.getItemByGlobalIndex(listIndex, wordGlobalIndex, false);
    }

    public JNIEngine.Alphabet getAlphabetTypeByText(String text) {
        synchronized (this.engine) {
            return JNIEngine.Alphabet.fromCode(this.engine.jni.getAlphabetTypeByText(this.engine.getHandle(), text));
        }
    }

    /**
     * Locks the engine before this. Other paths that need both take them in this order, so keep it
     * to avoid deadlock.
     */
    public void recordItem(WordItem item) {
        synchronized (this.engine) {
            synchronized (this) {
                AppSettings.getInstance().addToHistory(this, item);
            }
        }
    }

    public void setSortFlag(boolean customSortFlag) {
        this.customSort = customSortFlag;
    }

    public boolean isPrefixMatch(String stringMass, String searchString) {
        // An empty stringMass never matches, an empty search matches anything else, and otherwise
        // equality or a non-zero common prefix decides.
        if (TextUtils.isEmpty(stringMass)) {
            return false;
        } else if (TextUtils.isEmpty(searchString)) {
            return true;
        } else if (stringMass.equals(searchString)) {
            return true;
        } else {
            return this.commonPrefixLength(stringMass, searchString) > 0;
        }
    }

    public char[] getCurrentAlphabet(int actualStringLength) {
        synchronized (this.engine) {
            return this.engine.jni.getCurrentAlphabetForList(this.engine.getHandle(), actualStringLength);
        }
    }

    public int findIndexOfWord(String stringMass) {
        synchronized (this.engine) {
            return AppSettings.getInstance().findWordIndex(this, stringMass);
        }
    }

    public int compareStrings(String source, String dest) {
        synchronized (this.engine) {
            // The comparison uses the engine's native strCmpA and needs no engine handle.
            return this.engine.jni.strCmpA(source, dest);
        }
    }

    public WordItem getFirstChild(WordItem parent) {
        synchronized (this.engine) {
            // A non-hierarchy item throws IllegalArgumentException.
            if (!parent.hasHierarchy()) {
                throw new IllegalArgumentException("WordItem in params should be hierarchy item");
            }
            int oldListIndex = this.getCurrentWordlistIndex();
            LinkedList<Integer> oldPath = this.getCurrentPath();
            // Works in the currently selected list: the item's path is re-entered from its top,
            // the item's catalog entered, and entry 0 read with history recording; the previous
            // list and path are restored afterwards.
            this.resetWordSelection();
            this.restorePath(parent.getPath());
            this.setCatalog(parent.getIndex());
            WordItem result = this.getItem(null, 0, false);
            this.selectWordlist(oldListIndex);
            this.resetWordSelection();
            this.restorePath(oldPath);
            return result;
        }
    }

    public String getArticlesJavaScript() {
        synchronized (this.engine) {
            return this.engine.jni.getArticlesJavaScript(this.engine.getHandle());
        }
    }

    public ArrayList<WordItem> getItemsByGlobalIndex(final int listIndex, final int globalIndex) {
        int oldListIndex = this.getCurrentWordlistIndex();
        LinkedList<Integer> oldPath = this.getCurrentPath();
        // The path is looked up first and the previous list and path are re-entered before the
        // items are read.
        final LinkedList<Integer> path = this.getPaths(listIndex, globalIndex);
        this.selectWordlist(oldListIndex);
        this.resetWordSelection();
        this.restorePath(oldPath);
        // An empty or null path throws IllegalArgumentException; otherwise only the hierarchy
        // entries along the path are returned.
        if (path != null && !path.isEmpty()) {
            return this.getItemsFromList(listIndex, path);
        } else {
            throw new IllegalArgumentException("Cant get path for global index:" + globalIndex);
        }
    }

    public final Object[] getStylizedVariant(int realVariantIndex) {
        synchronized (this.engine) {
            // The engine's held state is released before the stylized variant of the current word
            // is read.
            this.engine.release();
            return this.engine.jni.getCurrentWordStylizedVariant(this.engine.getHandle(), realVariantIndex);
        }
    }

    public final int getCurrentGlobalIndex() {
        synchronized (this.engine) {
            return this.engine.jni.getCurrentGlobalIndex(this.engine.getHandle());
        }
    }

    public int getNotSortedGlobalIndex(int languageListIndex, int realLanguageZeroVariantIndex) {
        synchronized (this.engine) {
            // The second argument is a variant type mapped through the current list's cache; a
            // missing type gives -1.
            realLanguageZeroVariantIndex = this.getRealVariantIndex(realLanguageZeroVariantIndex);
            if (realLanguageZeroVariantIndex == -1) {
                return -1;
            } else {
                return this.engine.jni.getNotSortedRealGlobalIndex(this.engine.getHandle(), languageListIndex, realLanguageZeroVariantIndex);
            }
        }
    }

    public int updateDictionaryIndex(String dictCodeName) {
        synchronized (this.engine) {
            // Only a dictionary with a paired list switches to its base list, and that switch
            // stays in effect. When dictCodeName differs from the base list's source code, the
            // second dictionary list is selected if there is more than one dictionary or catalog
            // list, and list 0 otherwise.
            if (this.hasPairedList() && !TextUtils.equals(dictCodeName, this.switchToBaseWordlist().getCurrentPair().source.code)) {
                DictionaryManager dataBundle = this.dictionaryManager;
                this.selectWordlist(dataBundle.getDictionaryIndexes().size() > 1 || dataBundle.getCatalogIndexes().size() > 1
                        ? dataBundle.getDictionaryIndexes().get(1).intValue() : 0);
            }

            return this.getCurrentWordlistIndex();
        }
    }

    public int compareIgnoreCase(String stringOne, String stringTwo) {
        synchronized (this.engine) {
            // Null is compared as the empty string, so null and "" compare equal.
            if (stringOne == null) {
                stringOne = "";
            }

            if (stringTwo == null) {
                stringTwo = "";
            }

            return this.engine.jni.strICmp(stringOne, stringTwo, this.engine.getHandle());
        }
    }

    public DictionaryPair getPair(int wordListIndex) {
        synchronized (this.engine) {
            // The pair is built from the list's decoded alphabet id and decoded language id.
            return new DictionaryPair(ByteCodec.decodeId(this.engine.getWordListInfo(wordListIndex).getAlphabetId()), ByteCodec.decodeId(this.engine.getWordListInfo(wordListIndex).getLanguageId()));
        }
    }

    // Builds flash cards by matching front and back list entries of the item's language pair
    public final List<SortableEntry> buildCards(WordItem item) throws IllegalStateException {
        if (!this.getWordlistManager().hasFlashCards()) {
            return new ArrayList<SortableEntry>();
        } else {
            int originalListIndex = this.getCurrentWordlistIndex();
            DictionaryPair pair = item.getLanguagePair();
            List<Pair<Integer, Integer>> frontForms = new ArrayList<Pair<Integer, Integer>>();
            // Front and back lists are searched only when their current pair equals the item's
            // language pair.
            for (Integer frontIndex : this.getWordlistManager().getFlashCardsFrontIndexes()) {
                int listIndex = frontIndex;
                this.selectWordlist(listIndex);
                if (!pair.equals(this.getCurrentPair())) {
                    continue;
                }
                frontForms.addAll(this.findPairs(listIndex, item));
            }

            List<Pair<Integer, Integer>> backForms = new ArrayList<Pair<Integer, Integer>>();
            for (Integer backIndex : this.getWordlistManager().getFlashCardsBackIndexes()) {
                int listIndex = backIndex;
                this.selectWordlist(listIndex);
                if (!pair.equals(this.getCurrentPair())) {
                    continue;
                }
                backForms.addAll(this.findPairs(listIndex, item));
            }

            // Only the list index is restored here; the catalog path is not.
            this.selectWordlist(originalListIndex);
            if (backForms.size() != frontForms.size()) {
                throw new IllegalStateException("We should have the same number of back and front cards");
            }

            List<SortableEntry> entries = new ArrayList<SortableEntry>();

            // Front and back matches are joined by position: the i-th front entry goes with the
            // i-th back entry.
            for (int i = 0; i < frontForms.size(); ++i) {
                Pair<Integer, Integer> frontForm = frontForms.get(i);
                Pair<Integer, Integer> backForm = backForms.get(i);
                entries.add(new SortableEntry(frontForm.first.intValue(), frontForm.second.intValue(), backForm.first.intValue(), backForm.second.intValue()));
            }
            return entries;
        }
    }

    public int getCountBefore(WordItem item) {
        synchronized (engine) {
            // A non-hierarchy item throws IllegalArgumentException.
            if (!item.hasHierarchy()) {
                throw new IllegalArgumentException("WordItem in params should be hierarchy item");
            }

            int previousWordlistIndex = getCurrentWordlistIndex();
            LinkedList<Integer> currentPath = getCurrentPath();

            // Enters the item's list, path and catalog, and returns the number of entries inside
            // that catalog before restoring the previous list and path.
            selectWordlist(item.getListIndex());
            resetWordSelection();
            restorePath(item.getPath());
            setCatalog(item.getIndex());
            int count = getWordCount();

            selectWordlist(previousWordlistIndex);
            resetWordSelection();
            restorePath(currentPath);

            return count;
        }
    }

    public SearchResult lookupMorphology(String query) {
        SearchResult result = null;
        synchronized (this.engine) {
            // Only a morphology list is looked up; otherwise the result is null.
            if (isMorphologyList((Integer) null)) {
                Object[] tmp = getWordFormsInternal(query);
                if (tmp != null) {
                    int count = tmp.length / 2;
                    List<BaseFormGroup> groups = new ArrayList<BaseFormGroup>(count);
                    for (int i = 0; i < count; i++) {
                        Object objStr = tmp[i * 2];
                        Object objType = tmp[i * 2 + 1];
                        if ((objStr instanceof String) && (objType instanceof Short)) {
                            Short type = (Short) objType;
                            // Each non-empty status-0 form becomes a group with that base form and
                            // a single empty form; no groups gives null.
                            if (type.shortValue() == 0) {
                                BaseFormGroup group = new BaseFormGroup();
                                group.baseForm = ((String) objStr);
                                if (!TextUtils.isEmpty(group.baseForm)) {
                                    group.forms = new String[1];
                                    group.forms[0] = "";
                                    groups.add(group);
                                }
                            }
                        }
                    }
                    if (groups.size() != 0) {
                        result = DictionaryHelper.buildLookup(query, this, groups.toArray(new BaseFormGroup[groups.size()]), false);
                    }
                }
            }
            return result;
        }
    }

    public String getWordAt(int localId) {
        return this.getWordText(localId);
    }

    public LinkedList<Integer> getCurrentPath() {
        synchronized (this.engine) {
            return this.engine.jni.getCurrentPath(this.engine.getHandle());
        }
    }

    public LinkedList<Integer> getPaths(int destinationCatalogIndex, int targetGlobalIndex) {
        synchronized (this.engine) {
            // Asks the engine for the catalog path to a global index within the given list; the
            // last element is the entry's own index.
            return this.engine.jni.getPathsByGlobalIndexAndList(this.engine.getHandle(), destinationCatalogIndex, targetGlobalIndex);
        }
    }

    public int getCurrentIndexGlobal() {
        synchronized (this.engine) {
            return this.engine.getSelectedIndex();
        }
    }

    // Finds the same word in a paired CJK list that uses another alphabet (pinyin, romanji, native script)
    public WordItem findEquivalentItem(WordItem originalItem) {
        int previousListIndex = this.getCurrentWordlistIndex();
        JNIEngine.Alphabet originalAlphabet = this.getAlphabetType(originalItem.getRealListIndex());
        String lang = Language.fromId(ByteCodec.decodeId(this.getWordListInfo(originalItem.getRealListIndex()).getAlphabetId())).code;
        // A list in another alphabet of the same alphabet group is tried first.
        int alphabetIndex = this.indexOfAlphabetOrAlias(originalAlphabet);

        if (alphabetIndex == -1) {
            short languageCase = -1;
            // The cases branch on the string's hashCode and each confirms with equals, mapping
            // "zh", "ko" and "ja" to 0, 1 and 2.
            switch (lang.hashCode()) {
                case 3383:
                    if (lang.equals("ja")) {
                        languageCase = 2;
                    }
                    break;
                case 3428:
                    if (lang.equals("ko")) {
                        languageCase = 1;
                    }
                    break;
                case 3886:
                    if (lang.equals("zh")) {
                        languageCase = 0;
                    }
            }

            List<JNIEngine.Alphabet> dynamicAlpha;
            // The fallback is the list of the first alphabet listed for that language; other
            // languages keep -1.
            switch (languageCase) {
                case 0:
                    dynamicAlpha = JNIEngine.CHINESE_ALPHABETS;
                    alphabetIndex = indexOfAlphabet(dynamicAlpha.get(0));
                    break;
                case 1:
                    dynamicAlpha = JNIEngine.KOREAN_ALPHABETS;
                    alphabetIndex = indexOfAlphabet(dynamicAlpha.get(0));
                    break;
                case 2:
                    dynamicAlpha = JNIEngine.JAPANESE_ALPHABETS;
                    alphabetIndex = indexOfAlphabet(dynamicAlpha.get(0));
                    break;
                default:
                    break;
            }
        }

        // Without another list, the item is returned unchanged.
        if (alphabetIndex == -1) {
            return originalItem;
        }
        // Entries are read in the other list from the alternate text onward, moving by global
        // index plus one while the engine's loose comparison still matches; the one whose text and
        // alternate text are the original's swapped replaces it.
        if (alphabetIndex != originalItem.getRealListIndex()) {
            for (WordItem alternateItem = this.selectWordlist(alphabetIndex).getItem(originalItem.getAlternateText(), -1, false);
                 this.engine.compareWordsLoose(alternateItem.getText(), originalItem.getAlternateText()) == 0;
                 alternateItem = this.selectWordlist(alphabetIndex).getItem(originalItem.getAlternateText(), alternateItem.getGlobalIndex() + 1, false)) {
                if (TextUtils.equals(alternateItem.getText(), originalItem.getAlternateText()) && TextUtils.equals(alternateItem.getAlternateText(), originalItem.getText())) {
                    originalItem = alternateItem;
                    break;
                }
            }
        }

        // Only the previous list is selected again; the catalog path is not restored.
        this.selectWordlist(previousListIndex);
        return originalItem;
    }

    public byte[] getHistoryRaw(int localId) {
        synchronized (this.engine) {
            return this.engine.jni.getHistoryElementRaw(this.engine.getHandle(), localId);
        }
    }

    public byte[] getPicture(int pictureId, int iconSize) {
        synchronized (this.engine) {
            return this.engine.jni.getWordPicture(this.engine.getHandle(), pictureId, iconSize);
        }
    }

    public int[] getMorphoTipsFor(String searchString) {
        synchronized (this.engine) {
            int listIndex = this.getCurrentWordlistIndex();
            Native morpho = this.getNativeMorpho();
            return this.engine.jni.getMorphoTips(this.engine.getHandle(), listIndex, searchString, morpho);
        }
    }

    public int getCurrentIndex() {
        synchronized (this.engine) {
            return this.engine.jni.getCurrentIndex(this.engine.getHandle());
        }
    }

    public final int getDictionaryIdAt(int locationId) {
        synchronized (this.engine) {
            // Returns the decoded alphabet id of the list.
            return ByteCodec.decodeId(this.engine.getWordListInfo(locationId).getAlphabetId());
        }
    }

    public int getMostSimilarWord(String searchString) {
        synchronized (this.engine) {
            return this.engine.jni.getMostSimilarWordByText(this.engine.getHandle(), searchString);
        }
    }

    public Bitmap getBitmap(WordItem wordItem) {
        // A picture index of -1 gives null without touching the engine.
        if (wordItem.getPictureIndex() == -1) {
            return null;
        } else {
            synchronized (this.engine) {
                return this.engine.loadBitmap(this.context, wordItem);
            }
        }
    }

    public JNIEngine.RealIndexes getRealIndexes(int iconSize, int paragraphCount) {
        synchronized (this.engine) {
            int[] result = this.engine.jni.getRealIndexes(this.engine.getHandle(), iconSize, paragraphCount);
            // The engine's two ints become the two fields of RealIndexes.
            return new JNIEngine.RealIndexes(result[0], result[1]);
        }
    }

    public int getCurrentWordlistIndex() {
        synchronized (this.engine) {
            return this.engine.getCurrentWordlistIndex();
        }
    }

    public final int getLanguageIdAt(int wordListIndex) {
        synchronized (this.engine) {
            return ByteCodec.decodeId(this.engine.getWordListInfo(wordListIndex).getLanguageId());
        }
    }

    public final int spellingIndex(String stringMass) {
        synchronized (this.engine) {
            return this.engine.getSpellingIndex(stringMass);
        }
    }

    public Pair<WordItem, WordItem> findAdjacentItems(WordItem wordItem) {
        synchronized (this.engine) {
            if (wordItem == null) {
                return null;
            }
            // skip neighbours without translations
            WordItem nextItem;
            // The first element of the pair is the neighbour found with isPrevOperation true and
            // the second with false; neighbours without translations are skipped until a null ends
            // each search.
            for (nextItem = findNeighbourItem(wordItem, true); nextItem != null && nextItem.getTranslationCount() <= 0; nextItem = this.findNeighbourItem(nextItem, true)) {
            }
            WordItem prevItem;
            for (prevItem = findNeighbourItem(wordItem, false); prevItem != null && prevItem.getTranslationCount() <= 0; prevItem = this.findNeighbourItem(prevItem, false)) {
            }
            return new Pair<WordItem, WordItem>(nextItem, prevItem);
        }
    }

    public int getDictionaryId() {
        return this.dictionaryId;
    }

    public int goToGlobalIndex(int bookmarkDictId, int globalIndex) {
        synchronized (this.engine) {
            return this.engine.jni.goToByGlobalIndex(this.engine.getHandle(), bookmarkDictId, globalIndex);
        }
    }

    public int getWordByText(String searchString) {
        synchronized (this.engine) {
            return this.engine.jni.getWordByText(this.engine.getHandle(), searchString);
        }
    }

    public WordListInfo getWordListInfo(int wordListIndex) {
        synchronized (this.engine) {
            return this.engine.getWordListInfo(wordListIndex);
        }
    }

    public int getLocalizationCode(int localizationIndex) {
        synchronized (this.engine) {
            return this.engine.jni.getLocalizationCodeByIndex(this.engine.getHandle(), localizationIndex);
        }
    }

    public int getSortedIndex(int globalIndex, int stringMassIndex) {
        synchronized (this.engine) {
            return this.engine.getSortedIndex(globalIndex, stringMassIndex);
        }
    }

    public int findWordIndex(String wordText) {
        int itemIdx;
        synchronized (this.engine) {
            // For sorted lists, the extended lookup is accepted only when the mass strings of the
            // found entry and the text compare equal.
            if (this.isListSorted(this.getCurrentWordlistIndex())) {
                int wordByTextExtended = this.getWordByTextExtended(wordText, false, 0);
                String item = this.getWordText(wordByTextExtended);
                if (wordByTextExtended != -1 && item != null && wordText != null) {
                    String itemMass = this.getMassString(item, 1, 1);
                    if (this.compareStrings(itemMass, this.getMassString(wordText, 1, 1)) != 0) {
                        wordByTextExtended = -1;
                    }
                } else {
                    wordByTextExtended = -1;
                }

                // When that fails, the most similar word is tried, then the plain text lookup;
                // both failing gives -1.
                if (wordByTextExtended == -1) {
                    wordByTextExtended = this.getMostSimilarWord(wordText);
                    if (wordByTextExtended == -1) {
                        wordByTextExtended = this.getWordByText(wordText);
                        if (wordByTextExtended == -1) {
                            return -1;
                        }
                    }
                }

                item = this.getWordText(wordByTextExtended);
                // The found entry must equal the text, compared with strCmpA under customSort and
                // ignoring case otherwise; any difference gives -1.
                int comparison = customSort ? this.compareStrings(wordText, item) : this.compareIgnoreCase(wordText, item);
                if (comparison != 0) {
                    return -1;
                } else {
                    // prefer an exact (case-sensitive) match among equal entries
                    int idxTmp = wordByTextExtended;
                    boolean exactFound = false;

                    do {
                        if (item != null && item.equals(wordText)) {
                            exactFound = true;
                            break;
                        }

                        ++idxTmp;
                        if (idxTmp >= this.getWordCount()) {
                            break;
                        }

                        item = this.getWordText(idxTmp);
                    } while (this.compareIgnoreCase(item, wordText) == 0);

                    if (!exactFound) {
                        idxTmp = wordByTextExtended;
                    }

                    return idxTmp;
                }
            }
            // Unsorted lists use AppSettings' lookup and keep the result only when it equals the
            // text ignoring case.
            itemIdx = this.findIndexOfWord(wordText);
            if (itemIdx < 0 || this.compareIgnoreCase(wordText, this.getWordText(itemIdx)) != 0) {
                return -1;
            }
        }
        return itemIdx;
    }

    public WordListHeaderSource getHeader() {
        synchronized (this.engine) {
            return this.engine.getHeader();
        }
    }

    public int sortResultByVariantType(int listId, int variantType) {
        synchronized (this.engine) {
            return this.engine.jni.sortResultByVariantType(this.engine.getHandle(), listId, variantType);
        }
    }

    public DictionaryPair getCurrentPair() {
        synchronized (this.engine) {
            return this.getPair(this.getCurrentWordlistIndex());
        }
    }

    public final String getMixedLanguages(int listId) {
        synchronized (this.engine) {
            return this.engine.jni.getMixedLanguages(this.engine.getHandle(), listId);
        }
    }

    public Object[] getWordFormsInternal(String searchString) {
        synchronized (this.engine) {
            // The internal morphology is asked with the alphabet id of the current list; the
            // result holds (form, status) pairs.
            int idx = this.engine.getCurrentWordlistIndex();
            WordListInfo info = this.engine.getWordListInfo(idx);
            int alphaId = info.getAlphabetId();
            return this.engine.jni.getWordFormsInternalMorpho(this.engine.getHandle(), searchString, alphaId);
        }
    }

    public int getNumberOfTranslations(int wordGlobalIndex) {
        synchronized (this.engine) {
            return this.engine.jni.getNumberOfTranslations(this.engine.getHandle(), wordGlobalIndex);
        }
    }

    public JNIEngine getEngine() {
        return this.engine;
    }

    public boolean hasWord(String str) {
        return this.findWordIndex(str) != -1;
    }

    public final int readDictionaryId() {
        synchronized (this.engine) {
            return ByteCodec.decodeId(this.engine.jni.getDictionaryID(this.engine.getHandle()));
        }
    }

    public final int searchByDictionary(String searchString) {
        synchronized (this.engine) {
            Native nat = this.getNativeMorpho();
            int ret = this.engine.jni.searchByDictionaryForSearchList(this.engine.getHandle(), searchString, nat);
            // Only a return of 0 registers the current list as a custom list.
            if (ret == 0) {
                this.customLists.add(this.getCurrentWordlistIndex());
            }

            return ret;
        }
    }

    public LinkedList<Integer> getPathsByGlobalIndex(int wordGlobalIndex) {
        synchronized (this.engine) {
            return this.engine.jni.getPathsByGlobalIndex(this.engine.getHandle(), wordGlobalIndex);
        }
    }

    public final int getPictureIndex(int globalIndex) {
        synchronized (this.engine) {
            // reading the word selects it so the engine reports its picture
            this.getWordText(globalIndex);
            return this.engine.jni.getCurrentWordPictureIndex(this.engine.getHandle());
        }
    }

    public Dictionary switchToBaseWordlist() {
        // Selects the manager's first dictionary list and returns this for chaining.
        this.selectWordlist(this.dictionaryManager.getFirstDictionaryIndex());
        return this;
    }

    public boolean switchDirection(String byCodeName) {
        synchronized (this.engine) {
            return this.engine.jni.switchDirection(this.engine.getHandle(), byCodeName);
        }
    }

    public int getRealGlobalIndex(int paragraphIndex) {
        synchronized (this.engine) {
            return this.engine.jni.getRealGlobalIndex(this.engine.getHandle(), paragraphIndex);
        }
    }

    public synchronized ImageSource getImageProvider() {
        // One SvgImageSource is created on first use, under this object's lock, and reused.
        if (this.imageProvider == null) {
            this.imageProvider = new Dictionary.SvgImageSource();
        }

        return this.imageProvider;
    }

    public LinkedList<String> splitWords(String stringMass) {
        synchronized (this.engine) {
            return this.engine.splitWords(stringMass);
        }
    }

    public int getCurrentListRealIndex() {
        // Returns the decoded alphabet id of the current list, which findCacheNode compares with a
        // morphology node's language code.
        return this.getDictionaryIdAt(this.getCurrentWordlistIndex());
    }

    public final int getRealListIndex(int paragraphIndex) {
        synchronized (this.engine) {
            return this.engine.jni.getRealListIndex(this.engine.getHandle(), paragraphIndex);
        }
    }

    public int getCurrentWordlistIndexReal() {
        // Returns the decoded language id of the current list.
        return this.getLanguageIdAt(this.getCurrentWordlistIndex());
    }

    // Real variant indexes are cached per current word list
    public int getRealVariantIndex(int languageListIndex) {
        synchronized (this.engine) {
            int currentLanguageIndex = this.engine.getCurrentWordlistIndex();
            // A change of current list replaces the whole cache, so entries of an earlier list are
            // never reused.
            if (this.variantCache.first.intValue() != currentLanguageIndex) {
                variantCache = new Pair<Integer, SparseIntArray>(currentLanguageIndex, new SparseIntArray());
            }

            int realVariantIndex;
            // -1 serves as the absent marker, so an engine answer of -1 is stored yet asked again
            // on each call. On list 2, type 9 giving 4 is stored, and the next call returns 4
            // without the engine.
            if (this.variantCache.second.get(languageListIndex, -1) != -1) {
                realVariantIndex = this.variantCache.second.get(languageListIndex);
            } else {
                realVariantIndex = this.engine.jni.getRealVariantIndexByTypeVariant(this.engine.getHandle(), languageListIndex);
                this.variantCache.second.put(languageListIndex, realVariantIndex);
            }
            return realVariantIndex;
        }
    }

    public int getCurrentVariantCount() {
        synchronized (this.engine) {
            return this.engine.getVariantCount();
        }
    }

    public WordFinder getFinderByIndex(int id) {
        synchronized (this) {
            if (this.catalog == null) {
                return null;
            } else {
                WordFinder found = null;
                // Returns the first finder in the catalog's iteration order whose flags equal the
                // id, or null.
                Iterator finders = this.catalog.dictionaries.values().iterator();

                while (finders.hasNext()) {
                    WordFinder item = (WordFinder) finders.next();
                    if (id == item.flags) {
                        found = item;
                        break;
                    }
                }

                return found;
            }
        }
    }

    public int strWCMP(String str1, String str2) {
        // Compares lowercased copies without the engine, using the default locale.
        return str1.toLowerCase().compareTo(str2.toLowerCase());
    }

    public final int getSubWordsCount(int hierarchyItemIndex) {
        synchronized (this.engine) {
            int index = this.getCurrentWordlistIndex();
            // -1 for a current list that is not a registered custom list.
            return !this.customLists.contains(index) ? -1 : this.engine.jni.getSubWordsCount(this.engine.getHandle(), index, hierarchyItemIndex);
        }
    }

    public WordListInfo getCurrentWordlist() {
        synchronized (this.engine) {
            return this.engine.getWordListInfo(this.getCurrentWordlistIndex());
        }
    }

    @Override
    public String toString() {
        // Both the raw id and ByteCodec's formatted id are printed.
        StringBuilder builder = (new StringBuilder("Dictionary{engine=")).append(this.engine).append(", mDictID=").append(this.dictionaryId).append(", mDictID=").append(ByteCodec.formatId(this.dictionaryId)).append(", version='");
        builder.append(this.version).append('\'');
        builder.append(", dictName='");
        builder.append(this.dictName).append('\'');
        builder.append(", manager='");
        builder.append(this.dictionaryManager).append('\'');
        builder.append('}');
        return builder.toString();
    }

    public int getTotalWordCount(int listIndex) {
        synchronized (this.engine) {
            return this.engine.jni.getTotalWordCount(this.engine.getHandle(), listIndex);
        }
    }

    public DictionaryManager getWordlistManager() {
        return this.dictionaryManager;
    }

    public int getMarketingWordCount() {
        synchronized (this.engine) {
            return this.engine.jni.getMarketingTotalWordsCount(this.engine.getHandle());
        }
    }

    public final JNIEngine.eWordListType getListType(int index) {
        synchronized (this.engine) {
            return this.engine.getWordListInfo(index).getListType();
        }
    }

    public HeaderSource getCurrentStylizedImage() {
        // The header of the morphology node that fits the current list; null when none fits.
        DictionaryHelper.CacheNode node = this.findCacheNode(false);
        return node != null ? this.getHeaderSource(node) : null;
    }

    public String getLastPathWord(int wordGlobalIndex) {
        synchronized (this.engine) {
            // Enters all but the last catalog of the path from the current position and returns
            // the text of the last entry; the engine is left inside those catalogs. An empty path
            // gives null.
            List path = this.getPathsByGlobalIndex(wordGlobalIndex);
            if (path.size() > 0) {
                this.setCatalogs(path.subList(0, path.size() - 1));
                return this.getWordText(((Integer) path.get(path.size() - 1)).intValue());
            } else {
                return null;
            }
        }
    }

    public final Native getNativeMorpho() {
        DictionaryHelper.CacheNode node = this.findCacheNode(false);
        // Null when no morphology node fits the current list or the node has no store.
        return node != null && node.store != null ? node.store.nativeEngine : null;
    }

    public String getWordText(int globalIndex) {
        synchronized (this.engine) {
            return this.getWordByIndex(globalIndex, 0);
        }
    }

    public int getWordlistCount() {
        synchronized (this.engine) {
            return this.engine.getWordListCount();
        }
    }

    public int groupByHeadwords(int listId) {
        synchronized (this.engine) {
            int index = this.engine.jni.groupSearchResultByHeadwords(this.engine.getHandle(), listId);
            // Any index above -1 is registered as a custom list.
            if (index > -1) {
                this.customLists.add(index);
            }

            return index;
        }
    }

    public int getLocalizationCount() {
        synchronized (this.engine) {
            return this.engine.jni.getNumberOfLocalization(this.engine.getHandle());
        }
    }

    public boolean hasHierarchy(int globalIndex) {
        synchronized (this.engine) {
            return this.engine.jni.hasHierarchy(this.engine.getHandle(), globalIndex);
        }
    }

    public Dictionary setCatalogs(List<Integer> catalogs) {
        synchronized (this.engine) {
            // Each catalog is entered in order without checking the engine's answer; null is
            // ignored.
            if (catalogs != null) {
                Iterator<Integer> catalogIterator = catalogs.iterator();

                while (catalogIterator.hasNext()) {
                    Integer catalogIndex = catalogIterator.next();
                    this.setCatalog(catalogIndex.intValue());
                }
            }
        }

        return this;
    }

    /**
     * Plays the sound of entry index of the current list (variant type 0 is the headword's); the
     * engine sends it to its listener's controller. -1 when the entry has no sound.
     */
    public int startSearch(int index, int variantType) {
        synchronized (this.engine) {
            return this.engine.playSoundByIndex(index, variantType);
        }
    }

    /**
     * The words screen's search of list listIndex: a text with '?' or '*' is a wildcard search of
     * the headwords, any other a full-text search of the articles (with the words' forms when
     * asked). Returns the index of the result list, which is selected; -1 when nothing was
     * searched (a blank text).
     */
    public int searchInList(int listIndex, String text, int maxCount, boolean withForms) {
        synchronized (this.engine) {
            if (text == null || text.trim().length() == 0) {
                return -1;
            }
            this.selectWordlist(listIndex);
            int result;
            // A text such as "c?t" or "ca*" runs a wildcard search on the list's alphabet; others
            // run a full-text search.
            if (text.indexOf('?') >= 0 || text.indexOf('*') >= 0) {
                result = this.wildCardSearch(this.getWordListInfo(listIndex).getAlphabetId(), text, 0, false);
            } else {
                result = this.fullTextSearch(this.prepareFullTextQuery(text, 0, withForms, null), maxCount);
            }
            // An in-range result is registered as a custom list.
            if (result >= 0 && result < this.getWordlistCount()) {
                this.customLists.add(result);
            }
            return result;
        }
    }

    /**
     * Headwords of the current list spelled like the text, as a new result list that is selected:
     * 0 when spelling suggestions were found, 1 when only similar headwords were (fuzzy search);
     * -1 when neither found any, and then the list is selected again.
     */
    public Integer matchHeadword(String text) {
        synchronized (this.engine) {
            int listIndex = this.getCurrentWordlistIndex();
            int result = this.doSpellingSearch(text);
            // A spelling result counts only when it is in range and the selected result list has
            // entries.
            if (result >= 0 && result < this.getWordlistCount() && this.getWordCount() > 0) {
                this.customLists.add(result);
                return 0;
            }
            // The original list is selected again before the fuzzy search so it searches the same
            // list.
            this.selectWordlist(listIndex);
            result = this.fuzzySearch(text, 0, 0);
            if (result >= 0 && result < this.getWordlistCount() && this.getWordCount() > 0) {
                this.customLists.add(result);
                return 1;
            }
            this.selectWordlist(listIndex);
            return -1;
        }
    }

    /**
     * Advanced headword search of the text in the dictionary list whose source language is
     * languageCode; -1 when there is no such list.
     */
    public int searchInLanguage(String text, int languageCode) {
        synchronized (this.engine) {
            // The first dictionary list whose decoded alphabet id equals the language code is
            // selected and searched.
            for (int index : this.dictionaryManager.getDictionaryIndexes()) {
                if (this.getDictionaryIdAt(index) == languageCode) {
                    this.selectWordlist(index);
                    return this.advancedHeadwordSearch(text, 0);
                }
            }
            return -1;
        }
    }

    /** The entries of the current level equal to the word (ignoring case); null for none. */
    public int[] findAllIndices(String word) {
        synchronized (this.engine) {
            // Scans backward for the first equal entry and forward for the last, then fills the
            // range. Equal entries 4 to 6 give [4, 5, 6].
            int first = this.findFirstMatch(word, false);
            if (first < 0 || this.compareIgnoreCase(this.getWordText(first), word) != 0) {
                return null;
            }
            int last = this.findFirstMatch(word, true);
            int[] indices = new int[last - first + 1];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = first + i;
            }
            return indices;
        }
    }

    /** The number of information pages: the entries of the additional-information lists. */
    public int getInfoPageCount() {
        return this.dictionaryManager == null ? 0 : this.dictionaryManager.infoByIndex.size();
    }

    /** The title of information page i; null past the last one. */
    public String getInfoPageTitle(int i) {
        return this.dictionaryManager == null ? null : this.dictionaryManager.infoByIndex.get(i);
    }

    /**
     * Marker type for listeners; shutdown casts each registered listener to DictionaryAdapter.
     */
    public interface DictionaryListener {
    }

    // Serves word pictures; payload is "pictureId[_width[_height]]"
    private class SvgImageSource implements ImageSource {

        @Override
        public InputStream openImageStream(String imagePayload) {
            try {
                // "12_40_30" gives picture 12, width 40 and height 30; "12" alone gives width and
                // height 0, so the SVG's own size is used.
                String[] p = imagePayload.split("_");
                int picture = Integer.parseInt(p[0]);
                // The picture is fetched at icon size 100.
                byte[] pictureBytes = Dictionary.this.getPicture(picture, 100);
                // Only pictures with a markup signature are rendered from SVG to PNG; others are
                // streamed as fetched.
                if (Utils.hasMarkupSignature(pictureBytes)) {
                    imagePayload = imagePayload + ".svg";
                    int width = p.length > 1 ? Integer.parseInt(p[1]) : 0;
                    int height = p.length > 2 ? Integer.parseInt(p[2]) : 0;
                    pictureBytes = Dictionary.renderSvgToPng(pictureBytes, width, height);
                }

                if (pictureBytes != null) {
                    return new ByteArrayInputStream(pictureBytes);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public boolean isCacheable() {
            // Images from this source are marked as not cacheable.
            return false;
        }

        @Override
        public String getMimeType() {
            return "image/jpg";
        }
    }

    /**
     * A (list index, word index) pair, as stored for the interactive links of an item.
     */
    public static class IndexPair implements Serializable {
        public static final long serialVersionUID = 113721L;
        public final int first;
        public final int second;

        public IndexPair(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Maps a variant's text by its variant type; buildItem uses it for variant 9.
     */
    public abstract static class StringResolver {
        public StringResolver() {
        }

        public abstract String resolve(int variantType, String value);
    }

    /** The lists a profile's lookups may move through; null for all. */
    public LinkedList<Integer> availableWordlists;

    public LinkedList<Integer> getAvailableWordlists() {
        return availableWordlists;
    }

    public void setAvailableWordlists(LinkedList<Integer> lists) {
        availableWordlists = lists;
    }

    /** Options a profile set on lists, by list index. */
    public final Map<Integer, Integer> listOptions = new HashMap<Integer, Integer>();

    public void setListOption(int listIndex, int option) {
        // A later option for the same list replaces the earlier one.
        listOptions.put(listIndex, option);
    }

    /** The entry the current list is at. */
    public WordItem getSelectedItem() {
        // The current index is read as a global index in the current list, without history.
        return getItemAt(getCurrentWordlistIndex(), getCurrentIndex());
    }

    /** The article offset of the entry at a position of a list: the position; -1 when it has none. */
    public int findArticleOffset(int position, int listIndex) {
        return getItemAt(listIndex, position) != null ? position : -1;
    }

    /** Takes the list options over. */
    public void setOptions(Map<Integer, Integer> options) {
        // Keys from the map overwrite the same keys here; other existing options stay.
        listOptions.putAll(options);
    }

    /** The dictionary of the set with that id (this one or another of its manager's); null when none has it. */
    public Dictionary findById(int id) {
        // This dictionary matches its own id first; without a manager no other dictionary is
        // checked.
        if (getDictionaryId() == id || dictionaryManager == null) {
            return getDictionaryId() == id ? this : null;
        }
        // The manager's five dictionary slots are checked in this order, skipping empty ones.
        for (Dictionary dictionary : new Dictionary[]{dictionaryManager.primaryDictionary, dictionaryManager.secondDictionary,
                dictionaryManager.translationDictionary, dictionaryManager.searchDictionary, dictionaryManager.flashCardDictionary}) {
            if (dictionary != null && dictionary.getDictionaryId() == id) {
                return dictionary;
            }
        }
        return null;
    }
}
