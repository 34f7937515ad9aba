/*
 * Abstract view of one word list's header: strings by two indexes, the alphabet and language ids,
 * and the list's type, subtype and category.
 */
package app.engine.wordlist;

import com.evrivo.wrappers.engine.JNIEngine;

/** Metadata for one word list. */
public abstract class WordListInfo {
    public abstract String getHeaderString(int columnIndex, int rowIndex);

    public abstract int getAlphabetId();

    public abstract int getLanguageId();

    public abstract JNIEngine.eWordListType getListType();

    public abstract JNIEngine.ListSubtype getListSubtype();

    public abstract JNIEngine.ListCategory getListCategory();
}
