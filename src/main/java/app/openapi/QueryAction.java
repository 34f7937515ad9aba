package app.openapi;

import com.evrivo.core.remote.OpenDictionaryAPIService;

/** What a query asks for: the host of its "query" URI. */
public enum QueryAction {
    TRANSLATE(OpenDictionaryAPIService.ACTION_TRANSLATE),
    MORPHOLOGY(OpenDictionaryAPIService.ACTION_MORPHOLOGY);

    /**
     * The OpenDictionaryAPIService constant this action stands for.
     */
    public final String key;

    QueryAction(String key) {
        this.key = key;
    }
}
