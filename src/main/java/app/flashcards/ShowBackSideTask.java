/*
 * Runs on the loader's Handler thread: stores the rendered HTML on the card, moves it to
 * LOADING_BACK_SIDE_HTML, and hands it to a waiting renderer.
 */
package app.flashcards;

import app.flashcards.card.CardItem;

public class ShowBackSideTask implements Runnable {

	public final CardItem card;
	public final String html;


	public ShowBackSideTask(FlashcardLoaderThread loaderThread, CardItem card, String html) {

		this.card = card;
		this.html = html;
	}

	@Override
	public void run() {

		card.html = html;
		card.state = CardItem.State.LOADING_BACK_SIDE_HTML;

		if (card.renderer != null) {
			card.renderer.render(card.html, CardItem.Side.FRONT, card, false);
			// Cleared so the renderer is used only once.
			card.renderer = null;
		}
	}
}
