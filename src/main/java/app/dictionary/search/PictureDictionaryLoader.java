package app.dictionary.search;

import app.dictionary.handlers.DictionaryWordsFragment;
import android.content.Context;

import app.dictionary.core.list.WordListAdapter;

import com.evrivo.core.Dictionary;

/**
 * The plain list of the picture dictionary, before a search.
 */
public class PictureDictionaryLoader extends WordListAdapter {
    public final DictionaryWordsFragment fragment;

    /** The trailing flags are the ones the fragment passes; the rows do not depend on them. */
    public PictureDictionaryLoader(DictionaryWordsFragment fragment, Context context, Dictionary dictionary, int listIndex,
                                   int count, boolean flag1, boolean flag2) {
        // Always SIMPLE_DICT, whatever the list; the flags never reach the parent.
        super(context, dictionary, listIndex, count, Type.SIMPLE_DICT);
        this.fragment = fragment;
    }
}
