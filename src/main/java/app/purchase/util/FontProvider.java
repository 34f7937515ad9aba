package app.purchase.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The fonts the editions use in articles and lists, read from the app's assets (fonts/).
 */
public final class FontProvider {
    private FontProvider() {
    }

    /** The font families, by the name of their files in assets/fonts. */
    public enum FontFamily {
        SOURCE_SANS_PRO("SourceSansPro"),
        CHARIS_SIL("CharisSIL"),
        AUGEAN("Augean"),
        DEJA_VU_SANS("DejaVuSans"),
        MERRIWEATHER("Merriweather"),
        MERRIWEATHER_SANS("MerriweatherSans"),
        NOTO_SANS("NotoSans"),
        COMBINUMERALS_LTD("CombiNumeralsLtd");

        /**
         * The name of the family's files in assets/fonts.
         */
        public final String fontPath;

        FontFamily(String fontPath) {
            this.fontPath = fontPath;
        }
    }

    /** A font of a family in a style; faceName is the family as CSS names it. */
    public static final class FontStyle {
        public final String faceName;
        public final boolean bold;
        public final boolean italic;
        public final boolean underline;

        public FontStyle(String faceName, boolean bold, boolean italic, boolean underline) {
            this.faceName = faceName;
            this.bold = bold;
            this.italic = italic;
            this.underline = underline;
        }
    }

    /**
     * Fonts by the name given to loadFont. A name loaded twice is replaced. The map has no
     * locking.
     */
    private static final Map<String, Typeface> loaded = new HashMap<>();

    public static FontStyle getStyle(String fontPath, boolean bold, boolean italic, boolean underline) {
        // fontPath is passed on as faceName unchanged.
        return new FontStyle(fontPath, bold, italic, underline);
    }

    /** The bold font of the demo messages: the default one in bold. */
    public static Typeface getTypeface(Context context) {
        // The context is not used; the result is always the platform's default bold font.
        return Typeface.DEFAULT_BOLD;
    }

    public static void apply(TextView view, Typeface typeface) {
        view.setTypeface(typeface);
    }

    /** Loads a font file from assets/fonts under a name; a missing file leaves the name unset. */
    public static Typeface loadFont(Context context, String name, String assetPath) {
        try {
            // createFromAsset throws a RuntimeException for a missing or unreadable file; that
            // gives null and leaves loaded as it was.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetPath);
            loaded.put(name, typeface);
            return typeface;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
