package app.openapi;

import com.evrivo.core.remote.OpenDictionaryAPIService;

/** Which parts of a translation the reply carries: the "mode" parameter of the query URI. */
public enum ResultMode {
    HTML(OpenDictionaryAPIService.MODE_HTML),
    TEXT(OpenDictionaryAPIService.MODE_TEXT),
    HTML_AND_TEXT(OpenDictionaryAPIService.MODE_HTML_AND_TEXT);

    public final String key;

    ResultMode(String key) {
        this.key = key;
    }

    /** The key of the mode; a query without a mode gets both HTML and text. */
    public static String keyOf(ResultMode mode) {
        // A null mode falls back to HTML_AND_TEXT, so keyOf(null) gives HTML_AND_TEXT.key and
        // never fails.
        return (mode == null ? HTML_AND_TEXT : mode).key;
    }
}
