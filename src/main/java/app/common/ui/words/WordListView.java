package app.common.ui.words;

import com.evrivo.core.WordItem;

/** A list of words that tells its listener which word was picked. */
public class WordListView {

    /** Told of the word picked. */
    public interface WordSelectListener {
        /**
         * Called with the word picked from the list.
         */
        void onWordSelected(WordItem word);
    }
}
