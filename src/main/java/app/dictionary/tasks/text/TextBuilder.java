package app.dictionary.tasks.text;

import app.tasks.ArticleView;
import app.tasks.blocks.Block;

import com.evrivo.core.Dictionary;
import com.torvibex.dictionary.LaunchApplication;

/**
 * The plain text of the blocks of an article of a dictionary.
 */
public class TextBuilder {
    /**
     * One view is kept for the builder's lifetime and reused across articles; reset clears its
     * blocks between them.
     */
    public final ArticleView view = new ArticleView(LaunchApplication.instance);

    public TextBuilder(Dictionary dictionary) {
        view.setDictionary(dictionary);
        // The dictionary's own styles, fixed at construction.
        view.setStyles(dictionary.getStyles());
    }

    /** Drops the blocks of the article before. */
    public void reset() {
        view.clear();
    }

    public void addBlock(Block block) {
        view.addBlock(block);
    }

    /** Makes the text of the blocks added since the last reset. */
    public void finish() {
        view.render();
    }

    public CharSequence getText() {
        return view.getText();
    }
}
