/*
 * Renders flashcard sides off the main thread. run walks the card list and decides from each
 * card's state which sides to build. It renders them with renderCards or the app settings' article
 * HTML, then posts ShowBackSideTask and ShowFrontSideTask to the loader's Handler, so card fields
 * change on that Handler's thread. The loader's cancelled flag is checked around each render, so a
 * reset takes effect at the next check, not mid-render.
 */
package app.flashcards;

import app.dictionary.core.DictionaryPresenter;
import app.dictionary.core.SearchPrefs;

import app.dictionary.ui.AppSettings;

import app.flashcards.card.CardItem;
import app.flashcards.model.ArticleInfo;
import app.flashcards.model.CardData;
import app.flashcards.model.CardEntry;

import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.WordItem;

import java.util.ArrayList;
import java.util.List;

public class FlashcardLoaderThread implements Runnable {

	public final FlashcardLoader loader;
	public final ArrayList cards;
	public final FlashcardLoader.LoadMode mode;
	public final int displayFlags;
	public final boolean highlight;


	public FlashcardLoaderThread(FlashcardLoader loader, ArrayList cards, FlashcardLoader.LoadMode mode, int displayFlags, boolean highlight){

		this.loader = loader;
		this.cards = cards;
		this.mode = mode;
		this.displayFlags = displayFlags;
		this.highlight = highlight;
	}

	/**
	 * Selects and translates each non-blank entry with the engine listener pointed at one shared
	 * presenter, so all the entries end up in a single result text.
	 */
	public final String renderCards(CardEntry... entries) {

		List<CardEntry> toSearch = new ArrayList<>();

		for (CardEntry entry : entries)
			if (!CardEntry.isBlank(entry))
				toSearch.add(entry);

		int origFontSize = SearchPrefs.fontSize;

		// The font size is global, so it is swapped for this load's size during rendering and
		// restored only after the result text is read.
		SearchPrefs.fontSize = displayFlags;

		DictionaryPresenter presenter = new DictionaryPresenter(LaunchApplication.instance, loader.dictionary);

		try {

			for (int i = 0; i < toSearch.size(); ++i) {

				CardEntry entry = toSearch.get(i);

				loader.dictionary.selectWordlist(entry.wordlistIndex);
				loader.dictionary.resetWordSelection();
				WordItem wordItem = loader.dictionary.getItemByGlobalIndex(entry.wordlistIndex, entry.itemIndex, true);

				wordItem.setForFlashcard(true);
				wordItem.setInteractive(false);
				wordItem.setFullContent(true);
				wordItem.setShowHeader(false);
				wordItem.setHighlighted(highlight);
				wordItem.setShowLinks(false);
				wordItem.setShowPictures(false);
				wordItem.getStyle().inherited = false;
				wordItem.renderOnly = true;

				presenter.collector.add(wordItem);
				// the headwords' styles are read from the item rendered (HtmlSpan)
				presenter.searchEngine.currentItem = wordItem;

				// Only the first entry has autoAdd false.
				presenter.autoAdd = i > 0;

				loader.dictionary.getEngine().listener.presenter = presenter;

				loader.dictionary.goToGlobalIndex(entry.wordlistIndex, entry.itemIndex);

				loader.dictionary.translateWord(wordItem.getIndex());
				loader.dictionary.getEngine().listener.presenter = null;
			}

		} catch (Exception e) {
			// Any exception discards the whole render, including entries already done.
			return "";
		}

		String addPart = presenter.getResultText();

		SearchPrefs.fontSize = origFontSize;
		return addPart;
	}

	@Override
	public void run() {

		CardItem item;
		CardItem.State state;
		CardData data;
		ArticleInfo.Kind articleKind;

		for (Object card : cards) {

			if (loader.cancelled)
				break;

			item = (CardItem) card;
			articleKind = item.article.kind;
			state = item.state;
			data = item.data;

			if (loader.cancelled)
				break;

			// Branches on the declaration position of CardItem.State, so reordering its constants
			// changes which branch runs.
			switch (state.ordinal()) {

				case 0:
				case 1: {

					if (mode == FlashcardLoader.LoadMode.SKIP_FRONT_SIDE) {
						// Leaves the switch, not the loop, so the card still gets its front side
						// below.
						break;
					}

					String backSide;

					if (articleKind == ArticleInfo.Kind.MANY_CARDS_FOR_ARTICLE) {

						// Here this side is data.front alone, while the front side below renders
						// front and back together; other kinds use the whole card article.
						backSide = renderCards(data.front);
					} else {

						backSide = AppSettings.getInstance().toArticleHtml(AppSettings.getInstance().getCardArticle(item, loader.dictionary));
					}

					FlashcardLoader.getHandler(loader).post(new ShowBackSideTask(this, item, backSide));

					break;
				}
				case 2: {
					break;
				}
				default: {
					// nothing left to load for this card
					continue;
				}
			}

			// Rechecked after the back-side render, which can be slow, so a cancel skips the front
			// render.
			if (loader.cancelled)
				break;

			String frontSide;

			if (articleKind == ArticleInfo.Kind.MANY_CARDS_FOR_ARTICLE) {

				frontSide = renderCards(data.front, data.back);
			} else {

				frontSide = renderCards(data.back);
			}

			FlashcardLoader.getHandler(loader).post(new ShowFrontSideTask(this, item, frontSide));
		}
	}
}
