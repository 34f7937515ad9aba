package app.flashcards;

import app.flashcards.card.CardItem;

/**
 * Runs on the loader's handler after ShowBackSideTask: stores the answer's HTML as the card's back
 * side, which completes the card, and passes it to a renderer that waits for it.
 */
public class ShowFrontSideTask implements Runnable {

	/**
	 * The card the back side's HTML is stored on.
	 */
	public final CardItem card;
	public final String html;

	public ShowFrontSideTask(FlashcardLoaderThread loaderThread, CardItem card, String html) {

		this.card = card;
		this.html = html;
	}

	@Override
	public void run() {

		card.backHtml = html;
		card.state = CardItem.State.COMPLETE;

		// Null when no screen waits for this side; the HTML is then only stored.
		if (card.renderer != null) {
			card.renderer.render(card.backHtml, CardItem.Side.BACK, card, false);
			// Cleared after one call, so this renderer is never told again by this task.
			card.renderer = null;
		}
	}
}
