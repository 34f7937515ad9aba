package app.openapi;

import com.evrivo.core.remote.OpenDictionaryAPIService;

/** The form of the answer: the "queryId" parameter of the query URI. */
public enum QueryId {
    TRANSLATE_AS_TEXT(OpenDictionaryAPIService.QUERY_TRANSLATE_AS_TEXT),
    TRANSLATE_AS_IMAGE(OpenDictionaryAPIService.QUERY_TRANSLATE_AS_IMAGE),
    MORPHO_BASE_FORMS(OpenDictionaryAPIService.QUERY_BASE_FORMS);

    /**
     * The OpenDictionaryAPIService constant for this form, as it appears in the query.
     */
    public final String key;

    QueryId(String key) {
        this.key = key;
    }
}
