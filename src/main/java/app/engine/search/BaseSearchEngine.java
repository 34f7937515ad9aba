/*
 * Wraps a JNIEngine for word lookup, reading headwords and their variant columns by type. Within
 * this class the engine is created and opened only in openDictionary, so lookups need that call
 * first. findWordIndex and findWordVariant go through findWordIndexByForms. When AppSettings
 * supplied a customSearch, findWordIndexByForms hands the lookup to it; otherwise it asks the
 * native engine by text. Variant reads first map a variant type to its real column and then fetch
 * the word at that column.
 */
package app.engine.search;

import android.content.Context;
import android.text.TextUtils;

import app.dictionary.exception.DictionaryException;
import app.dictionary.api.HeaderSource;
import app.dictionary.core.WordSearchController;
import app.dictionary.ui.AppSettings;
import app.dictionary.ui.SpellingMatcher;

import com.evrivo.wrappers.engine.JNIEngine;

import java.io.IOException;

/** Baseline decorator for native-engine word search & access. */
public class BaseSearchEngine {
    public final Context context;
    public JNIEngine engine;
    public final WordSearchController dictionary;
    /**
     * Read once when the object is built, so later settings changes do not reach an existing
     * instance.
     */
    public final CustomSearch customSearch = AppSettings.getInstance().getCustomSearch();

    public BaseSearchEngine(WordSearchController dict, Context context) {
        dictionary = dict;
        this.context = context;
    }

    public int findWordIndex(String query) throws IOException {
        return findWordIndexByForms(query, null, null);
    }

    /** Resolves the word's index, then passes it with the type to the engine; -1 when not found. */
    public int findWordVariant(String word, int listType) {
        try {
            int index = findWordIndex(word);
            // The result of playSoundByIndex is returned as is; an IOException from the lookup is
            // printed and turned into -1.
            return index > -1 ? engine.playSoundByIndex(index, listType) : -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Finds the entry for the text whose forms match the given ones; -1 when none does. */
    public int findWordIndexByForms(String searchedText, String form1, String form2) {
        if (customSearch != null) {
            return ((SpellingMatcher) customSearch).indexOfMatch(this, searchedText, form1, form2);
        } else if (form1 == null && form2 == null) {
            // With no forms to check, the native text-to-index lookup gives the result directly.
            return engine.jni.getSoundIndexByText(engine.getHandle(), searchedText);
        }
        int headWordIndex = engine.jni.getMostSimilarWordByText(engine.getHandle(), searchedText);
        String headword = getHeadword(headWordIndex);
        // Only an exact case-insensitive headword match is accepted; the loop then walks the
        // following entries that share this headword.
        if (headword != null && engine.jni.strICmp(searchedText, headword, engine.getHandle()) == 0) {
            while (true) {
                String wordForm1 = getWordOfVariant(headWordIndex, 3);
                String wordForm2 = getWordOfVariant(headWordIndex, 11);
                // accept entries without forms or whose present forms match
                if ((TextUtils.isEmpty(wordForm1) && TextUtils.isEmpty(wordForm2))
                        || (!TextUtils.isEmpty(wordForm1) && !TextUtils.isEmpty(wordForm2)
                                && wordForm2.equals(form2) && wordForm1.equalsIgnoreCase(form1))
                        || (TextUtils.isEmpty(wordForm2) && wordForm1.equalsIgnoreCase(form1))
                        || (TextUtils.isEmpty(wordForm1) && wordForm2.equals(form2))) {
                    return engine.getCurrentIndex();
                }
                headWordIndex++;
                if (headWordIndex >= engine.getWordCount()) {
                    break;
                }
                // Stops at the end of the list or at the first entry whose headword differs.
                if (engine.jni.strICmp(searchedText, getHeadword(headWordIndex), engine.getHandle()) != 0) {
                    break;
                }
            }
            // When no entry matched, steps back to the last entry with the same headword and reads
            // it again before returning engine.getCurrentIndex().
            headWordIndex--;
            getHeadword(headWordIndex);
            return engine.getCurrentIndex();
        }
        return -1;
    }

    public final String getHeadword(int index) {
        return getWordOfVariant(index, 0);
    }

    public final String getWordOfVariant(int index, int typeVariant) {
        // A negative real index means the dictionary has no column of that type, which is the test
        // hasTypeVariant uses.
        int idx_real = engine.jni.getRealVariantIndexByTypeVariant(engine.getHandle(), typeVariant);
        return engine.jni.getWordByIndex(engine.getHandle(), index, idx_real);
    }

    public void release() throws DictionaryException {
        if (engine != null) {
            engine.close();
        }
    }

    public void openDictionary(String dictName, long startPosition, long fileSize)
            throws Exception {
        if (engine == null) {
            engine = new JNIEngine();
        }
        engine.open(dictName, startPosition, fileSize);
        // Reuses an existing JNIEngine, selects list 0 and wires the listener to the controller
        // given in the constructor.
        engine.selectList(0);
        engine.listener.controller = dictionary;
    }

    public int getVariantIndex(int wordIndex, int typeVariant) {
        return engine.playSoundByIndex(wordIndex, typeVariant);
    }

    public HeaderSource createHeaderSource() {
        return new SearchHeaderAdapter(this);
    }

    public boolean hasTypeVariant(int variantType) {
        int idx_real = engine.jni.getRealVariantIndexByTypeVariant(engine.getHandle(), variantType);
        return idx_real >= 0;
    }

    /** Optional replacement for the built-in search, implemented by {@link SpellingMatcher}. */
    public interface CustomSearch {
        /** The index of the entry matching the text and its two forms; -1 when none does. */
        int indexOfMatch(BaseSearchEngine engine, String text, String form1, String form2);
    }
}
