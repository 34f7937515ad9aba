/*
 * Adapts the search engine's header data to HeaderSource. The word count comes straight from the
 * engine, while header strings and the language code pass through ByteCodec.decodeId first.
 */
package app.engine.search;

import app.dictionary.api.HeaderSource;
import app.purchase.util.ByteCodec;

/** {@link HeaderSource} implementation backed directly by the search engine. */
public class SearchHeaderAdapter implements HeaderSource {

    public final BaseSearchEngine searchEngine;

    public SearchHeaderAdapter(BaseSearchEngine searchEngine) {
        this.searchEngine = searchEngine;
    }

    @Override
    public int getWordCount() {
        return searchEngine.engine.getWordCount();
    }

    @Override
    public String getHeaderString(int column, int row) {
        int field;
        // Only rows 0 and 9 map to native header fields, 2 and 12. Any other row gives null
        // without a native call.
        switch (row) {
            case 0:
                field = 2;
                break;
            case 9:
                field = 12;
                break;
            default:
                field = -1;
        }
        if (field != -1) {
            return searchEngine.engine.jni.getHeaderString(searchEngine.engine.getHandle(),
                    ByteCodec.decodeId(column), field);
        } else {
            return null;
        }
    }

    @Override
    public int getLanguageCode() {
        return ByteCodec.decodeId(searchEngine.engine.getCurrentPosition());
    }
}
