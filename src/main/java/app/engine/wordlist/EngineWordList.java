/*
 * Describes one list of a JNIEngine by its index, reading each value from the native list header
 * on every call and caching nothing. Header int 10 gives the alphabet id and header int 11 the
 * language id. Type, subtype and category are all decoded from header int 12, each through its own
 * enum.
 */
package app.engine.wordlist;

import com.evrivo.wrappers.engine.JNIEngine;

/** Reads word-list metadata from the native engine lists. */
public class EngineWordList extends WordListInfo {

    public final JNIEngine engine;
    public final int listIndex;

    public EngineWordList(JNIEngine engine, int listIndex) {
        this.engine = engine;
        this.listIndex = listIndex;
    }

    @Override
    public int getAlphabetId() {
        return JNIEngine.nativeOf(engine).getListHeaderInt(
                engine.getHandle(), listIndex, 10);
    }

    @Override
    public String getHeaderString(int row, int column) {
        // Row and column are handed to the static helper in the order received.
        return JNIEngine.getListHeaderString(engine, listIndex, row, column);
    }

    @Override
    public int getLanguageId() {
        return JNIEngine.nativeOf(engine).getListHeaderInt(engine.getHandle(), listIndex, 11);
    }

    @Override
    public JNIEngine.eWordListType getListType() {
        return JNIEngine.eWordListType.fromInt(JNIEngine.nativeOf(engine)
                .getListHeaderInt(engine.getHandle(), listIndex, 12));
    }

    @Override
    public JNIEngine.ListSubtype getListSubtype() {
        return JNIEngine.ListSubtype.fromInt(JNIEngine.nativeOf(engine)
                .getListHeaderInt(engine.getHandle(), listIndex, 12));
    }

    @Override
    public JNIEngine.ListCategory getListCategory() {
        return JNIEngine.ListCategory.fromInt(JNIEngine.nativeOf(engine)
                .getListHeaderInt(engine.getHandle(), listIndex, 12));
    }
}
