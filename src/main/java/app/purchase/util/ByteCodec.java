package app.purchase.util;

import com.evrivo.core.Dictionary;
import com.evrivo.wrappers.engine.JNIEngine;
import app.dictionary.core.WordSearchController;

/**
 * The engine's 4-letter codes (dictionary ids, languages, localizations) packed into an int, first
 * letter in the low byte: "engl" is 0x6C676E65. The engine reports them packed the same way, so a
 * code read from the engine is already the app's id.
 */
public final class ByteCodec {
    private ByteCodec() {
    }

    /** Packs up to four letters of a code; "" and null give 0. */
    public static int toCode(String code) {
        int packed = 0;
        // Letters past the fourth are ignored, so "english" packs like "engl".
        for (int i = 0; code != null && i < 4 && i < code.length(); i++) {
            // Only a char's low byte is kept, and each letter goes one byte higher: "en" packs to
            // 0x6E65.
            packed |= (code.charAt(i) & 0xFF) << (8 * i);
        }
        return packed;
    }

    /** The letters of a packed code, without the unused high bytes ("engl" for 0x6C676E65). */
    public static String formatId(int packed) {
        StringBuilder b = new StringBuilder(4);
        for (int i = 0; i < 4; i++) {
            char c = (char) ((packed >>> (8 * i)) & 0xFF);
            // The first zero byte ends the code, so formatId(toCode("ab")) gives back "ab".
            if (c == 0) {
                break;
            }
            b.append(c);
        }
        return b.toString();
    }

    /** The app's id of a code the engine reports: the same packed value. */
    public static int decodeId(int engineCode) {
        return engineCode;
    }

    /**
     * A list of the dictionary holding the text's script when the list listIndex is written in
     * another one (hanzi typed into a pinyin list, for example); -1 when the list fits the text.
     */
    public static int findAlternative(Dictionary dictionary, int listIndex, String text) {
        if (text == null || text.trim().isEmpty()) {
            return -1;
        }
        JNIEngine.Alphabet wanted = dictionary.getAlphabetTypeByText(text);
        // A Standard alphabet points to no script, so the list is kept.
        if (wanted == JNIEngine.Alphabet.EAlphabet_Standard || wanted == dictionary.getAlphabetType(listIndex)) {
            return -1;
        }
        int index = dictionary.indexOfAlphabet(wanted);
        return index != listIndex ? index : -1;
    }

    /** The controller's current dictionary; null while none is open. */
    public static Dictionary dictionaryOf(WordSearchController controller) {
        return controller == null || controller.dictionarySet == null ? null : controller.getCurrentDictionary();
    }
}
