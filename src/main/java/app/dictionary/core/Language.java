package app.dictionary.core;

import app.purchase.util.ByteCodec;

import java.util.Locale;

/**
 * Languages of dictionaries and catalog products, by ISO 639 code.
 */
public enum Language {
    Arabic("ar"),
    Chinese("zh"),
    Dutch("nl"),
    English("en"),
    English_American("en_US"),
    English_British("en_GB"),
    French("fr"),
    German("de", "deut"),
    Hebrew("he"),
    Hindi("hi"),
    Italian("it"),
    Japanese("ja"),
    Korean("ko"),
    Persian("fa"),
    Persian2("prs"),
    Russian("ru"),
    Spanish("es"),
    Thai("th"),
    Urdu("ur"),
    Vietnamese("vi");

    public final String code;

    Language(String code) {
        this(code, null);
    }

    /** keyName: the engine's name of the language where it is not the constant's first four letters. */
    Language(String code, String keyName) {
        this.code = code;
        // Locale.ROOT keeps the letters the same under any device locale. English_American and
        // English_British both give "engl" and Persian2 gives "pers", so they share English's and
        // Persian's keyName and id.
        this.keyName = keyName != null ? keyName : name().substring(0, Math.min(4, name().length())).toLowerCase(Locale.ROOT);
        this.id = ByteCodec.toCode(this.keyName);
    }

    /**
     * The language of a code, or null when none has it. Hebrew's legacy code "iw", which Android's
     * Locale reports, is Hebrew too.
     */
    public static Language from(String code) {
        // A null code matches no constant and gives null.
        String wanted = "iw".equalsIgnoreCase(code) ? Hebrew.code : code;
        for (Language language : values()) {
            // Only a whole code matches: "en" gives English and never English_American.
            if (language.code.equalsIgnoreCase(wanted)) {
                return language;
            }
        }
        return null;
    }

    // Members the dictionary core uses.

    /** The engine's 4-letter name: the constant's first four letters, lower-cased ("engl"), German's "deut". */
    public final String keyName;
    /** The engine's code of the language: keyName packed, first letter in the low byte. */
    public final int id;

    /** The language's name in English ("English"). */
    public String getName() {
        return new Locale(code).getDisplayLanguage(Locale.ENGLISH);
    }

    /** The language of an engine code; null when none has it. */
    public static Language fromId(int id) {
        // The first constant in declaration order wins, so an id shared by several constants
        // always gives English or Persian.
        for (Language language : values()) {
            if (language.id == id) {
                return language;
            }
        }
        return null;
    }

    /** The language of an engine 4-letter name ("engl"); null when none has it. */
    public static Language fromLongCode(String keyName) {
        return fromId(ByteCodec.toCode(keyName == null ? null : keyName.toLowerCase(Locale.ROOT)));
    }

    /** The language of the app's interface (the locale's); English where the app has none of it. */
    public static Language current() {
        Language language = from(Locale.getDefault().getLanguage());
        // Any language without a constant, including an empty one, falls back to English.
        return language != null ? language : English;
    }
}
