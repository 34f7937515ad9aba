package app.dictionary.search;

import app.dictionary.handlers.DictionaryWordsFragment;
import android.content.Context;

import com.evrivo.core.Dictionary;

/**
 * The cells of the ordered picture grid.
 */
public class ReorderPresenter extends PictureDictionaryPresenter {

    /** The trailing flag is the one the fragment passes; the rows do not depend on it. */
    public ReorderPresenter(DictionaryWordsFragment fragment, Context context, Dictionary dictionary, int listIndex, int count, boolean flag) {
        // Passes every argument on unchanged, so its cells load pictures as the parent's do.
        super(fragment, context, dictionary, listIndex, count, flag);
    }
}
