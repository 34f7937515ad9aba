/*
 * Receives the blocks an engine produces for one article and collects them in an ArticleView that
 * takes the engine's styles and dictionary. The engine reports position 0 to start over, then
 * delivers blocks one by one. getResultText renders what has been added and returns it as text.
 */
package app.dictionary.core;

import android.content.Context;

import app.engine.EngineCallback;
import app.tasks.ArticleView;
import app.tasks.blocks.Block;
import app.tasks.blocks.DefaultBlock;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Собирает текст перевода из блоков, приходящих от движка
 */
public class DictionaryPresenter implements EngineCallback {

	public final ArticleView searchEngine;
	/** The entries rendered, with how each is drawn. */
	public final List<WordItem> collector = new ArrayList<>();

	public DictionaryPresenter(Context context, Dictionary engine) {
		searchEngine = new ArticleView(context);

		searchEngine.setStyles(engine.getStyles());
		searchEngine.setDictionary(engine);
	}

	public String getResultText() {

		searchEngine.render();

		return searchEngine.getText();
	}

	public boolean autoAdd;

	@Override
	public void onPositionChanged(int pos) {
		// Position 0 starts a new article; with autoAdd set, a DefaultBlock is appended and the
		// earlier blocks are not cleared.
		if (pos == 0) {
			if (autoAdd) {
				searchEngine.addBlock(new DefaultBlock());
			} else {
				searchEngine.clear();
			}
		}
	}

	@Override
	public boolean onBlockReady(Block block) {
		searchEngine.addBlock(block);
		return true;
	}

}
