/*
 * Custom search that accepts the engine's most similar word for a key only when that word matches
 * the key exactly, case-insensitively, or after delimiter trimming; otherwise it returns -1.
 */
package app.dictionary.ui;

import android.text.TextUtils;

import app.engine.search.BaseSearchEngine;

import com.evrivo.wrappers.engine.JNIEngine;

public class SpellingMatcher
        implements BaseSearchEngine.CustomSearch {

    public SpellingMatcher(EditionSettings features) {
    }

    @Override
    public int indexOfMatch(BaseSearchEngine engine, String key,
                            String dictionaries, String languages) {
        JNIEngine engine2 = engine.engine;
        // A negative result means no similar word was found, so the search ends before the current
        // index or word is read.
        if (engine2.jni.getMostSimilarWordByText(engine2.getHandle(), key) < 0)
            return -1;

        final int leafIndex = engine2.getCurrentIndex();
        if (leafIndex < 0)
            return -1;

        String currentWord = engine2.jni.getCurrentWord(engine2.getHandle(), 0);
        if (TextUtils.isEmpty(currentWord))
            return -1;

        // Checks run from strict to loose: an exact string compare, then the lowercased key, then
        // the lowercased key with its leading and trailing delimiters trimmed. The first success
        // returns the current index.
        if (engine2.jni.strCmpA(key, currentWord) == 0)
            return leafIndex;

        String lowerKey = engine2.jni.toLowerUpperStr(engine2.getHandle(), true, key);
        if (engine2.compareWords(lowerKey, currentWord) == 0)
            return leafIndex;

        // a key ending in a delimiter is not matched with its delimiters trimmed
        if (".-".indexOf(key.charAt(key.length() - 1)) >= 0)
            return -1;

        lowerKey = engine2.jni.trimStartEndDelimiters(engine2.getHandle(), lowerKey);
        if (engine2.compareWords(lowerKey, currentWord) == 0)
            return leafIndex;

        return -1;
    }
}
