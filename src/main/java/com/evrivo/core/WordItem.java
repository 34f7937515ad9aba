package com.evrivo.core;

import app.dictionary.core.DictionaryPair;
import app.dictionary.core.Language;
import app.dictionary.core.SearchResult;
import app.dictionary.core.TranslateArgs;
import app.dictionary.core.list.DisplayOptions;

import com.evrivo.wrappers.engine.JNIEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One entry of a word list as the screens use it: where it is (list, index at its catalog level,
 * global index, catalog path), what it reads (its variants by variant type) and how it is shown.
 * Dictionary.buildItem fills it from the engine. Variant type 0 is the text; types 17 to 25 are the
 * extra variants 0 to 8.
 */
public class WordItem implements Serializable, Cloneable {
    /**
     * Items are serialized. Changing this value makes previously written items unreadable.
     */
    public static final long serialVersionUID = 1L;

    /** The text variant, and the variant whose text is the word in the paired alphabet. */
    public static final int VARIANT_TEXT = 0;
    public static final int VARIANT_ALTERNATE = 1;
    public static final int FIRST_EXTRA_VARIANT = 17;

    /** Flags the lists keep for an item. */
    public static class Flags implements Serializable {
        public static final long serialVersionUID = 1L;
        public boolean pinned;
        public boolean sticky;
    }

    /** Set while the item waits for an update that AppSettings.isCacheable refused. */
    public boolean pendingUpdate;
    /** A popup's item: shown once, kept nowhere. */
    public boolean temporary;

    public String text;
    /**
     * -1 in these indexes means the item has no such position yet.
     */
    public int listIndex = -1;
    public int realListIndex = -1;
    public int index = -1;
    public int globalIndex = -1;
    public int notSortedGlobalIndex = -1;
    public LinkedList<Integer> path = new LinkedList<Integer>();
    public String pathText;
    public Map<Integer, String> variants = new HashMap<Integer, String>();
    /**
     * Transient fields are null after deserialization. Only displayOptions is remade on demand, so
     * stylizedVariants, searchResult and listType must be set again.
     */
    public transient Map<Integer, Object[]> stylizedVariants;
    public int pictureIndex = -1;
    public boolean hasHierarchy;
    public int translationCount;
    public int sourceLanguage;
    public DictionaryPair languagePair;
    public int dictionaryId;
    public String version;
    public byte[] historyRaw;
    /** How a list shows the item; made on first use. */
    public transient DisplayOptions displayOptions;
    public transient SearchResult searchResult;
    public List<Dictionary.IndexPair> interactiveLinks;
    public boolean specialLanguage;
    public transient JNIEngine.eWordListType listType;
    public boolean inCustomList;
    public boolean fromAdditionalList;
    public int rank;

    public boolean found;
    public int selectionStart = -1;
    public boolean expanded;
    public boolean checked;
    public boolean active;
    public boolean fromHistory;
    public boolean recent;
    public boolean highlighted;
    public boolean preview;
    public boolean resolved;
    public boolean alternative;
    public boolean marked;
    public boolean popup;
    public boolean dirty;
    public boolean compact;
    public boolean readOnly;
    public boolean favourite;
    public boolean saved;
    public String label;
    public String highlight;
    public TranslateArgs translateArgs;
    public Flags flags = new Flags();

    public WordItem() {
    }

    public DisplayOptions getDisplayOptions() {
        // Made once and then kept, so changes to the returned options stay on this item.
        if (displayOptions == null) {
            displayOptions = new DisplayOptions();
        }
        return displayOptions;
    }

    /** A copy whose path, variants and flags can change without touching this item. */
    public WordItem copy() {
        try {
            // super.clone() is shallow. Every reference field not replaced below stays shared with
            // the original, including languagePair, historyRaw, interactiveLinks, translateArgs,
            // articleInfo, style, stylizedVariants and the transient fields.
            WordItem copy = (WordItem) super.clone();
            // This relies on path being non-null. setPath keeps that, but a direct assignment of
            // null to path would make copy() throw.
            copy.path = new LinkedList<Integer>(path);
            // The fields are copied one by one, so a field added to Flags must also be copied
            // here, or copies lose it.
            copy.flags = new Flags();
            copy.flags.pinned = flags.pinned;
            copy.flags.sticky = flags.sticky;
            // The values are Strings and cannot change, so a new map is enough to make the
            // variants independent.
            copy.variants = new HashMap<Integer, String>(variants);
            return copy;
        } catch (CloneNotSupportedException e) {
            // WordItem implements Cloneable, so this exception cannot be thrown here.
            throw new AssertionError(e);
        }
    }

