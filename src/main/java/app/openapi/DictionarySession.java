package app.openapi;

import android.content.Context;

import app.engine.EngineCallback;
import app.tasks.ArticleView;
import app.tasks.blocks.Block;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

/**
 * Collects the engine's blocks of one article into an article view, which gives the reply both
 * its HTML and its plain text.
 */
public class DictionarySession implements EngineCallback {
    public final ArticleView engine;

    public DictionarySession(Context context, Dictionary dic) {
        engine = new ArticleView(context);
        engine.setDictionary(dic);
    }

    public String runAndGetResult() {
        engine.render();
        return engine.getHtml();
    }

    /**
     * Has the engine send the article of word (an entry of a dictionary list) to this session.
     * False when the engine sent none.
     */
    public boolean showWord(WordItem word) {
        Dictionary dictionary = engine.getDictionary();
        engine.prepare(dictionary, word);
        dictionary.selectWordlist(word.getListIndex());
        dictionary.resetWordSelection();
        return dictionary.translateWord(word.getIndex()) >= 0;
    }

    //EngineCallback
    @Override
    public void onPositionChanged(int position) {
        // Position 0 starts a new article, so the blocks of the previous one are dropped.
        if (position == 0) {
            engine.clear();
        }
    }

    @Override
    public boolean onBlockReady(Block b) {
        engine.addBlock(b);

        // Returning true accepts every block.
        return true;
    }

    public String getResultText() {
        engine.render();
        return engine.getText();
    }
}
