/*
 * Stand-in for the native library behind com.evrivo.wrappers.engine.JNIEngine, which can't be had
 * here. Every function names its engine by the handle that JNIEngine.open registered; an unknown
 * handle or an index out of range gives null, -1, 0 or false and never throws. Lists, entries,
 * articles, pictures, sounds and morphology come from the engine's SampleBase; result lists made
 * by searches belong to the engine that made them and follow the container's own lists.
 * Indexes: a "global" index is an entry's pre-order position in its list, a "local" index its
 * position at the current catalog level (the same thing in a list without catalogs).
 */
package com.evrivo.wrappers.engine;

import com.evrivo.morphology.jni.Native;
import com.evrivo.wrappers.engine.SampleBase.Node;
import com.evrivo.wrappers.engine.SampleBase.WordList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class EngineLib {
    public static final EngineLib INSTANCE = new EngineLib();

    private final Map<Integer, State> states = new ConcurrentHashMap<>();
    private final AtomicInteger nextHandle = new AtomicInteger(1);

    /** What one engine has selected, and the result lists it made. */
    static final class State {
        final JNIEngine owner;
        final SampleBase base;
        /** The container's lists, then result lists; a removed result list leaves null. */
        final ArrayList<WordList> lists;
        int current;
        /** The entered catalog entry, null at the root. */
        Node catalog;
        final LinkedList<Integer> path = new LinkedList<>();
        /** The selected entry, null when none. */
        Node word;
        int registrationMode;
        int localization;
        final Map<String, Set<String>> articleWords = new HashMap<>();

        State(JNIEngine owner, SampleBase base) {
            this.owner = owner;
            this.base = base;
            this.lists = new ArrayList<>(base.lists);
        }

        WordList list() {
            return lists.get(current);
        }

        List<Node> level() {
            return catalog == null ? list().roots : catalog.children;
        }

        Node at(int local) {
            List<Node> level = level();
            return local >= 0 && local < level.size() ? level.get(local) : null;
        }

        WordList list(int index) {
            return index >= 0 && index < lists.size() ? lists.get(index) : null;
        }

        void select(int listIndex) {
            current = listIndex;
            catalog = null;
            path.clear();
            word = null;
        }
    }

    private EngineLib() {
    }

    // ---- registry, used by JNIEngine ----

    int register(JNIEngine owner, SampleBase base) {
        int handle = nextHandle.getAndIncrement();
        states.put(handle, new State(owner, base));
        return handle;
    }

    void unregister(int handle) {
        states.remove(handle);
    }

    private State state(int handle) {
        return states.get(handle);
    }

    SampleBase baseOf(int handle) {
        State s = state(handle);
        return s == null ? null : s.base;
    }

    int listCount(int handle) {
        State s = state(handle);
        return s == null ? 0 : s.lists.size();
    }

    int currentList(int handle) {
        State s = state(handle);
        return s == null ? -1 : s.current;
    }

    int mainList(int handle) {
        State s = state(handle);
        if (s != null) {
            for (int i = 0; i < s.base.lists.size(); i++) {
                if (s.base.lists.get(i).type == JNIEngine.eWordListType.DICTIONARY) {
                    return i;
                }
            }
        }
        return 0;
    }

    int levelSize(int handle) {
        State s = state(handle);
        return s == null ? 0 : s.level().size();
    }

    String getListString(int handle, int listIndex, int row, int column) {
        State s = state(handle);
        WordList list = s == null ? null : s.list(listIndex);
        return list == null ? "" : headerString(list.strings, row, column);
    }

    private static String headerString(JSONObject strings, int index, int field) {
        String own = strings.optString(index + ":" + field, null);
        return own != null ? own : strings.optString(String.valueOf(field), "");
    }

    // ---- entries ----

    /** The entry behind a node: a row with references and no article leads to its first one. */
    private static Node target(State s, Node n) {
        for (int depth = 0; n != null && n.article == null && n.refs != null && n.refs.length > 0 && depth < 4; depth++) {
            WordList list = s.list(n.refs[0][0]);
            n = list == null ? null : list.at(n.refs[0][1]);
        }
        return n;
    }

    /** [list, global] of the real entry behind local entry n of list listIndex. */
    private static int[] realRef(State s, int listIndex, Node n) {
        if (n.refs != null && n.refs.length > 0 && n.article == null) {
            return n.refs[0];
        }
        return new int[]{listIndex, n.global};
    }

    /** Column text of an entry; a row without columns reads the same variant type of its entry. */
    private static String text(State s, WordList list, Node n, int column) {
        if (n == null || column < 0) {
            return null;
        }
        if (n.v != null) {
            return column < n.v.length ? n.v[column] : null;
        }
        if (column >= list.variants.length || n.refs == null || n.refs.length == 0) {
            return null;
        }
        WordList realList = s.list(n.refs[0][0]);
        Node real = realList == null ? null : realList.at(n.refs[0][1]);
        return real == null ? null : text(s, realList, real, realList.column(list.variants[column]));
    }

    private static String headword(State s, WordList list, Node n) {
        return text(s, list, n, list.column(0));
    }

    private static String headwordAt(State s, int[] ref) {
        WordList list = s.list(ref[0]);
        return list == null ? null : headword(s, list, list.at(ref[1]));
    }

    private static Node nodeAt(State s, int[] ref) {
        WordList list = s.list(ref[0]);
        return list == null ? null : list.at(ref[1]);
    }

    // ---- dictionary header ----

    public int getDictionaryID(int handle) {
        State s = state(handle);
        return s == null ? 0 : SampleBase.packCode(s.base.id);
    }

    public int getDictionaryMajorVersion(int handle) {
        State s = state(handle);
        return s == null ? 0 : s.base.majorVersion;
    }

    public int getDictionaryMinorVersion(int handle) {
        State s = state(handle);
        return s == null ? 0 : s.base.minorVersion;
    }

    public int getBrand(int handle) {
        State s = state(handle);
        return s == null ? 0 : s.base.brand;
    }

    public int getMarketingTotalWordsCount(int handle) {
        State s = state(handle);
        return s == null ? 0 : s.base.marketingWords;
    }

    /** Header string of a field (2 = name) for a language index, or the field's common one. */
    public String getHeaderString(int handle, int index, int field) {
        State s = state(handle);
        return s == null ? "" : headerString(s.base.strings, index, field);
    }

    /** Kept as the code sets it; this engine does not limit content by it. */
    public void setRegistrationMode(int handle, int mode) {
        State s = state(handle);
        if (s != null) {
            s.registrationMode = mode;
        }
    }

    public int getNumberOfLocalization(int handle) {
        State s = state(handle);
        return s == null ? 0 : s.base.localizations.length;
    }

    public int getLocalizationCodeByIndex(int handle, int index) {
        State s = state(handle);
        return s == null || index < 0 || index >= s.base.localizations.length ? -1
                : SampleBase.packCode(s.base.localizations[index]);
    }

    public int setLocalizationByIndex(int handle, int index) {
        State s = state(handle);
        if (s == null || index < 0 || index >= s.base.localizations.length) {
            return -1;
        }
        s.localization = index;
        return 0;
    }

    public String getArticlesJavaScript(int handle) {
        State s = state(handle);
        return s == null ? "" : s.base.script;
    }

    // ---- lists ----

    /** 10 = source language (packed code), 11 = target language, 12 = type | subtype << 8 | category << 16. */
    public int getListHeaderInt(int handle, int listIndex, int field) {
        State s = state(handle);
        WordList list = s == null ? null : s.list(listIndex);
        if (list == null) {
            return -1;
        }
        switch (field) {
            case 10:
                return list.from;
            case 11:
                return list.to;
            case 12:
                return list.headerCode();
            default:
                return 0;
        }
    }

    public int getAlphabetType(int handle, int listIndex) {
        State s = state(handle);
        WordList list = s == null ? null : s.list(listIndex);
        return list == null ? -1 : list.alphabet.ordinal();
    }

    public boolean isListSorted(int handle, int listIndex) {
        State s = state(handle);
        WordList list = s == null ? null : s.list(listIndex);
        return list != null && list.sorted;
    }

    public boolean isMixedList(int handle, int listIndex) {
        State s = state(handle);
        WordList list = s == null ? null : s.list(listIndex);
        return list != null && list.mixed != null;
    }

    public String getMixedLanguages(int handle, int listIndex) {
        State s = state(handle);
        WordList list = s == null ? null : s.list(listIndex);
        return list == null ? null : list.mixed;
    }

    public int getTotalWordCount(int handle, int listIndex) {
        State s = state(handle);
        WordList list = s == null ? null : s.list(listIndex);
        return list == null ? 0 : list.all.size();
    }

    /** Selects a list at its root with no word selected; 0 means done. */
    public int setCurrentWordlist(int handle, int listIndex) {
        State s = state(handle);
        if (s == null || s.list(listIndex) == null) {
            return -1;
        }
        s.select(listIndex);
        return 0;
    }

    public int getRealVariantIndexByTypeVariant(int handle, int variantType) {
        State s = state(handle);
        return s == null ? -1 : s.list().column(variantType);
    }

    public int getVisibleNumberOfVariants(int handle, boolean linkIndexes) {
        State s = state(handle);
        return s == null ? 0 : s.list().variants.length;
    }

    // ---- browsing ----

    /** Reads a column of entry index at the current level and selects that entry. */
    public String getWordByIndex(int handle, int index, int column) {
        State s = state(handle);
        Node n = s == null ? null : s.at(index);
        if (n == null) {
            return null;
        }
        s.word = n;
        return text(s, s.list(), n, column);
    }

    public String getWordByIndexByListIndex(int handle, int listIndex, int globalIndex, int column) {
        State s = state(handle);
        WordList list = s == null ? null : s.list(listIndex);
        return list == null ? null : text(s, list, list.at(globalIndex), column);
    }

    public String getCurrentWord(int handle, int column) {
        State s = state(handle);
        return s == null || s.word == null ? null : text(s, s.list(), s.word, column);
    }

    public int getCurrentIndex(int handle) {
        State s = state(handle);
        return s == null || s.word == null ? -1 : s.word.local;
    }

    public int getCurrentGlobalIndex(int handle) {
        State s = state(handle);
        return s == null || s.word == null ? -1 : s.word.global;
    }

    public boolean hasHierarchy(int handle, int index) {
        State s = state(handle);
        Node n = s == null ? null : s.at(index);
        return n != null && n.children != null;
    }

    /** Enters catalog entry index of the current level, or goes to the root for -1; 0 means done. */
    public int setCatalog(int handle, int index) {
        State s = state(handle);
        if (s == null) {
            return -1;
        }
        if (index == -1) {
            s.catalog = null;
            s.path.clear();
            s.word = null;
            return 0;
        }
        Node n = s.at(index);
        if (n == null || n.children == null) {
            return -1;
        }
        s.catalog = n;
        s.path.add(index);
        s.word = null;
        return 0;
    }

    public LinkedList<Integer> getCurrentPath(int handle) {
        State s = state(handle);
        return s == null ? new LinkedList<Integer>() : new LinkedList<>(s.path);
    }

    /** Local indexes from the root down to the entry itself; empty when there is no such entry. */
    public LinkedList<Integer> getPathsByGlobalIndexAndList(int handle, int listIndex, int globalIndex) {
        LinkedList<Integer> path = new LinkedList<>();
        State s = state(handle);
        WordList list = s == null ? null : s.list(listIndex);
        for (Node n = list == null ? null : list.at(globalIndex); n != null; n = n.parent) {
            path.addFirst(n.local);
        }
        return path;
    }

    public LinkedList<Integer> getPathsByGlobalIndex(int handle, int globalIndex) {
        State s = state(handle);
        return s == null ? new LinkedList<Integer>() : getPathsByGlobalIndexAndList(handle, s.current, globalIndex);
    }

    /** The headwords of the entry's catalogs joined by sep; maxCount < 0 means all of them. */
    public String getPathByGlobalIndexAndList(int handle, int listIndex, int globalIndex, String sep, int maxCount) {
        State s = state(handle);
        WordList list = s == null ? null : s.list(listIndex);
        Node n = list == null ? null : list.at(globalIndex);
        LinkedList<String> names = new LinkedList<>();
        for (Node p = n == null ? null : n.parent; p != null; p = p.parent) {
            names.addFirst(headword(s, list, p));
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < names.size() && (maxCount < 0 || i < maxCount); i++) {
            if (i > 0) {
                b.append(sep);
            }
            b.append(names.get(i));
        }
        return b.toString();
    }

    /** Selects the list, enters the entry's catalogs and selects it; returns its local index. */
    public int goToByGlobalIndex(int handle, int listIndex, int globalIndex) {
        State s = state(handle);
        WordList list = s == null ? null : s.list(listIndex);
        Node n = list == null ? null : list.at(globalIndex);
        if (n == null) {
            return -1;
        }
        s.select(listIndex);
        LinkedList<Integer> path = getPathsByGlobalIndexAndList(handle, listIndex, globalIndex);
        path.removeLast();
        for (int local : path) {
            setCatalog(handle, local);
        }
        s.word = n;
        return n.local;
    }

    public boolean isSeparator(int handle, int index) {
        State s = state(handle);
        Node n = s == null ? null : s.at(index);
        return n != null && n.separator;
    }

    public boolean hasTranslation(int handle, int index) {
        State s = state(handle);
        Node n = s == null ? null : target(s, s.at(index));
        return n != null && n.article != null;
    }

    /** 1 for an entry with an article, the number of references for an index row, else 0. */
    public int getNumberOfTranslations(int handle, int index) {
        State s = state(handle);
        Node n = s == null ? null : s.at(index);
        if (n == null) {
            return 0;
        }
        if (n.article != null) {
            return 1;
        }
        return n.refs != null ? n.refs.length : 0;
    }

    public int getCurrentWordPictureIndex(int handle) {
        State s = state(handle);
        Node n = s == null ? null : target(s, s.word);
        return n == null ? -1 : n.picture;
    }

    /** The stored picture bytes (PNG or SVG), whatever the size asked. */
    public byte[] getWordPicture(int handle, int pictureIndex, int size) {
        State s = state(handle);
        return s == null ? null : s.base.pictures.get(pictureIndex);
    }

    /** The container has no stylized variants. */
    public Object[] getCurrentWordStylizedVariant(int handle, int column) {
        return null;
    }

    /** "list\tglobal\ttext" of the real entry behind local entry index, in UTF-8. */
    public byte[] getHistoryElementRaw(int handle, int index) {
        State s = state(handle);
        Node n = s == null ? null : s.at(index);
        if (n == null) {
            return null;
        }
        int[] ref = realRef(s, s.current, n);
        return (ref[0] + "\t" + ref[1] + "\t" + headwordAt(s, ref)).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The global index in the current list of a history element: its own position when the text
     * there still matches, else the first entry with the same text; -1 when there is none.
     */
    public int checkHistoryElementRaw(int handle, byte[] element) {
        State s = state(handle);
        if (s == null || element == null) {
            return -1;
        }
        String[] parts = new String(element, StandardCharsets.UTF_8).split("\t", 3);
        if (parts.length < 3) {
            return -1;
        }
        String wanted = SampleBase.key(parts[2]);
        WordList list = s.list();
        try {
            if (Integer.parseInt(parts[0]) == s.current) {
                Node n = list.at(Integer.parseInt(parts[1]));
                if (n != null && SampleBase.key(headword(s, list, n)).equals(wanted)) {
                    return n.global;
                }
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        for (Node n : list.all) {
            if (SampleBase.key(headword(s, list, n)).equals(wanted)) {
                return n.global;
            }
        }
        return -1;
    }

    /** Links name their target by list and global index, so a link id is the entry's index. */
    public int getIdByLink(int handle, int listIndex, int linkId, int unused) {
        State s = state(handle);
        WordList list = s == null ? null : s.list(listIndex);
        return list != null && list.at(linkId) != null ? linkId : -1;
    }

    public int getRealListIndex(int handle, int index) {
        State s = state(handle);
        Node n = s == null ? null : s.at(index);
        return n == null ? -1 : realRef(s, s.current, n)[0];
    }

    public int getRealGlobalIndex(int handle, int index) {
        State s = state(handle);
        Node n = s == null ? null : s.at(index);
        return n == null ? -1 : realRef(s, s.current, n)[1];
    }

    /** Lists are stored sorted; there is no unsorted order to report. */
    public int getNotSortedRealGlobalIndex(int handle, int index, int column) {
        return -1;
    }

    /** [list, global] of reference hit of local entry row; an entry with an article is its own hit 0. */
    public int[] getRealIndexes(int handle, int row, int hit) {
        State s = state(handle);
        Node n = s == null ? null : s.at(row);
        if (n != null && n.refs != null && hit >= 0 && hit < n.refs.length) {
            return new int[]{n.refs[hit][0], n.refs[hit][1]};
        }
        if (n != null && n.refs == null && hit == 0) {
            return new int[]{s.current, n.global};
        }
        return new int[]{-1, -1};
    }

    /** Result rows have no sub-words. */
    public int getSubWordsCount(int handle, int listIndex, int index) {
        return 0;
    }

    public int checkSubwordsState(int handle, int listIndex, int index) {
        return 0;
    }

    public int uncoverHierarchy(int handle, int listIndex, int index) {
        return 0;
    }

    /**
     * Selects the DICTIONARY list of a direction, given as "xxxx-yyyy" (or "xxxxyyyy") of packed
     * 4-letter codes, or else the first one holding the text as a headword. True when selected.
     */
    public boolean switchDirection(int handle, String codeOrWord) {
        State s = state(handle);
        if (s == null || codeOrWord == null) {
            return false;
        }
        String compact = codeOrWord.replaceAll("[-?]", "");
        for (int i = 0; i < s.base.lists.size(); i++) {
            WordList list = s.base.lists.get(i);
            if (list.type == JNIEngine.eWordListType.DICTIONARY && compact.length() == 8
                    && list.from == SampleBase.packCode(compact.substring(0, 4))
                    && list.to == SampleBase.packCode(compact.substring(4))) {
                if (i != s.current) {
                    s.select(i);
                }
                return true;
            }
        }
        String wanted = SampleBase.key(codeOrWord);
        for (int i = 0; i < s.base.lists.size(); i++) {
            WordList list = s.base.lists.get(i);
            if (list.type != JNIEngine.eWordListType.DICTIONARY) {
                continue;
            }
            for (Node n : list.all) {
                if (SampleBase.key(headword(s, list, n)).equals(wanted)) {
                    if (i != s.current) {
                        s.select(i);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** Selects the DICTIONARY list of the reverse direction; false when there is none. */
    public boolean switchCurrentDirection(int handle) {
        State s = state(handle);
        if (s == null) {
            return false;
        }
        WordList cur = s.list();
        for (int i = 0; i < s.base.lists.size(); i++) {
            WordList list = s.base.lists.get(i);
            if (i != s.current && list.type == JNIEngine.eWordListType.DICTIONARY && list.from == cur.to && list.to == cur.from) {
                s.select(i);
                return true;
            }
        }
        return false;
    }

    // ---- lookup ----

    /** Local index of the first entry at the current level whose key equals the text's; selects it. */
    public int getWordByText(int handle, String text) {
        State s = state(handle);
        if (s == null || text == null) {
            return -1;
        }
        String wanted = SampleBase.key(text);
        List<Node> level = s.level();
        for (Node n : level) {
            if (SampleBase.key(headword(s, s.list(), n)).equals(wanted)) {
                s.word = n;
                return n.local;
            }
        }
        return -1;
    }

    /** An equal entry; else -1 when exact, the nearest entry when not. */
    public int getWordByTextExtended(int handle, String text, boolean exact, int mode) {
        int index = getWordByText(handle, text);
        return index >= 0 || exact ? index : getMostSimilarWordByText(handle, text);
    }

    /**
     * The entry nearest to the text at the current level (the longer common prefix of the two
     * neighbours in a sorted list, the longest one in another); selects it. -1 only when empty.
     */
    public int getMostSimilarWordByText(int handle, String text) {
        State s = state(handle);
        if (s == null) {
            return -1;
        }
        List<Node> level = s.level();
        if (level.isEmpty()) {
            return -1;
        }
        WordList list = s.list();
        String wanted = SampleBase.key(text);
        Node best;
        if (list.sorted) {
            int lo = 0;
            int hi = level.size();
            while (lo < hi) {
                int mid = (lo + hi) >>> 1;
                if (SampleBase.key(headword(s, list, level.get(mid))).compareTo(wanted) < 0) {
                    lo = mid + 1;
                } else {
                    hi = mid;
                }
            }
            best = level.get(Math.min(lo, level.size() - 1));
            if (lo > 0 && (lo == level.size() || commonPrefix(SampleBase.key(headword(s, list, level.get(lo - 1))), wanted)
                    > commonPrefix(SampleBase.key(headword(s, list, best)), wanted))) {
                best = level.get(lo - 1);
            }
        } else {
            best = level.get(0);
            int bestLength = -1;
            for (Node n : level) {
                String k = SampleBase.key(headword(s, list, n));
                if (k.equals(wanted)) {
                    best = n;
                    break;
                }
                int length = commonPrefix(k, wanted);
                if (length > bestLength) {
                    best = n;
                    bestLength = length;
                }
            }
        }
        s.word = best;
        return best.local;
    }

    private static int commonPrefix(String a, String b) {
        int i = 0;
        while (i < a.length() && i < b.length() && a.charAt(i) == b.charAt(i)) {
            i++;
        }
        return i;
    }

    /** Local index of an entry equal to the text that has a sound; selects it. */
    public int getSoundIndexByText(int handle, String text) {
        State s = state(handle);
        if (s == null || text == null) {
            return -1;
        }
        String wanted = SampleBase.key(text);
        for (Node n : s.level()) {
            Node real = target(s, n);
            if (real != null && real.sound != null && SampleBase.key(headword(s, s.list(), n)).equals(wanted)) {
                s.word = n;
                return n.local;
            }
        }
        return -1;
    }

    /**
     * The first entry at the current level whose columns of the given variant types equal the
     * given values (null values are not compared); selects it. Without an equal entry: -1 when
     * exact, else the entry nearest to the first value.
     */
    public int getWordByVariants(int handle, int[] variantTypes, String[] values, boolean exact) {
        State s = state(handle);
        if (s == null || variantTypes == null || values == null) {
            return -1;
        }
        WordList list = s.list();
        for (Node n : s.level()) {
            boolean match = true;
            for (int i = 0; i < variantTypes.length && i < values.length && match; i++) {
                if (values[i] != null) {
                    String value = text(s, list, n, list.column(variantTypes[i]));
                    match = value != null && SampleBase.key(value).equals(SampleBase.key(values[i]));
                }
            }
            if (match) {
                s.word = n;
                return n.local;
            }
        }
        if (exact) {
            return -1;
        }
        for (String value : values) {
            if (value != null) {
                return getMostSimilarWordByText(handle, value);
            }
        }
        return -1;
    }

    /** Compares sort keys (case, accents and punctuation ignored). */
    public int strICmp(String a, String b, int handle) {
        return Integer.signum(SampleBase.key(a).compareTo(SampleBase.key(b)));
    }

    public int strCmpA(String a, String b) {
        return Integer.signum((a == null ? "" : a).compareTo(b == null ? "" : b));
    }

    /** The sort key ("mass") of a text. */
    public String getStrOfMass(int handle, String text, int first, int second) {
        return SampleBase.key(text);
    }

    public String toLowerUpperStr(int handle, boolean lower, String text) {
        if (text == null) {
            return null;
        }
        return lower ? text.toLowerCase(Locale.ROOT) : text.toUpperCase(Locale.ROOT);
    }

    /** The text without leading and trailing characters that are not letters or digits. */
    public String trimStartEndDelimiters(int handle, String text) {
        if (text == null) {
            return null;
        }
        int start = 0;
        int end = text.length();
        while (start < end && !Character.isLetterOrDigit(text.charAt(start))) {
            start++;
        }
        while (end > start && !Character.isLetterOrDigit(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    /** The alphabet code of the text's script (JNIEngine.Alphabet ordinal). */
    public int getAlphabetTypeByText(int handle, String text) {
        for (int i = 0; text != null && i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.HANGUL_SYLLABLES || block == Character.UnicodeBlock.HANGUL_JAMO) {
                return JNIEngine.Alphabet.EAlphabet_Kore_Hangul.ordinal();
            }
            if (block == Character.UnicodeBlock.HIRAGANA || block == Character.UnicodeBlock.KATAKANA) {
                return JNIEngine.Alphabet.EAlphabet_Japa_Kana.ordinal();
            }
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                return JNIEngine.Alphabet.EAlphabet_Chin_Hierogliph.ordinal();
            }
        }
        return JNIEngine.Alphabet.EAlphabet_Standard.ordinal();
    }

    /** The letters that occur in the current list's headwords, in order. */
    public char[] getCurrentAlphabetForList(int handle, int length) {
        State s = state(handle);
        TreeSet<Character> letters = new TreeSet<>();
        if (s != null) {
            for (Node n : s.list().all) {
                for (char c : SampleBase.key(headword(s, s.list(), n)).toCharArray()) {
                    if (c != ' ') {
                        letters.add(c);
                    }
                }
            }
        }
        char[] result = new char[letters.size()];
        int i = 0;
        for (char c : letters) {
            result[i++] = c;
        }
        return result;
    }

    // ---- result lists ----

    /** Removes every result list; a result list that was current gives way to list 0. */
    public void resetSearch(int handle) {
        State s = state(handle);
        if (s == null) {
            return;
        }
        while (s.lists.size() > s.base.lists.size()) {
            s.lists.remove(s.lists.size() - 1);
        }
        if (s.current >= s.lists.size()) {
            s.select(0);
        }
    }

    /** A new empty CUSTOM list; returns its index. */
    public int createCustomList(int handle) {
        State s = state(handle);
        if (s == null) {
            return -1;
        }
        WordList list = newResultList(s, JNIEngine.eWordListType.CUSTOM, Collections.<int[]>emptyList());
        s.lists.add(list);
        return s.lists.size() - 1;
    }

    public void removeCustomList(int handle, int listIndex) {
        State s = state(handle);
        if (s == null || listIndex < s.base.lists.size() || listIndex >= s.lists.size()) {
            return;
        }
        s.lists.set(listIndex, null);
        while (s.lists.size() > s.base.lists.size() && s.lists.get(s.lists.size() - 1) == null) {
            s.lists.remove(s.lists.size() - 1);
        }
        if (s.current >= s.lists.size() || s.lists.get(s.current) == null) {
            s.select(0);
        }
    }

    private static WordList newResultList(State s, JNIEngine.eWordListType type, List<int[]> refs) {
        WordList source = s.list();
        WordList list = new WordList();
        list.name = source.name;
        list.type = type;
        list.from = source.from;
        list.to = source.to;
        list.alphabet = source.alphabet;
        list.variants = source.variants;
        for (int[] ref : refs) {
            Node row = new Node();
            row.refs = new int[][]{ref};
            list.roots.add(row);
        }
        list.index();
        return list;
    }

    /** Adds a result list of the references, selects it and returns its index. */
    private static int addResult(State s, List<int[]> refs) {
        s.lists.add(newResultList(s, JNIEngine.eWordListType.REGULAR_SEARCH, refs));
        s.select(s.lists.size() - 1);
        return s.current;
    }

    /** The real entries the current list leads to, once each, in list order; separators and catalogs left out. */
    private static List<int[]> candidates(State s, int listIndex) {
        WordList list = s.list(listIndex);
        Map<String, int[]> refs = new LinkedHashMap<>();
        for (Node n : list == null ? Collections.<Node>emptyList() : list.all) {
            if (n.separator || n.children != null) {
                continue;
            }
            int[][] rows = n.refs != null && n.article == null ? n.refs : new int[][]{{listIndex, n.global}};
            for (int[] ref : rows) {
                refs.put(ref[0] + ":" + ref[1], ref);
            }
        }
        return new ArrayList<>(refs.values());
    }

    /** Candidates from the lists of a type, or else from the current list. */
    private static List<int[]> candidatesOfType(State s, JNIEngine.eWordListType type) {
        List<int[]> result = new ArrayList<>();
        for (int i = 0; i < s.base.lists.size(); i++) {
            if (s.base.lists.get(i).type == type) {
                result.addAll(candidates(s, i));
            }
        }
        return result.isEmpty() ? candidates(s, s.current) : result;
    }

    /** Headwords within edit distance of the query (1 up to 4 letters, 2 up to 8, else 3, plus extra), nearest first. */
    public int doFuzzySearch(int handle, String query, int maxCount, int extraDistance) {
        State s = state(handle);
        String wanted = SampleBase.key(query);
        if (s == null || wanted.isEmpty()) {
            return -1;
        }
        int limit = (wanted.length() <= 4 ? 1 : wanted.length() <= 8 ? 2 : 3) + Math.max(0, Math.min(extraDistance, 2));
        return addResult(s, byDistance(s, candidates(s, s.current), wanted, limit, maxCount));
    }

    /** Spelling suggestions: headwords at most 2 edits away, nearest first. */
    public int doSpellingSearch(int handle, String query) {
        State s = state(handle);
        String wanted = SampleBase.key(query);
        if (s == null || wanted.isEmpty()) {
            return -1;
        }
        return addResult(s, byDistance(s, candidates(s, s.current), wanted, 2, 0));
    }

    private static List<int[]> byDistance(State s, List<int[]> candidates, final String wanted, int limit, int maxCount) {
        final Map<int[], Integer> distance = new HashMap<>();
        List<int[]> hits = new ArrayList<>();
        for (int[] ref : candidates) {
            int d = SampleBase.editDistance(SampleBase.key(headwordAt(s, ref)), wanted);
            if (d <= limit) {
                distance.put(ref, d);
                hits.add(ref);
            }
        }
        Collections.sort(hits, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return distance.get(a) - distance.get(b);
            }
        });
        return maxCount > 0 && hits.size() > maxCount ? hits.subList(0, maxCount) : hits;
    }

    /** Headwords made of the same letters as the query. */
    public int doAnagramSearch(int handle, String query) {
        State s = state(handle);
        String wanted = letters(query);
        if (s == null || wanted.isEmpty()) {
            return -1;
        }
        List<int[]> hits = new ArrayList<>();
        for (int[] ref : candidates(s, s.current)) {
            if (letters(headwordAt(s, ref)).equals(wanted)) {
                hits.add(ref);
            }
        }
        return addResult(s, hits);
    }

    private static String letters(String text) {
        char[] c = SampleBase.key(text).replace(" ", "").toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    /** Headwords matching a pattern with '?' and '*'; a pattern without them matches as a prefix. */
    public int prepareQueryAndDoWildCardSearch(int handle, int alphabetId, String query, int templateSymbolsCount,
                                               boolean otherCounting, Native morpho) {
        State s = state(handle);
        String pattern = SampleBase.key(query, true);
        if (s == null || pattern.isEmpty()) {
            return -1;
        }
        if (pattern.indexOf('?') < 0 && pattern.indexOf('*') < 0) {
            pattern = pattern + '*';
        }
        List<int[]> hits = new ArrayList<>();
        for (int[] ref : candidates(s, s.current)) {
            if (SampleBase.wildcardMatch(pattern, SampleBase.key(headwordAt(s, ref)))) {
                hits.add(ref);
            }
        }
        return addResult(s, hits);
    }

    /** Headwords of the current list that contain every query word, or a form of it. */
    public int advancedHeadwordSearch(int handle, String query, int weight, Native morpho) {
        return advancedHeadwordSearch(handle, query, weight, 0, morpho);
    }

    /** As advancedHeadwordSearch, keeping the first maxCount headwords found (0 keeps all). */
    public int advancedHeadwordSearch(int handle, String query, int weight, int maxCount, Native morpho) {
        State s = state(handle);
        if (s == null) {
            return -1;
        }
        int result = containsSearch(s, candidates(s, s.current), query, morpho, false);
        List<Node> roots = result < 0 ? null : s.lists.get(result).roots;
        if (maxCount > 0 && roots != null && roots.size() > maxCount) {
            roots.subList(maxCount, roots.size()).clear();
            s.lists.get(result).index();
        }
        return result;
    }

    /** As advancedHeadwordSearch; the result list is selected as the current list. */
    public int collocationsSearch(int handle, String query, int idealWordCount, Native morpho) {
        State s = state(handle);
        return s == null ? -1 : containsSearch(s, candidates(s, s.current), query, morpho, false);
    }

    /** Headword search over the DICTIONARY_FOR_SEARCH lists (or the current list); 0 means done. */
    public int searchByDictionaryForSearchList(int handle, String query, Native morpho) {
        State s = state(handle);
        if (s == null) {
            return -1;
        }
        return containsSearch(s, candidatesOfType(s, JNIEngine.eWordListType.DICTIONARY_FOR_SEARCH), query, morpho, false) < 0 ? -1 : 0;
    }

    /** Headword search over the AUXILIARY_SEARCH lists (or the current list), in article text too when asked. */
    public int searchByAuxiliarySearchList(int handle, String query, int searchArticleText, int mode, int unused) {
        State s = state(handle);
        if (s == null) {
            return -1;
        }
        return containsSearch(s, candidatesOfType(s, JNIEngine.eWordListType.AUXILIARY_SEARCH), query, null, searchArticleText != 0);
    }

    private static int containsSearch(State s, List<int[]> candidates, String query, Native morpho, boolean inArticles) {
        List<Set<String>> groups = new ArrayList<>();
        for (String word : SampleBase.words(query)) {
            groups.add(keys(alternatives(s, word, morpho)));
        }
        if (groups.isEmpty()) {
            return -1;
        }
        List<int[]> hits = new ArrayList<>();
        for (int[] ref : candidates) {
            Set<String> words = new HashSet<>(SampleBase.words(SampleBase.key(headwordAt(s, ref))));
            if (inArticles) {
                Node n = nodeAt(s, ref);
                words.addAll(articleWords(s, n == null ? null : n.article));
            }
            boolean all = true;
            for (Set<String> group : groups) {
                all &= !Collections.disjoint(group, words);
            }
            if (all) {
                hits.add(ref);
            }
        }
        return addResult(s, hits);
    }

    private static Set<String> keys(Set<String> words) {
        Set<String> result = new LinkedHashSet<>();
        for (String w : words) {
            result.add(SampleBase.key(w));
        }
        return result;
    }

    /** The word, its base forms and their forms, from the morphology engine or else the container's own. */
    private static Set<String> alternatives(State s, String word, Native morpho) {
        SampleBase.Morphology m = morpho != null && morpho.morphology != null ? morpho.morphology : s.base.morphology;
        Set<String> result = new LinkedHashSet<>();
        result.add(word);
        if (m != null) {
            for (String base : m.bases(word)) {
                result.add(base);
                result.addAll(m.forms(base));
            }
        }
        return result;
    }

    private static Set<String> articleWords(State s, String articleId) {
        if (articleId == null) {
            return Collections.emptySet();
        }
        synchronized (s.articleWords) {
            Set<String> words = s.articleWords.get(articleId);
            if (words == null) {
                words = new HashSet<>(SampleBase.words(SampleBase.key(s.base.articleText(articleId))));
                s.articleWords.put(articleId, words);
            }
            return words;
        }
    }

    /**
     * Builds a full-text query: the words separated by spaces, each with its forms as '|'
     * alternatives (from the morphology engine when given), the caller's forms added for a
     * one-word query, and "~n" (n edits allowed) when fuzzyWeight is above 0.
     */
    public String prepareQueryForFullTextSearch(int handle, String query, int fuzzyWeight, Native morpho, HashSet<String> manualForms) {
        List<String> words = SampleBase.words(query);
        StringBuilder b = new StringBuilder();
        for (String word : words) {
            Set<String> alternatives = new LinkedHashSet<>();
            alternatives.add(SampleBase.key(word));
            if (morpho != null && morpho.morphology != null) {
                alternatives.addAll(keys(alternatives(state(handle), word, morpho)));
            }
            if (manualForms != null && words.size() == 1) {
                alternatives.addAll(keys(manualForms));
            }
            if (b.length() > 0) {
                b.append(' ');
            }
            boolean first = true;
            for (String alternative : alternatives) {
                if (alternative.isEmpty()) {
                    continue;
                }
                b.append(first ? "" : "|").append(alternative);
                if (fuzzyWeight > 0) {
                    b.append('~').append(Math.min(fuzzyWeight, 2));
                }
                first = false;
            }
        }
        return b.toString();
    }

    /**
     * Full-text search over the articles of the current list's entries. The query is words
     * separated by spaces, all of which must occur in an article; a word may be alternatives
     * separated by '|', hold the wildcards '?' and '*', or end in "~n" to allow n edits. At most
     * maxCount hits when maxCount is above 0.
     */
    public int doFullTextSearch(int handle, String query, int maxCount) {
        State s = state(handle);
        if (s == null || query == null) {
            return -1;
        }
        List<String[]> groups = new ArrayList<>();
        for (String group : query.trim().split("\\s+")) {
            if (!group.isEmpty()) {
                groups.add(group.split("\\|"));
            }
        }
        if (groups.isEmpty()) {
            return -1;
        }
        List<int[]> hits = new ArrayList<>();
        for (int[] ref : candidates(s, s.current)) {
            Node n = nodeAt(s, ref);
            Set<String> words = articleWords(s, n == null ? null : n.article);
            boolean all = !words.isEmpty();
            for (String[] group : groups) {
                if (!all) {
                    break;
                }
                boolean any = false;
                for (String alternative : group) {
                    any |= matches(alternative, words);
                }
                all = any;
            }
            if (all) {
                hits.add(ref);
                if (maxCount > 0 && hits.size() >= maxCount) {
                    break;
                }
            }
        }
        return addResult(s, hits);
    }

    private static boolean matches(String alternative, Set<String> words) {
        int edits = 0;
        int tilde = alternative.lastIndexOf('~');
        if (tilde > 0) {
            try {
                edits = Integer.parseInt(alternative.substring(tilde + 1));
            } catch (NumberFormatException e) {
                edits = 0;
            }
            alternative = alternative.substring(0, tilde);
        }
        String pattern = SampleBase.key(alternative, true);
        if (pattern.isEmpty()) {
            return false;
        }
        boolean wildcard = pattern.indexOf('?') >= 0 || pattern.indexOf('*') >= 0;
        if (!wildcard && edits == 0) {
            return words.contains(pattern);
        }
        for (String word : words) {
            if (wildcard ? SampleBase.wildcardMatch(pattern, word) : SampleBase.editDistance(pattern, word) <= edits) {
                return true;
            }
        }
        return false;
    }

    /** A new result list with the rows of list listIndex grouped by headword, each entry once. */
    public int groupSearchResultByHeadwords(int handle, int listIndex) {
        State s = state(handle);
        WordList list = s == null ? null : s.list(listIndex);
        if (list == null) {
            return -1;
        }
        Map<String, List<int[]>> groups = new LinkedHashMap<>();
        Set<String> seen = new HashSet<>();
        for (Node n : list.all) {
            if (n.children != null) {
                continue;
            }
            int[] ref = realRef(s, listIndex, n);
            if (!seen.add(ref[0] + ":" + ref[1])) {
                continue;
            }
            String k = SampleBase.key(headwordAt(s, ref));
            if (!groups.containsKey(k)) {
                groups.put(k, new ArrayList<int[]>());
            }
            groups.get(k).add(ref);
        }
        List<int[]> rows = new ArrayList<>();
        for (List<int[]> group : groups.values()) {
            rows.addAll(group);
        }
        int current = s.current;
        s.lists.add(newResultList(s, JNIEngine.eWordListType.REGULAR_SEARCH, rows));
        s.current = current;
        return s.lists.size() - 1;
    }

    /**
     * Reorders the current result list: headword equal to the query first, then starting with it,
     * then holding one of the computed words, then the rest; direction below 0 reverses.
     */
    public int sortSearchListRelevant(int handle, int headwordIndex, String query, Object[] computed, int direction) {
        State s = state(handle);
        if (s == null || s.current < s.base.lists.size()) {
            return -1;
        }
        final String wanted = SampleBase.key(query);
        final Set<String> tokens = new HashSet<>();
        for (Object o : computed == null ? new Object[0] : computed) {
            if (o instanceof String) {
                tokens.add(SampleBase.key((String) o));
            }
        }
        final State state = s;
        final WordList list = s.list();
        Comparator<Node> byRelevance = new Comparator<Node>() {
            @Override
            public int compare(Node a, Node b) {
                return rank(a) - rank(b);
            }

            private int rank(Node n) {
                String k = SampleBase.key(headword(state, list, n));
                if (k.equals(wanted)) {
                    return 0;
                }
                if (!wanted.isEmpty() && k.startsWith(wanted)) {
                    return 1;
                }
                return Collections.disjoint(tokens, SampleBase.words(k)) ? 3 : 2;
            }
        };
        Collections.sort(list.roots, direction < 0 ? Collections.reverseOrder(byRelevance) : byRelevance);
        list.index();
        s.word = null;
        return 0;
    }

    /** Sorts the rows of result list listIndex by the text of a variant type; 0 means done. */
    public int sortResultByVariantType(int handle, int listIndex, final int variantType) {
        final State s = state(handle);
        final WordList list = s == null || listIndex < s.base.lists.size() ? null : s.list(listIndex);
        if (list == null) {
            return -1;
        }
        Collections.sort(list.roots, new Comparator<Node>() {
            @Override
            public int compare(Node a, Node b) {
                return SampleBase.key(text(s, list, a, list.column(variantType)))
                        .compareTo(SampleBase.key(text(s, list, b, list.column(variantType))));
            }
        });
        list.index();
        if (s.current == listIndex) {
            s.word = null;
        }
        return 0;
    }

    /** The sort keys of the query's words and of their base forms (morphology engine). */
    public Object[] prepareQueryForSortingSearchResults(int handle, String query, Native morpho) {
        Set<String> result = new LinkedHashSet<>();
        for (String word : SampleBase.words(query)) {
            result.add(SampleBase.key(word));
            if (morpho != null && morpho.morphology != null) {
                result.addAll(keys(morpho.morphology.bases(word)));
            }
        }
        return result.toArray();
    }

    /** The sort keys of the query's words and of their base forms (the container's morphology). */
    public Object[] prepareQueryForSortingSearchResults(int handle, String query, int alphabetId) {
        State s = state(handle);
        SampleBase.Morphology m = s == null ? null : s.base.morphology;
        Set<String> result = new LinkedHashSet<>();
        for (String word : SampleBase.words(query)) {
            result.add(SampleBase.key(word));
            if (m != null && m.language == alphabetId) {
                result.addAll(keys(m.bases(word)));
            }
        }
        return result.toArray();
    }

    // ---- morphology ----

    /** Global indexes in list listIndex of the headwords that are base forms of the text (not the text itself). */
    public int[] getMorphoTips(int handle, int listIndex, String text, Native morpho) {
        State s = state(handle);
        WordList list = s == null ? null : s.list(listIndex);
        SampleBase.Morphology m = morpho != null && morpho.morphology != null ? morpho.morphology
                : s == null ? null : s.base.morphology;
        if (list == null || m == null || text == null) {
            return new int[0];
        }
        Set<String> bases = keys(m.bases(text));
        bases.remove(SampleBase.key(text));
        List<Integer> found = new ArrayList<>();
        for (Node n : list.all) {
            if (bases.contains(SampleBase.key(headword(s, list, n)))) {
                found.add(n.global);
            }
        }
        int[] result = new int[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = found.get(i);
        }
        return result;
    }

    /** {form, Short status} pairs from the container's morphology for the alphabet: base forms 0, other forms 1. */
    public Object[] getWordFormsInternalMorpho(int handle, String text, int alphabetId) {
        State s = state(handle);
        SampleBase.Morphology m = s == null ? null : s.base.morphology;
        return m == null || m.language != alphabetId ? null : wordForms(m, text);
    }

    /** {form, Short status} pairs from the morphology engine: base forms 0, other forms 1. */
    public Object[] getWordFormsExternalMorpho(int handle, String text, Native morpho) {
        return morpho == null || morpho.morphology == null ? null : wordForms(morpho.morphology, text);
    }

    private static Object[] wordForms(SampleBase.Morphology m, String text) {
        List<Object> result = new ArrayList<>();
        Set<String> bases = m.bases(text);
        for (String base : bases) {
            result.add(base);
            result.add((short) 0);
        }
        Set<String> forms = new LinkedHashSet<>();
        for (String base : bases) {
            forms.addAll(m.forms(base));
        }
        forms.removeAll(bases);
        for (String form : forms) {
            result.add(form);
            result.add((short) 1);
        }
        return result.toArray();
    }

    // ---- article and sound ----

    /**
     * Sends the article of entry index at the current level (a result row leads to its entry)
     * through the engine's listener and selects the entry; an entry without an article gives its
     * headword alone. 0 when sent, -1 for no entry or no listener.
     */
    public int translateWord(int handle, int index) {
        State s = state(handle);
        Node n = s == null ? null : s.at(index);
        if (n == null) {
            return -1;
        }
        s.word = n;
        Node real = target(s, n);
        List<JSONObject> blocks = new ArrayList<>();
        JSONArray article = real == null || real.article == null ? null : s.base.articles.get(real.article);
        if (article != null) {
            for (int i = 0; i < article.length(); i++) {
                JSONObject block = article.optJSONObject(i);
                if (block != null) {
                    blocks.add(block);
                }
            }
        } else {
            JSONObject headword = new JSONObject();
            try {
                headword.put("t", "text").put("s", 0).put("text", headword(s, s.list(), n));
            } catch (JSONException e) {
                return -1;
            }
            blocks.add(headword);
        }
        return s.owner.sendArticle(blocks, s.base.id) ? 0 : -1;
    }

    /** No Speex decoder here: sound is stored as PCM, so a Speex buffer is not used. */
    public void setSpeexBuffer(byte[] buffer, int size) {
    }

    boolean playEntrySound(int handle, int index) {
        State s = state(handle);
        Node n = s == null ? null : target(s, s.at(index));
        return n != null && n.sound != null && playSoundKey(handle, n.sound);
    }

    boolean playSoundKey(int handle, String key) {
        State s = state(handle);
        SampleBase.Sound sound = s == null || key == null ? null : s.base.sounds.get(key);
        return sound != null && s.owner.sendSound(sound.pcm, sound.rate);
    }

    /** Plays the sound of the entry equal to the text, or else the sound stored under the text. */
    public boolean PlaySoundByText(int handle, String text) {
        int index = getSoundIndexByText(handle, text);
        return index >= 0 ? playEntrySound(handle, index) : playSoundKey(handle, text);
    }

    public boolean IsWordHasSound(int handle, String key) {
        State s = state(handle);
        return s != null && key != null && s.base.sounds.containsKey(key);
    }
}