    // ---- where the item is ----

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The list the item was read from (a result list for a search row). */
    public int getListIndex() {
        return listIndex;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    /** The list of the entry itself: for a search row, the list its row leads to. */
    public int getRealListIndex() {
        return realListIndex;
    }

    public void setRealListIndex(int realListIndex) {
        this.realListIndex = realListIndex;
    }

    /** The index at its catalog level; -1 when the item names no entry. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The entry's position in its whole list (pre-order). */
    public int getGlobalIndex() {
        return globalIndex;
    }

    public void setGlobalIndex(int globalIndex) {
        this.globalIndex = globalIndex;
    }

    public void setNotSortedGlobalIndex(int notSortedGlobalIndex) {
        this.notSortedGlobalIndex = notSortedGlobalIndex;
    }

    /** The catalogs (their indexes at each level) the entry lies in; empty at the root. */
    public LinkedList<Integer> getPath() {
        return path;
    }

    public void setPath(LinkedList<Integer> path) {
        // A null path becomes an empty one, so isNested and copy never meet null.
        this.path = path != null ? path : new LinkedList<Integer>();
    }

    public void setPathText(String pathText) {
        this.pathText = pathText;
    }

    /** Whether the entry lies inside a catalog. */
    public boolean isNested() {
        return !path.isEmpty();
    }

    /** Items made from indexes alone (Dictionary.newWordItem) are found by their global index. */
    public boolean usesGlobalIndex() {
        // Only items from additional lists are looked up by globalIndex. All others use listIndex
        // and index.
        return fromAdditionalList;
    }

    /** The item names an entry of its list. */
    public boolean isLoaded() {
        // Both positions must be set. An item with a list but index -1 names no entry.
        return listIndex >= 0 && index >= 0;
    }

    public JNIEngine.eWordListType getListType() {
        return listType;
    }

    public void setListType(JNIEngine.eWordListType listType) {
        this.listType = listType;
    }

    public boolean isInCustomList() {
        return inCustomList;
    }

    public void setInCustomList(boolean inCustomList) {
        this.inCustomList = inCustomList;
    }

    public void setFromAdditionalList(boolean fromAdditionalList) {
        this.fromAdditionalList = fromAdditionalList;
    }

    // ---- what it reads ----

    /** The text of a variant type; the text itself for type 0. */
    public String getVariant(int variantType) {
        // Type 0 reads the text field and never the map. setVariant(0, ...) writes text, so the
        // map holds no key 0 through these methods.
        return variantType == VARIANT_TEXT ? text : variants.get(variantType);
    }

    public void setVariant(int variantType, String value) {
        if (variantType == VARIANT_TEXT) {
            text = value;
        } else {
            variants.put(variantType, value);
        }
    }

    public void setVariant1(String value) {
        setVariant(1, value);
    }

    public String getVariant2() {
        return getVariant(2);
    }

    public void setVariant2(String value) {
        setVariant(2, value);
    }

    public String getVariant3() {
        return getVariant(3);
    }

    public void setVariant3(String value) {
        setVariant(3, value);
    }

    public void setVariant4(String value) {
        setVariant(4, value);
    }

    public void setVariant6(String value) {
        setVariant(6, value);
    }

    public void setVariant7(String value) {
        setVariant(7, value);
    }

    public void setVariant9(String value) {
        setVariant(9, value);
    }

    public void setVariant11(String value) {
        setVariant(11, value);
    }

    public void setVariant15(String value) {
        setVariant(15, value);
    }

    /** Extra variant n is variant type 17 + n. */
    public void setExtraVariant(int n, String value) {
        // There is no range check. n = 3 gives type 20, and n outside 0 to 8 writes a type outside
        // the extra range.
        setVariant(FIRST_EXTRA_VARIANT + n, value);
    }

    /** The word in the paired alphabet (pinyin for hanzi, and so on). */
    public String getAlternateText() {
        return getVariant(VARIANT_ALTERNATE);
    }

    public void setStylizedVariants(Map<Integer, Object[]> stylizedVariants) {
        this.stylizedVariants = stylizedVariants;
    }

    /** Lower-cases the text, for words written in a Latin transcription. */
    public void normalizeCase() {
        if (text != null) {
            // Locale.ROOT keeps the result independent of the device locale. A Turkish locale, for
            // example, would lower-case "I" to a dotless i.
            text = text.toLowerCase(Locale.ROOT);
        }
    }

    public int getPictureIndex() {
        return pictureIndex;
    }

    public void setPictureIndex(int pictureIndex) {
        this.pictureIndex = pictureIndex;
    }

    /** The entry's picture index; null when it has none. */
    public Integer getPicture() {
        // An index of -1, or any negative value, gives null instead of a boxed number.
        return pictureIndex >= 0 ? pictureIndex : null;
    }

    public boolean hasHierarchy() {
        return hasHierarchy;
    }

    public void setHasHierarchy(boolean hasHierarchy) {
        this.hasHierarchy = hasHierarchy;
    }

    public int getTranslationCount() {
        return translationCount;
    }

    public void setTranslationCount(int translationCount) {
        this.translationCount = translationCount;
    }

    public void setSourceLanguage(int sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    /** Source and target language of the entry. */
    public DictionaryPair getLanguagePair() {
        return languagePair;
    }

    public void setLanguagePair(DictionaryPair languagePair) {
        this.languagePair = languagePair;
    }

    /** The ISO code of the entry's language, null when it has no pair yet. */
    public String getLanguageCode() {
        // Either a missing pair or a missing source language gives null, not an exception.
        return languagePair == null || languagePair.source == null ? null : languagePair.source.code;
    }

    public boolean isChinese() {
        return languagePair != null && languagePair.source == Language.Chinese;
    }

    public void setSpecialLanguage(boolean specialLanguage) {
        this.specialLanguage = specialLanguage;
    }

    public int getDictionaryId() {
        return dictionaryId;
    }

    public void setDictionaryId(int dictionaryId) {
        this.dictionaryId = dictionaryId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setHistoryRaw(byte[] historyRaw) {
        this.historyRaw = historyRaw;
    }

    /** The lookup that found the item (exact match, base forms, closest entry). */
    public SearchResult getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(SearchResult searchResult) {
        this.searchResult = searchResult;
    }

    public void setInteractiveLinks(List<Dictionary.IndexPair> interactiveLinks) {
        this.interactiveLinks = interactiveLinks;
    }

    public int getRank() {
        return rank;
    }

    // ---- how it is shown ----

    public void setFound(boolean found) {
        this.found = found;
    }

    public void setSelectionStart(int selectionStart) {
        this.selectionStart = selectionStart;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFromHistory(boolean fromHistory) {
        this.fromHistory = fromHistory;
    }

    public void setRecent(boolean recent) {
        this.recent = recent;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /** Shows the item in the style of found words (see DictionaryManager.wordStyle). */
    public void setStyle(boolean highlighted) {
        setHighlighted(highlighted);
    }

    /** The text of a link that the item's article is to highlight. */
    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public boolean isPreview() {
        return preview;
    }

    /** The item was taken over from the dictionary's own lists and needs no further lookup. */
    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    /** A row of another spelling of the headword (a sub-word of a search row). */
    public boolean isAlternative() {
        return alternative;
    }

    public void setAlternative(boolean alternative) {
        this.alternative = alternative;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public TranslateArgs getTranslateArgs() {
        return translateArgs;
    }

    public void setTranslateArgs(TranslateArgs translateArgs) {
        this.translateArgs = translateArgs;
    }

    public Flags getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        return "WordItem{" + text + ", list=" + listIndex + ", index=" + index + ", global=" + globalIndex + '}';
    }

    /** Whether the item is a row of a result or custom list that leads to an entry of another list. */
    public boolean isReference() {
        // Both lists must be set and differ. With listIndex 2 and realListIndex 5 this is true,
        // and with -1 in either it is false.
        return realListIndex >= 0 && listIndex >= 0 && realListIndex != listIndex;
    }

    /** Where the selection in the item's text ends; -1 for none. */
    public int selectionEnd = -1;

    /** How the item's article was found. */
    public static class ArticleInfo implements Serializable {
        public static final long serialVersionUID = 1L;
        /** The translations the item was found by. */
        public List<String> keywords = new ArrayList<String>();
        public boolean foundByTranslation;
    }

    public ArticleInfo articleInfo = new ArticleInfo();

    public ArticleInfo getArticleInfo() {
        return articleInfo;
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    /** Whether the item names an entry with an article. */
    public boolean hasArticle() {
        // Either position is enough, so an item with only a globalIndex, as from an additional
        // list, counts.
        return globalIndex >= 0 || index >= 0;
    }

    /** The entry's word class (variant 3). */
    public String getWordClass() {
        // This reads the map directly, the same as getVariant(3), so it is null when the entry has
        // no word class.
        return variants.get(3);
    }

    /** The text the entry shows after its headword (variant 2). */
    public String getSubtext() {
        return variants.get(2);
    }

    /** The entry's detail line (variant 4). */
    public String getDetail() {
        return variants.get(4);
    }

    /** Whether the entry lists an abbreviation (variant 3). */
    public boolean hasAbbreviation() {
        return variants.get(3) != null;
    }

    /** The headword and the text beside it (variant 1) as the editions swap them. */
    public String getPrimaryText() {
        // The primary and secondary text are the text field and variant 1. Swapping them means
        // setting both.
        return text;
    }

    public void setPrimaryText(String primaryText) {
        text = primaryText;
    }

    public String getSecondaryText() {
        return getAlternateText();
    }

    public void setSecondaryText(String secondaryText) {
        setVariant(VARIANT_ALTERNATE, secondaryText);
    }

    /** The entry's attributes as its list gives them; none. */
    public String attributes;

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    /** The sound of the entry; -1 for none. */
    public int soundId = -1;

    public int getSoundId() {
        return soundId;
    }

    /** The entry's own sound; null when it has none. */
    public Integer getSound() {
        return soundId >= 0 ? soundId : null;
    }

    /** Whether the entry is played from its language's sound base: it has no sound of its own. */
    public boolean shouldUseFinder() {
        // Any negative soundId counts as no sound of its own, not only -1.
        return soundId < 0;
    }

    /** Where the entry was found in the list a profile looked it up in; -1 for nowhere. */
    public int foundPosition = -1;
    /** Whether the entry was found linked to an entry of another list. */
    public boolean linked;
    /** Whether the entry's article offers its word forms. */
    public boolean wordFormsEnabled = true;
    /** The user's notes on the entry. */
    public String notes;
    /** Whether the row only separates groups of rows, or only holds the place of an entry. */
    public boolean separator;
    public boolean placeholder;
    /** Whether the entry starts a group of rows. */
    public boolean groupStart;
    /** Whether the entry is hidden from the demo, or from the current filter. */
    public boolean locked;
    public boolean filtered;
    /** The entry's article offset in its list; -1 when not known. */
    public int offset = -1;

    public void setFoundPosition(int position) {
        foundPosition = position;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    public void setWordFormsEnabled(boolean enabled) {
        wordFormsEnabled = enabled;
    }

    public String getNotes() {
        return notes;
    }

    public boolean startsGroup() {
        return groupStart;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public int getOffset() {
        return offset;
    }

    /** Whether the entry shows its headword alone (no word class, no subtext). */
    public boolean isSimple() {
        return getWordClass() == null && getSubtext() == null;
    }

    /** Whether the entry has entries inside it. */
    public boolean hasSubEntry() {
        return hasHierarchy;
    }

    /** Whether the entry is a verb with a form beside its headword. */
    public boolean hasVerbForm() {
        return getAlternateText() != null;
    }

    /** The styled parts of a variant: its texts and their styles, in pairs. */
    public int getPartCount(int variant) {
        Object[] parts = stylizedVariants == null ? null : stylizedVariants.get(variant);
        // The array holds text and style in turns, so 6 elements give 3 parts. An odd trailing
        // element is dropped by the integer division.
        return parts == null ? 0 : parts.length / 2;
    }

    public String getPartText(int variant, int part) {
        // Part p has its text at 2p and its style at 2p + 1. Unlike getPartCount, these two expect
        // stylizedVariants and the variant to be present, so call them only for part <
        // getPartCount(variant).
        return (String) stylizedVariants.get(variant)[2 * part];
    }

    public int getPartStyle(int variant, int part) {
        return (Integer) stylizedVariants.get(variant)[2 * part + 1];
    }

    /** Where the entry stands in its catalog. */
    public static class Meta implements Serializable {
        public static final long serialVersionUID = 1L;
        /** Whether the entry is inside another entry. */
        public boolean child;
    }

    public Meta getMeta() {
        // A new Meta on each call. Changing it does not change the item.
        Meta meta = new Meta();
        meta.child = isNested();
        return meta;
    }

    // Members the flash cards' rendering sets (FlashcardLoaderThread).

    /** How the entry's article is to be drawn. */
    public boolean forFlashcard;
    public boolean interactive = true;
    public boolean fullContent;
    public boolean showHeader = true;
    public boolean showLinks = true;
    public boolean showPictures = true;
    public boolean renderOnly;
    /**
     * Shared with copies made by copy(), like articleInfo.
     */
    public Style style = new Style();

    /** The entry's article style. */
    public static class Style implements Serializable {
        public static final long serialVersionUID = 1L;
        /** Whether it takes the list's style. */
        public boolean inherited = true;
    }

    public void setForFlashcard(boolean forFlashcard) {
        this.forFlashcard = forFlashcard;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setFullContent(boolean fullContent) {
        this.fullContent = fullContent;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setShowLinks(boolean showLinks) {
        this.showLinks = showLinks;
    }

    public void setShowPictures(boolean showPictures) {
        this.showPictures = showPictures;
    }

    public Style getStyle() {
        return style;
    }

    /** A folder of a word list: a row that holds other rows. */
    public static class Folder extends WordItem {
        public static final long serialVersionUID = 1L;
    }
}
