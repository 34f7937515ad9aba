/*
 * Stand-in for the native dictionary engine wrapper com.evrivo.wrappers.engine.JNIEngine, which
 * can't be had here. It is a small Java engine over the stand-in's own plain container format
 * (README.md, "Dictionary engine stand-in"): it opens a container by path, offset and size, keeps
 * the current list, catalog path and word per engine, and answers the calls of the project's
 * files. The native-library functions are in EngineLib (field jni); articles go out as Blocks to
 * listener.presenter, or else to listener.controller's article view; sound goes out as PCM in a
 * message 11 to listener.controller.handler.
 */
package com.evrivo.wrappers.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.dictionary.core.Language;
import app.dictionary.core.WordSearchController;
import app.engine.EngineCallback;
import app.engine.wordlist.EngineHeaderReader;
import app.engine.wordlist.EngineWordList;
import app.engine.wordlist.WordListHeaderSource;
import app.engine.wordlist.WordListInfo;
import app.tasks.blocks.Block;
import app.tasks.blocks.SoundBlock;

import com.evrivo.core.WordItem;
import com.evrivo.translation.SldStyleInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class JNIEngine {

    public enum eWordListType {
        DICTIONARY,
        CATALOG,
        CUSTOM,
        REGULAR_SEARCH,
        DICTIONARY_FOR_SEARCH,
        ADDITIONAL_INFO,
        FULL_SEARCH_TEXT,
        FULL_TEXT_AUXILIARY,
        AUXILIARY_SEARCH,
        MORPHOLOGY_ARTICLES,
        MORPHOLOGY_BASE_FORM,
        MORPHOLOGY_INFLECTION_FORM,
        ARTICLES_HIDE_INFO,
        POPUP_ARTICLES,
        INTERACTIVE_INFO,
        FLASH_CARDS_FRONT,
        FLASH_CARDS_BACK,
        GRAMMATICTEST,
        CONTEXT,
        /** Any code the engine does not know; fromInt never returns null. */
        UNKNOWN;

        /** Decodes the low byte of list header field 12. */
        public static eWordListType fromInt(int code) {
            int type = code & 0xFF;
            return type < UNKNOWN.ordinal() ? values()[type] : UNKNOWN;
        }
    }

    public enum ListSubtype {
        Default,
        SpecialAdditional,
        FullTextSearchHeadword;

        /** Decodes the second byte of list header field 12. */
        public static ListSubtype fromInt(int code) {
            int subtype = (code >> 8) & 0xFF;
            return subtype < values().length ? values()[subtype] : Default;
        }
    }

    public enum ListCategory {
        Default;

        /** Decodes the third byte of list header field 12. */
        public static ListCategory fromInt(int code) {
            int category = (code >> 16) & 0xFF;
            return category < values().length ? values()[category] : Default;
        }
    }

    /** The code of an alphabet is its ordinal; Latin and other scripts are EAlphabet_Standard. */
    public enum Alphabet {
        EAlphabet_Standard,
        EAlphabet_Chin_Hierogliph,
        EAlphabet_Chin_Pinyin,
        EAlphabet_Kore_Hangul,
        EAlphabet_Kore_Pinyin,
        EAlphabet_Japa_Kana,
        EAlphabet_Japa_Kanji,
        EAlphabet_Japa_Romanji;

        public static Alphabet fromCode(int code) {
            return code >= 0 && code < values().length ? values()[code] : EAlphabet_Standard;
        }
    }

    /** Element 0 of each list is the native script. */
    public static final List<Alphabet> CHINESE_ALPHABETS = Collections.unmodifiableList(Arrays.asList(
            Alphabet.EAlphabet_Chin_Hierogliph, Alphabet.EAlphabet_Chin_Pinyin));
    public static final List<Alphabet> KOREAN_ALPHABETS = Collections.unmodifiableList(Arrays.asList(
            Alphabet.EAlphabet_Kore_Hangul, Alphabet.EAlphabet_Kore_Pinyin));
    public static final List<Alphabet> JAPANESE_ALPHABETS = Collections.unmodifiableList(Arrays.asList(
            Alphabet.EAlphabet_Japa_Kanji, Alphabet.EAlphabet_Japa_Kana, Alphabet.EAlphabet_Japa_Romanji));
    public static final List<List<Alphabet>> ALPHABET_GROUPS = Collections.unmodifiableList(Arrays.asList(
            CHINESE_ALPHABETS, KOREAN_ALPHABETS, JAPANESE_ALPHABETS));
    /** Languages written in their own scripts, whose items are marked special. */
    public static final Collection<Language> SPECIAL_LANGUAGES = Collections.unmodifiableList(Arrays.asList(
            Language.Chinese, Language.Japanese, Language.Korean));

    /** An entry of a word list: list index and the entry's global index in it. */
    public static class WordLocation {
        public final int listIndex;
        public final int wordIndex;

        public WordLocation(int listIndex, int wordIndex) {
            this.listIndex = listIndex;
            this.wordIndex = wordIndex;
        }
    }

    /** The real entry behind a row of a result list (EngineLib.getRealIndexes). */
    public static class RealIndexes extends WordLocation {
        public RealIndexes(int listIndex, int wordIndex) {
            super(listIndex, wordIndex);
        }
    }

    /** Where the engine's output goes. */
    public static class Listener {
        /** Receives articles (when no presenter is set) and sound. */
        public WordSearchController controller;
        /** The running search task's callback, set while SearchTaskRunner runs a search. */
        public Object callback;
        /** Receives articles first when set: event 0, then one Block per article block. */
        public EngineCallback presenter;
    }

    /** The native library: one shared object, each call naming the engine by its handle. */
    public final EngineLib jni = EngineLib.INSTANCE;
    public final Listener listener = new Listener();
    private int handle;

    public JNIEngine() {
    }

    public static EngineLib nativeOf(JNIEngine engine) {
        return engine.jni;
    }

    /** A string of a list's header: row is the language, column the field (2 = name). */
    public static String getListHeaderString(JNIEngine engine, int listIndex, int row, int column) {
        return engine.jni.getListString(engine.handle, listIndex, row, column);
    }

    /** Opens the container in path at offset; size 0 means to the end of the file. */
    public synchronized void open(String path, long offset, long size) throws IOException {
        SampleBase base = SampleBase.load(path, offset, size);
        close();
        handle = jni.register(this, base);
    }

    public synchronized void close() {
        if (handle != 0) {
            jni.unregister(handle);
            handle = 0;
        }
    }

    public boolean isOpen() {
        return handle != 0;
    }

    /** Frees what the last call left behind; this engine keeps nothing, and the word stays selected. */
    public void release() {
    }

    public int getHandle() {
        return handle;
    }

    public int getWordListCount() {
        return jni.listCount(handle);
    }

    public void selectList(int listIndex) {
        jni.setCurrentWordlist(handle, listIndex);
    }

    public int getCurrentWordlistIndex() {
        return jni.currentList(handle);
    }

    public WordListInfo getWordListInfo(int listIndex) {
        return new EngineWordList(this, listIndex);
    }

    /** The first DICTIONARY list, or 0 when there is none. */
    public int getMainListIndex() {
        return jni.mainList(handle);
    }

    /** The column of a variant type in the current list, -1 when the list has none. */
    public int getVariantColumn(int variantType) {
        return jni.getRealVariantIndexByTypeVariant(handle, variantType);
    }

    public int getVariantCount() {
        return jni.getVisibleNumberOfVariants(handle, false);
    }

    /** Number of entries at the current catalog level. */
    public int getWordCount() {
        return jni.levelSize(handle);
    }

    /** Reads and selects entry index of the current level. */
    public String getWord(int index, int column) {
        return jni.getWordByIndex(handle, index, column);
    }

    /** Index of the selected word at its level, -1 when none is selected. */
    public int getCurrentIndex() {
        return jni.getCurrentIndex(handle);
    }

    /** Global index of the selected word, -1 when none is selected. */
    public int getSelectedIndex() {
        return jni.getCurrentGlobalIndex(handle);
    }

    /** The packed language code of the main list (SearchHeaderAdapter's language). */
    public int getCurrentPosition() {
        return jni.getListHeaderInt(handle, getMainListIndex(), 10);
    }

    /** Enters catalog index of the current level, or the root for -1; 0 means done. */
    public int enterCatalog(int index) {
        return jni.setCatalog(handle, index);
    }

    /** First entry of the current level whose key equals the word's, -1 when none. */
    public int getSpellingIndex(String word) {
        return jni.getWordByText(handle, word);
    }

    /** Lists are stored in sorted order, so the index is already the sorted one. */
    public int getSortedIndex(int globalIndex, int stringMassIndex) {
        return globalIndex;
    }

    /** Entry equal to searchString, else the nearest one to its sort key. */
    public int findWord(String stringMass, String searchString, boolean followVariantCurrentLang) {
        int index = jni.getWordByText(handle, searchString);
        return index >= 0 ? index : jni.getMostSimilarWordByText(handle, stringMass != null ? stringMass : searchString);
    }

    public int compareWords(String a, String b) {
        return jni.strICmp(a, b, handle);
    }

    /** As compareWords, also ignoring spaces. */
    public int compareWordsLoose(String a, String b) {
        return SampleBase.key(a).replace(" ", "").compareTo(SampleBase.key(b).replace(" ", ""));
    }

    public LinkedList<String> splitWords(String text) {
        return new LinkedList<>(SampleBase.words(text));
    }

    /** The article styles; style n is class "S" + n. */
    public ArrayList<SldStyleInfo> getStyles() {
        SampleBase base = jni.baseOf(handle);
        ArrayList<SldStyleInfo> result = new ArrayList<>();
        JSONArray styles = base == null ? new JSONArray() : base.styles;
        for (int i = 0; i < styles.length(); i++) {
            JSONObject s = styles.optJSONObject(i);
            SldStyleInfo info = new SldStyleInfo();
            info.setLanguage(SampleBase.packCode(s.optString("language", "")));
            info.setLevel(s.optInt("level", 0));
            info.setBold(s.optInt("bold", 0));
            info.setItalic(s.optInt("italic", 0));
            info.setUnderline(s.optInt("underline", 0));
            info.setStrikethrough(s.optInt("strikethrough", 0));
            info.setColor(color(s.optString("color", "#000000")));
            info.setColorAlpha(s.optInt("colorAlpha", 255));
            boolean hasBackground = s.has("backgroundColor");
            info.setBackgroundColor(hasBackground ? color(s.optString("backgroundColor")) : -1);
            info.setBackgroundColorAlpha(s.optInt("backgroundColorAlpha", hasBackground ? 255 : 0));
            info.setFontName(s.optInt("fontName", 0));
            info.setTextSizeInt(s.optInt("textSize", 0));
            info.setTextSizeStr(s.has("textSizeCss") ? s.optString("textSizeCss") : null);
            info.setLineHeightInt(s.optInt("lineHeight", 0));
            info.setLineHeightStr(s.has("lineHeightCss") ? s.optString("lineHeightCss") : null);
            info.setStyleUsage(s.optInt("usage", 0));
            info.setVisible(true);
            result.add(info);
        }
        return result;
    }

    private static int color(String hex) {
        try {
            return Integer.parseInt(hex.startsWith("#") ? hex.substring(1) : hex, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public WordListHeaderSource getHeader() {
        return new EngineHeaderReader(this);
    }

    /** The item's picture decoded (PNG or JPEG); null for an SVG picture or none. */
    public Bitmap loadBitmap(Context context, WordItem item) {
        byte[] bytes = jni.getWordPicture(handle, item.getPictureIndex(), 0);
        if (bytes == null || new String(bytes, 0, Math.min(bytes.length, 64), StandardCharsets.UTF_8).trim().startsWith("<")) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Plays the sound of entry index of the current level; every entry has at most one sound, so
     * the variant type is not used. Returns the index, or -1 when there is no sound.
     */
    public int playSoundByIndex(int index, int variantType) {
        return jni.playEntrySound(handle, index) ? index : -1;
    }

    /** Plays the sound stored under key. */
    public boolean playSound(String key) {
        return jni.playSoundKey(handle, key);
    }

    /** Sends PCM16 mono as message 11 (Bundle "data", "freq") to the controller's handler. */
    boolean sendSound(byte[] pcm, int rate) {
        WordSearchController controller = listener.controller;
        Handler handler = controller == null ? null : controller.handler;
        if (handler == null) {
            return false;
        }
        Message msg = Message.obtain(handler, 11);
        Bundle data = new Bundle();
        data.putByteArray("data", pcm);
        data.putInt("freq", rate);
        msg.setData(data);
        return handler.sendMessage(msg);
    }

    /**
     * Sends one article: to the presenter as event 0 and its blocks, or else into the controller's
     * article view between handleCommand(0) and handleCommand(0xFFFF). False when no one listens.
     */
    boolean sendArticle(List<JSONObject> blocks, String dictionaryId) {
        EngineCallback presenter = listener.presenter;
        WordSearchController controller = listener.controller;
        if (presenter != null) {
            presenter.onPositionChanged(0);
            for (JSONObject block : blocks) {
                presenter.onBlockReady(toBlock(block, dictionaryId));
            }
            return true;
        }
        if (controller != null && controller.contentManager != null) {
            controller.handleCommand(0);
            for (JSONObject block : blocks) {
                controller.contentManager.addBlock(toBlock(block, dictionaryId));
            }
            controller.handleCommand(0xFFFF);
            return true;
        }
        return false;
    }

    /** Turns one block of the container into the article model's Block. */
    static Block toBlock(JSONObject b, String dictionaryId) {
        String kind = b.optString("t", "text");
        Block block;
        if ("sound".equals(kind)) {
            SoundBlock sound = new SoundBlock();
            sound.soundUrl = b.optString("sound");
            sound.dictionaryId = dictionaryId;
            sound.loaded = false;
            sound.blockType = Block.BlockType.EBlockTypeSound;
            block = sound;
        } else {
            block = new Block();
            block.blockType = "link".equals(kind) ? Block.BlockType.EBlockTypeLink
                    : "picture".equals(kind) ? Block.BlockType.EBlockTypePicture
                    : "break".equals(kind) ? Block.BlockType.EBlockTypeBreak
                    : Block.BlockType.EBlockTypeText;
        }
        block.style = b.optInt("s", 0);
        block.text = b.optString("text", "");
        block.listIndex = b.optInt("list", -1);
        block.wordIndex = b.optInt("index", -1);
        block.pictureIndex = b.optInt("picture", -1);
        return block;
    }

    @Override
    public String toString() {
        return "JNIEngine{handle=" + handle + '}';
    }
}
