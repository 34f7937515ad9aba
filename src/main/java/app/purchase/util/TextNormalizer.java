package app.purchase.util;

import java.text.Normalizer;
import java.util.List;

/**
 * Brings text into one form before it is searched or shown.
 */
public final class TextNormalizer {
    private TextNormalizer() {
    }

    public static String normalize(String text) {
        return normalize(text, false);
    }

    /** Composed Unicode with runs of white space made one space; lower case where asked. */
    public static String normalize(String text, boolean lowerCase) {
        if (text == null) {
            return null;
        }
        String result = Normalizer.normalize(text, Normalizer.Form.NFC).replaceAll("\\s+", " ");
        return lowerCase ? result.toLowerCase() : result;
    }

    // Members the dictionary core uses.

    /** The items' texts with the separator between them. */
    public static String join(List<?> items, String separator) {
        StringBuilder b = new StringBuilder();
        for (Object item : items) {
            if (b.length() > 0) {
                b.append(separator);
            }
            b.append(item);
        }
        return b.toString();
    }
}
