package app.dictionary.core;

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
    German("de"),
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
        this.code = code;
    }

    /** The language of a code, or null when none has it. */
    public static Language from(String code) {
        for (Language language : values()) {
            if (language.code.equalsIgnoreCase(code)) {
                return language;
            }
        }
        return null;
    }
}
