package app.purchase;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import app.dictionary.ui.AppSettings;

import com.torvibex.dictionary.LaunchApplication;

/**
 * The fonts and CSS an edition gives the app's pages and texts (articles, about, news, previews),
 * by the place they are used. The base styles none; a profile returns its own from
 * AppSettings.getArticleStyle.
 */
public class ArticleSettings {

    /** The places the app shows styled text. */
    public enum ArticleSetting {
        ABOUT_BODY,
        ARTICLE_SETTING_PREVIEW,
        FLASHCARDS_FRONT_BODY,
        NEWS_ITEM,
        NEWS_BODY,
        ARTICLE_BODY,
        ARTICLE_STYLE_INFO,
        RESTORE_PURCHASES_FAQ_BODY,
        SEARCH_AND_INPUT_DESCRIPTION,
        PRODUCT_DESCRIPTION,
        MANAGE_HOWTO,
        WORDS_INPUT,
        WORD_ITEM,
        NO_MATCH;

        /**
         * Compares by identity, which holds for enum constants. Called with no settings, it
         * returns false.
         */
        public boolean matches(ArticleSetting... settings) {
            for (ArticleSetting setting : settings) {
                if (setting == this) {
                    return true;
                }
            }
            return false;
        }
    }

    /** A font file of assets/fonts and the CSS that names it. */
    public static class FontSpec {
        public final String family;
        public final String genericFamily;
        public final String weight;
        public final String style;
        public final String assetPath;

        public FontSpec(String family, String genericFamily, String weight, String style, String assetPath) {
            this.family = family;
            this.genericFamily = genericFamily;
            this.weight = weight;
            this.style = style;
            this.assetPath = assetPath;
        }

        /** The CSS rule that loads the font for pages. */
        public String getFontFace() {
            return "@font-face{font-family:'" + family + "';src:url('file:///android_asset/fonts/" + assetPath
                    + "');font-weight:" + weight + ";font-style:" + style + ";}";
        }

        /** The font for text views; the generic family where the file is missing. */
        public Typeface getTypeface() {
            try {
                // createFromAsset throws a RuntimeException when the asset cannot be loaded, and
                // the fallback below catches it.
                return Typeface.createFromAsset(LaunchApplication.instance.getAssets(), "fonts/" + assetPath);
            } catch (RuntimeException e) {
                // The fallback drops the weight. Only "italic" maps to ITALIC; any other style
                // gives NORMAL.
                return Typeface.create(genericFamily, "italic".equals(style) ? Typeface.ITALIC : Typeface.NORMAL);
            }
        }
    }

    /** The font of the articles' symbols, and the font of their phonetics. */
    public static final FontSpec symbolFont = new FontSpec("Symbol", "serif", "400", "normal", "Symbol.ttf");
    public static final FontSpec augeanFont = new FontSpec("Augean", "serif", "400", "normal", "Augean.ttf");

    /** The @font-face rules of the current edition for a place. */
    public static String getValue(ArticleSetting setting) {
        // The current edition's style is fetched on every call, so a change of profile shows at
        // once.
        return AppSettings.getInstance().getArticleStyle().getFontFaces(setting);
    }

    /** The CSS of the current edition for a place. */
    public static String getSetting(ArticleSetting setting) {
        return AppSettings.getInstance().getArticleStyle().getCss(setting);
    }

    /**
     * The rules are joined in argument order with no separator; no fonts give an empty string.
     */
    public static String buildFontFaces(FontSpec... fonts) {
        StringBuilder faces = new StringBuilder();
        for (FontSpec font : fonts) {
            faces.append(font.getFontFace());
        }
        return faces.toString();
    }

    public boolean hasCustomFonts() {
        return false;
    }

    public boolean usesCustomTypefaces() {
        return false;
    }

    /**
     * In the base no place is supported and every value is empty. A profile overrides these
     * methods.
     */
    public boolean isSupported(ArticleSetting setting, Object... extra) {
        return false;
    }

    public String getFontFaces(ArticleSetting setting, Object... extra) {
        return "";
    }

    public String getCss(ArticleSetting setting, Object... extra) {
        return "";
    }

    /**
     * Does nothing in the base, so views keep their own font.
     */
    public void applyTypeface(ArticleSetting setting, TextView view, Object... extra) {
    }

    public void loadFonts(Context context) {
    }
}
