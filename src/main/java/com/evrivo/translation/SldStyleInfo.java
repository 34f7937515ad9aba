/*
 * Holds the attributes of one text style as plain fields filled through setters, and renders them
 * as a CSS declaration block in toString. Rendering always emits color and background. Next comes
 * either the article style's own CSS or a weight, italic and font-family block, followed by size,
 * line height, vertical alignment, decoration and wrapping rules. Sizes and line heights come from
 * a CSS length string or, when that string is null, from an integer index or raw number. parseSize
 * and parseLineHeight return a value-unit pair, or null when nothing parses, and formatSize prints
 * it with at most two decimals.
 */
package com.evrivo.translation;

import android.util.Pair;
import android.util.SparseArray;

import app.dictionary.core.SearchPrefs;
import app.dictionary.ui.AppSettings;
import app.purchase.ArticleSettings.ArticleSetting;
import app.purchase.util.FontProvider;

import com.torvibex.container.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SldStyleInfo {
    /**
     * Weights that count as bold when a font face is looked up: 1 is the bold keyword value of
     * getFontWeight, and the rest are numeric weights of 600 and above; 2 ("bolder") is not
     * included.
     */
    public static final Set<Integer> validBoldWeights =
            new HashSet<>(Arrays.asList(1, 600, 700, 800, 900));

    public enum FontName {
        eFontName_DejaVu_Sans,
        eFontName_Lucida_Sans,
        eFontName_Verdana,
        eFontName_Georgia,
        eFontName_HelveticaNeueLT_Std,
        eFontName_DejaVu_Serif,
        eFontName_Helvetica,
        eFontName_Source_Sans_Pro,
        eFontName_Gentium,
        eFontName_Merriweather,
        eFontName_Merriweather_Sans,
        eFontName_Noto_Sans,
        eFontName_Noto_Serif,
        eFontName_Trajectum,
        eFontName_Combi_Numerals,
        eFontName_Charis_SIL,
        eFontName_HelveticaNeue,
        eFontName_TimesNewRoman,
        eFontName_Lyon_Text,
        eFontName_Atlas_Grotesk,
        eFontName_1234_Sans,
        eFontName_Augean,
        eFontName_Courier_New,
        eFontName_Wittenberger,
        eFontName_Kruti_Dev,
        eFontName_Win_Innwa,
        eFontName_Myriad_Pro_Cond,
    };

    public enum TextDirection {
        eTextDirection_LTR,
        eTextDirection_RTL,
        eTextDirection_Unknown,
    };

    //
    // scale of text sizes, by text size index
    //
    public final static SparseArray<Float> fontSizeScales = new SparseArray<>();
    static {
        // Keys are text size indices: 0 is the unscaled 1x, 2 enlarges by 1.3 and 4 shrinks to
        // 0.57. An index outside 0 to 4 makes parseSize read the number as a point size instead.
        fontSizeScales.put(4, 0.57f);
        fontSizeScales.put(1, 0.75f);
        fontSizeScales.put(3, 0.9f);
        fontSizeScales.put(0, 1f);
        fontSizeScales.put(2, 1.3f);
    }

    //
    // default line-heights in percent
    //
    public final static float[] lineHeightDefaults = {
        110,
        150,
        200
    };

    //
    // parsing of css length
    //
    public static final Pattern lengthPattern =
            Pattern.compile("\\s*(\\d*\\.?\\d+)\\s*([a-zA-Z]+|%)\\s*");

    //
    // English symbols keep "." as the decimal separator in CSS
    // regardless of the current locale
    //
    public static final DecimalFormat decimalFormat =
            new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));

    /**
     * A matching string keeps its number and is multiplied by Utils.getTextScale when allowScaling
     * is true, else by 1, so "12px" at scale 1.5 gives (18, "px"). With a null string, sizeInt is
     * clamped to at least 0 and looked up in fontSizeScales. A hit is multiplied by
     * SearchPrefs.fontSize and tagged "%", so index 2 with fontSize 100 gives (130, "%").
     * lengthPattern must cover the whole string, a non-negative number such as 12, .5 or 1.5
     * followed by letters or %, or the result is null.
     */
    public static Pair<Float, String> parseSize(String sizeString, int sizeInt, boolean allowScaling) {
        float size = Float.NaN;
        String unit = "";
        float scale = allowScaling ? Float.NaN : 1.0f;

        if (sizeString != null) {
            Matcher matcher = lengthPattern.matcher(sizeString);
            if (matcher.matches()) {
                size = Float.parseFloat(matcher.group(1));
                unit = matcher.group(2);
            }
        } else {
            if (sizeInt < 0) {
                sizeInt = 0;
            }
            size = fontSizeScales.get(sizeInt, Float.NaN);
            if (!Float.isNaN(size)) {
                scale = SearchPrefs.fontSize;
                unit = "%";
            } else {
                size = sizeInt;
                unit = "pt";
            }
        }

        if (!Float.isNaN(size)) {
            if (Float.isNaN(scale)) {
                scale = Utils.getTextScale();
            }
            size *= scale;
            // A positive px size below 1 is raised to 1, so 0.4px after scaling becomes 1px, while
            // 0px stays 0.
            if ("px".equals(unit) && size < 1 && size > 0) {
                size = 1;
            }
            return new Pair<>(size, unit);
        } else {
            return null;
        }
    }

    /**
     * Follows the same flow as parseSize with its own index table: 0 gives 150%, 1 gives 110% and
     * 2 gives 200%, and a negative index is clamped to 0. Any other index becomes that many px.
     * Every non-% result is multiplied by Utils.getTextScale, so "20px" at scale 1.5 gives (30,
     * "px"), while "120%" stays (120, "%") because a percentage line height already follows the
     * font size.
     */
    private static Pair<Float, String> parseLineHeight(String heightString, int heightInt) {
        float height = Float.NaN;
        String unit = "";
        float scale = Float.NaN;

        if (heightString != null) {
            Matcher matcher = lengthPattern.matcher(heightString);
            if (matcher.matches()) {
                height = Float.parseFloat(matcher.group(1));
                unit = matcher.group(2);
            }
        } else {
            if (heightInt < 0) {
                heightInt = 0;
            }
            // index 0 is the normal (middle) line-height
            if (heightInt == 1) {
                height = lineHeightDefaults[0];
            } else if (heightInt == 0) {
                height = lineHeightDefaults[1];
            } else if (heightInt == 2) {
                height = lineHeightDefaults[2];
            }
            if (!Float.isNaN(height)) {
                scale = 1.0f;
                unit = "%";
            } else {
                height = heightInt;
                unit = "px";
            }
        }

        if (!Float.isNaN(height)) {
            if (Float.isNaN(scale)) {
                scale = Utils.getTextScale();
            }
            if (!"%".equals(unit)) {
                height *= scale;
            }
            return new Pair<>(height, unit);
        } else {
            return null;
        }
    }

    /**
     * Uses the shared English-symbol "#.##" format, so there are at most two fraction digits and
     * no trailing zeros: (130, "%") gives "130%" and (1.5, "em") gives "1.5em".
     */
    public static String formatSize(Pair<Float,String> size) {
        return decimalFormat.format(size.first) + size.second;
    }

    /**
     * An rgb of -1 or an alpha of 0 yields transparent. Alpha 255 gives uppercase hex of the low
     * 24 bits, so 0x1A2B3C becomes #1A2B3C. Any other alpha gives rgba with alpha/255 as a float,
     * so 51 becomes 0.2.
     */
    public final StringBuilder appendColor(StringBuilder b, int rgb, int alpha) {
        if (rgb == -1 || alpha == 0) {
            b.append("transparent");
        } else if (alpha == 255) {
            b.append('#').append(String.format("%06X", rgb & 0xFFFFFF));
        } else {
            b.append("rgba(").
                    append((rgb >> 16) & 0xFF).append(',').
                    append((rgb >> 8) & 0xFF).append(',').
                    append(rgb & 0xFF).append(',').
                    append((alpha & 0xFF) / 255f).append(')');
        }
        return b;
    }

    @Override
    public String toString() {
        StringBuilder styleCSS = new StringBuilder();
        appendColor(styleCSS.append("{\n\t").append("color: "), getColor(), colorAlpha).append(";\n");
        appendColor(styleCSS.append("\t").append("background-color: "),  getBackgroundColor(), backgroundColorAlpha).append(";\n");

        // When the article style supports this style, its CSS replaces the weight, italic and
        // font-family lines entirely; size, line height and the rules after them are still
        // appended.
        if (AppSettings.getInstance().getArticleStyle().isSupported(ArticleSetting.ARTICLE_STYLE_INFO, this)) {
            styleCSS.append("\t").append(AppSettings.getInstance().getArticleStyle().getCss(ArticleSetting.ARTICLE_STYLE_INFO, this));
        } else {
            styleCSS.append("\tfont-weight:").append(getFontWeight()).append(";\n");

            boolean isItalic = false;
            if (this.isItalic()) {
                styleCSS.append("\tfont-style: italic;\n");
                isItalic = true;
            }

            FontName fontName = getFontName();
            // The face is chosen by the italic flag and by whether bold is in validBoldWeights. A
            // fontName index past the enum passes null, and when no face matches, no font-family
            // line is written.
            FontProvider.FontStyle match = AppSettings.getInstance().find(fontName, isItalic, isValidBoldWeight(), true);
            if (match != null) {
                final String template = "\tfont-family: \"ttf\";\n";
                final String fontfamily = template.replace("ttf", match.faceName);
                styleCSS.append(fontfamily);
            }
        }

        Pair<Float,String> size = parseSize(textSizeStr, getTextSizeInt(), true);
        if (size != null) {
            styleCSS.append("\tfont-size: ").append(formatSize(size)).append(";\n");
        }

        Pair<Float,String> lineHeight = parseLineHeight(lineHeightStr, lineHeightInt);
        if (lineHeight != null) {
            styleCSS.append("\tline-height: ").append(formatSize(lineHeight)).append(";\n");
        }

        // Level 2 appends the CSS from AppSettings.getSuperStyle, 1 gives sub and 0 baseline; any
        // other level leaves vertical-align unset.
        switch (getLevel()) {
        case 2:
            styleCSS.append(AppSettings.getInstance().getSuperStyle());
            break;
        case 1:
            styleCSS.append("\tvertical-align: sub;\n");
            break;
        case 0:
            styleCSS.append("\tvertical-align: baseline;\n");
            break;
        default:
            break;
        }

        // Only one text-decoration is written, so a style with both strikethrough and underline
        // shows only the line-through.
        if (isStrikethrough()) {
            styleCSS.append("\ttext-decoration:line-through;\n");
        } else if (isUnderline()) {
            styleCSS.append("\ttext-decoration:underline;\n");
        }

        styleCSS.append("\twhite-space: pre-wrap;\n")
                .append("\tword-wrap: break-word;\n")
                .append("}\n");
        return styleCSS.toString();
    }

    /**
     * Values 0 to 3 pick a keyword, and any other value falls back to normal. A multiple of 100
     * from 100 to 900 then overrides the keyword with the number itself, so 700 gives "700" and
     * 650 gives "normal".
     */
    public String getFontWeight() {
        String res = "normal";
        int bold = this.bold;
        switch (bold) {
        default:
        case 0:
            res =  "normal";
            break;
        case 1:
            res =  "bold";
            break;
        case 2:
            res =  "bolder";
            break;
        case 3:
            res =  "lighter";
            break;
        }
        if (bold < 100 || bold > 900 || bold % 100 != 0)
            return res;
        return String.valueOf(bold);
    }

    public boolean isValidBoldWeight() {
        return validBoldWeights.contains(bold);
    }

    public int language;

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int bold;

    public void setBold(int bold) {
        this.bold = bold;
    }

    public int italic;

    public boolean isItalic() {
        // Only the value 1 counts as set; the same holds for strikethrough and underline.
        return italic == 1;
    }

    public void setItalic(int italic) {
        this.italic = italic;
    }

    public int strikethrough;

    public boolean isStrikethrough() {
        return strikethrough == 1;
    }

    public void setStrikethrough(int strikethrough) {
        this.strikethrough = strikethrough;
    }

    public int underline;

    public boolean isUnderline() {
        return underline == 1;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }

    public int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int colorAlpha;

    public int getArgbColor() {
        // Puts colorAlpha into the top byte and assumes color uses only the low 24 bits: color
        // 0x112233 with alpha 0x80 gives 0x80112233.
        return getColor() | colorAlpha << 24;
    }

    public void setColorAlpha(int colorAlpha) {
        this.colorAlpha = colorAlpha;
    }

    public int backgroundColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int backgroundColorAlpha;

    public void setBackgroundColorAlpha(int backgroundColorAlpha) {
        this.backgroundColorAlpha = backgroundColorAlpha;
    }

    public int fontName;

    public FontName getFontName() {
        // Maps the stored index to the enum by ordinal, so the order of the FontName constants
        // matters; an index at or past the enum size yields null.
        return fontName < FontName.values().length ? FontName.values()[fontName] : null;
    }

    public void setFontName(int fontName) {
        this.fontName = fontName;
    }

    public void setFontFamely(int fontFamely) {
    }

    public void setVisible(boolean visible) {
    }

    public int textSizeInt;

    public int getTextSizeInt() {
        return textSizeInt;
    }

    public void setTextSizeInt(int textSizeInt) {
        this.textSizeInt = textSizeInt;
    }

    public String textSizeStr;

    public void setTextSizeStr(String textSizeStr) {
        this.textSizeStr = textSizeStr;
    }

    public int lineHeightInt;

    public void setLineHeightInt(int lineHeightInt) {
        this.lineHeightInt = lineHeightInt;
    }

    public String lineHeightStr;

    public void setLineHeightStr(String lineHeightStr) {
        this.lineHeightStr = lineHeightStr;
    }

    public void setStyleMetaType(int styleMetaType) {
    }

    public int styleUsage;

    public int getStyleUsage() {
        return styleUsage;
    }

    public void setStyleUsage(int styleUsage) {
        this.styleUsage = styleUsage;
    }

}
