/*
 * Pairs two native engines. engine holds the sound data opened by openDictionary, and
 * dictionaryEngine is a second text dictionary whose selected list has a text column and a sound
 * column. A text lookup finds the word in dictionaryEngine, checks it exactly, reads its sound
 * column and asks engine whether that sound exists; playback goes the same way. dictionaryEngine
 * is optional: when it cannot be opened or has no fitting list it stays null, and the lookups that
 * need it return -1.
 */
package app.engine.search;

import android.content.Context;

import app.catalog.Component;
import app.purchase.util.AppUtils;
import app.dictionary.exception.DictionaryException;
import app.dictionary.core.WordSearchController;
import app.engine.wordlist.WordListInfo;

import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.wrappers.engine.JNIEngine;

import java.io.File;

/** Resolves sound/pronunciation entries by mapping text search to the audio dictionary. */
public class SoundSearchEngine extends BaseSearchEngine {
    public JNIEngine dictionaryEngine = null;
    /**
     * Real column indexes for variant types 0 and 1 in the selected list of dictionaryEngine; they
     * are set only when a list is chosen in openDictionary.
     */
    public int textColumn;
    public int soundColumn;

    public SoundSearchEngine(WordSearchController dict, Context context) {
        super(dict, context);
    }

    @Override
    public int findWordIndex(String soundTranscription) {
        if (dictionaryEngine == null) {
            return -1;
        }
        if (engine == null) {
            return -1;
        }

        // The most similar word may differ from the query, so the text column is compared again
        // and only an exact match goes on.
        int wordIndex = dictionaryEngine.jni.getMostSimilarWordByText(dictionaryEngine.getHandle(), soundTranscription);
        if (wordIndex < 0) {
            return -1;
        }
        String textTranscription = dictionaryEngine.getWord(wordIndex, textColumn);
        if (0 != dictionaryEngine.compareWords(textTranscription, soundTranscription)) {
            return -1;
        }

        String sound = dictionaryEngine.getWord(wordIndex, soundColumn);
        if (!engine.jni.IsWordHasSound(engine.getHandle(), sound)) {
            return -1;
        }

        // The returned index points into dictionaryEngine's list, which is the same index
        // getVariantIndex expects.
        return wordIndex;
    }

    @Override
    public int findWordVariant(String word, int type) {
        // Only variant type 0 is served. The sound is played by text directly, and success is
        // reported as 1, not as an index.
        if (type != 0) {
            return -1;
        }
        if (engine == null) {
            return -1;
        }
        return engine.jni.PlaySoundByText(engine.getHandle(), word) ? 1 : -1;
    }

    @Override
    public void release() throws DictionaryException {
        if (engine != null) {
            engine.close();
        }
        if (dictionaryEngine != null) {
            dictionaryEngine.close();
            // Clearing dictionaryEngine makes later lookups fall back to -1 through their null
            // checks.
            dictionaryEngine = null;
        }
    }

    @Override
    public void openDictionary(String dictName, long startOffset, long size) throws Exception {
        if (engine == null) {
            engine = new JNIEngine();
        }
        engine.open(dictName, startOffset, size);
        engine.selectList(0);
        engine.listener.controller = dictionary;
        // Header int 10 of the main list is the alphabet id that a text list must match below.
        int dicIndex = engine.getMainListIndex();
        JNIEngine.Alphabet dictionaryAlphabetType = JNIEngine.Alphabet.EAlphabet_Chin_Hierogliph;
        int dictionaryAlphabetId = JNIEngine.nativeOf(engine).getListHeaderInt(engine.getHandle(), dicIndex,
                10);

        // Any second engine left from an earlier open is closed before a new one is made.
        if (dictionaryEngine != null) {
            dictionaryEngine.close();
            dictionaryEngine = null;
        }

        try {
            // open a second engine on the pronunciation component when it is installed
            Component pronounceCopmonent = LaunchApplication.getPronunciationComponent();
            if (Component.exists(context, pronounceCopmonent)) {
                dictionaryEngine = new JNIEngine();
                dictionaryEngine.open(
                        AppUtils.getApkPath(context), Component.getStartOffset(context, pronounceCopmonent),
                        Component.getFileSize(context, pronounceCopmonent));
            } else {
                File file = new File(LaunchApplication.dictionaryPath);
                dictionaryEngine = new JNIEngine();
                dictionaryEngine.open(file.getAbsolutePath(), 0L, 0L);
            }

            int listsCount = dictionaryEngine.getWordListCount();
            int i;
            // Takes the first DICTIONARY list that has the fixed alphabet type, the same alphabet
            // id and both variant columns. When none fits, i ends at listsCount, and the engine is
            // closed and dropped.
            for (i = 0; i < listsCount; i++) {
                WordListInfo list = dictionaryEngine.getWordListInfo(i);
                if (list.getListType() != JNIEngine.eWordListType.DICTIONARY) {
                    continue;
                }
                if (JNIEngine.Alphabet.fromCode(dictionaryEngine.jni.getAlphabetType(dictionaryEngine.getHandle(), i)) != dictionaryAlphabetType
                        || list.getAlphabetId() != dictionaryAlphabetId) {
                    continue;
                }
                dictionaryEngine.selectList(i);
                textColumn = dictionaryEngine.getVariantColumn(0);
                soundColumn = dictionaryEngine.getVariantColumn(1);
                if (textColumn < 0 || soundColumn < 0) {
                    continue;
                }
                break;
            }
            if (i >= listsCount) {
                dictionaryEngine.close();
                dictionaryEngine = null;
            }
        } catch (Exception e) {
            // Any failure while opening or scanning leaves no second engine, while the main engine
            // stays open.
            dictionaryEngine = null;
        }
        if (dictionaryEngine != null) {
            dictionaryEngine.listener.controller = dictionary;
        }
    }

    @Override
    public int getVariantIndex(int wordIndex, int type) {
        if (type != 0) {
            return -1;
        }
        if (dictionaryEngine == null) {
            return -1;
        }
        if (engine == null) {
            return -1;
        }
        String soundTranslation = dictionaryEngine.jni.getWordByIndex(dictionaryEngine.getHandle(), wordIndex, soundColumn);
        if (!(engine.playSound(soundTranslation))) {
            return -1;
        }
        return wordIndex;
    }
}
