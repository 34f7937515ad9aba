package app.purchase.util;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.util.Pair;
import app.purchase.LicenseState;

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
        // NFC makes composed and decomposed forms equal (e plus a combining acute becomes é).
        // Every run of white space, tabs and line breaks included, becomes one space, and the ends
        // are not trimmed: "  a\tb " gives " a b ".
        String result = Normalizer.normalize(text, Normalizer.Form.NFC).replaceAll("\\s+", " ");
        return lowerCase ? result.toLowerCase() : result;
    }

    // Members the dictionary core uses.

    /** The text of UTF-8 bytes. */
    public static String decode(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The items' texts with the separator between them. */
    public static String join(List<?> items, String separator) {
        StringBuilder b = new StringBuilder();
        for (Object item : items) {
            // The separator depends on what is written so far, so leading empty items add none:
            // ["", "a"] joined by "," gives "a".
            if (b.length() > 0) {
                b.append(separator);
            }
            b.append(item);
        }
        return b.toString();
    }

    /** A licence's price with its currency, in a text size in sp. */
    public static Spannable formatPrice(LicenseState.LicenseInfo license, int textSize) {
        LicenseState.Pricing pricing = license.pricing;
        // The default locale picks the decimal mark, so 4.99 may show as "4,99".
        String text = String.format(Locale.getDefault(), "%.2f", pricing.price)
                + (pricing.currency == null ? "" : " " + pricing.currency);
        SpannableString price = new SpannableString(text);
        // true makes textSize density-independent pixels, which do not follow the user's font
        // scale.
        price.setSpan(new AbsoluteSizeSpan(textSize, true), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return price;
    }

    /** A size in bytes as megabytes with one decimal ("12.3 MB"). */
    public static String formatSize(long bytes) {
        // Divides by 1024 twice: 12,900,000 bytes shows as "12.3 MB".
        return String.format(Locale.getDefault(), "%.1f MB", bytes / (1024f * 1024f));
    }

    /** The text with each placeholder (first) replaced by its drawable (second). */
    public static SpannableStringBuilder replaceIcons(Context context, String text, int flags,
            Pair<String, Integer>... icons) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (Pair<String, Integer> icon : icons) {
            int at = builder.toString().indexOf(icon.first);
            while (at >= 0) {
                builder.setSpan(new ImageSpan(context, icon.second), at, at + icon.first.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search starts after the match, so matches never overlap; spans leave
                // the text unchanged, so the offsets hold.
                at = builder.toString().indexOf(icon.first, at + icon.first.length());
            }
        }
        return builder;
    }
}
