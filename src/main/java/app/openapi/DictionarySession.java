/*
 * Wraps an ArticleView bound to one dictionary together with a TextBuilder, and takes engine
 * callbacks that feed each rendered block to both, so one lookup can be returned as HTML, plain
 * text, or both. A call to onPositionChanged with 0 resets both before new blocks arrive through
 * onBlockReady. runAndGetResult then renders the view to HTML, and getResultText finishes and
 * returns the text.
 */
package app.openapi;

import android.content.Context;

import app.dictionary.core.DictionaryManager;
import app.engine.EngineCallback;
import app.tasks.ArticleView;
import app.tasks.blocks.Block;
import app.dictionary.tasks.render.HtmlRenderer;
import app.dictionary.tasks.text.TextBuilder;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

public class DictionarySession implements EngineCallback {
	public boolean closed = false;
	public ArticleView engine;
    public TextBuilder textBuilder;
    
    // prepares a view and a text builder and stores them in the session
    public DictionarySession(Context context, Dictionary dic) {
        ArticleView articleView = new ArticleView(context);
        DictionaryManager dicManager = articleView.state.dictionaryManager;
        articleView.init(dic.getCurrentPair(), dicManager);
        articleView.setDictionary(dic);
        engine = articleView;
        
        textBuilder = new TextBuilder(dic);
    }
    public DictionarySession(Context context, Dictionary dic, DictionaryManager dicManager) {
        engine = new ArticleView(context);
        // A null manager falls back to the one held in the view's own state, the same one the
        // two-argument constructor uses.
        if (dicManager == null)
        	dicManager = engine.state.dictionaryManager;
        engine.init(dic.getCurrentPair(), dicManager);
        engine.setDictionary(dic);
        
        textBuilder = new TextBuilder(dic);
    }
    
    public String runAndGetResult() {
        // A fresh renderer is installed on every call, so repeated calls rebuild the HTML from the
        // blocks the view currently holds.
        engine.renderer = new HtmlRenderer(engine, engine.styles);
        engine.build();
        
        return engine.getHtml();
    }
    
    public void showWord(WordItem word) {
        engine.openWord(engine.pageIndex, word);
    }
    
    //EngineCallback
    @Override
    public void onPositionChanged(int i_e) {
        // Only position 0 clears the view and the text, so blocks from the previous article are
        // not carried into the next result.
        if (i_e == 0) {
        	engine.clear();
            textBuilder.reset();
        }
    }
    @Override
    public boolean onBlockReady(Block b) {
    	engine.addBlock(b);
        textBuilder.addBlock(b);
        
        return true;
    }
    
    public String getResultText() {
        textBuilder.finish();
        return textBuilder.getText().toString();
    }
}
