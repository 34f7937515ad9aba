/*
 * Loads flashcard HTML in the background. startLoading keeps only cards whose state isn't COMPLETE
 * and hands them to one FlashcardLoaderThread, which posts each rendered side back through this
 * object's Handler. The shared instance is replaced by resetInstance, which first cancels and
 * joins any running load. loadAll renders at fullSize. loadPartial renders at partialSize, turns
 * highlighting on and skips the back-side step.
 */
package app.flashcards;

import android.os.Handler;

import app.dictionary.core.SearchPrefs;

import app.flashcards.card.CardItem;

import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;

import java.util.ArrayList;
import java.util.List;

public class FlashcardLoader {

	public final Handler handler;
	public static FlashcardLoader instance;
	public Thread loaderThread;
	/**
	 * startLoading clears it and resetInstance sets it; the thread polls it between cards and
	 * renders.
	 */
	public boolean cancelled;
	public Dictionary dictionary;

	public final int partialSize, fullSize;

	public enum LoadMode {NO_SKIP, SKIP_FRONT_SIDE}

	public FlashcardLoader() {

		fullSize= SearchPrefs.fontSize;
		// Three quarters of the font size at construction, truncated: 20 gives 15, and 18 gives
		// 13.
		partialSize = (int) (fullSize * 0.75F);
		// Bound to the constructing thread's Looper, so the posted side tasks run on that thread.
		handler = new Handler();
	}


	/**
	 * Reset, creates a new instance
	 *
	 * @return new instance, will come as FlashcardLoader.instance
	 */
	public static FlashcardLoader resetInstance() {

		// A running thread is flagged and interrupted, and ends its card before the new instance
		// is made, so two loads never share the dictionary and the font size.
		if (instance != null && instance.loaderThread != null && instance.loaderThread.isAlive()) {
			instance.cancelled = true;
			instance.loaderThread.interrupt();
			try {
				instance.loaderThread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the new instance is made next even though the old
				// thread may still be running.
				Thread.currentThread().interrupt();
			}
		}

		instance = new FlashcardLoader();
		return instance;
	}

	public boolean loadAll(List<CardItem> list) {

		return startLoading(list, LoadMode.NO_SKIP, fullSize, false);
	}

	public boolean loadPartial(List<CardItem> list) {

		return startLoading(list, LoadMode.SKIP_FRONT_SIDE, partialSize, true);
	}

	/**
	 * displayFlags is the font size the thread applies while rendering. The method returns false
	 * without starting anything when a load is already running or no dictionary is available.
	 */
	public final boolean startLoading(List<CardItem> list, LoadMode mode, int displayFlags, boolean highlight) {

		if (loaderThread != null && loaderThread.isAlive())
			return false;

		dictionary = LaunchApplication.getFlashcardData().dictionary;

		if(dictionary == null) return false;

		cancelled = false;
		ArrayList renewList = new ArrayList();

		for (CardItem card : list){

			if (CardItem.State.COMPLETE != card.state){

				renewList.add(card);
			} else {

				String logStr = (this.hashCode() + "|\t" + "FlashCardLoader.loadContentForQuizAsync: LOAD NOT NEED : " + card.data );
			}
		}

		loaderThread = new Thread(new FlashcardLoaderThread(this, renewList, mode, displayFlags, highlight));
		loaderThread.setPriority(Thread.MIN_PRIORITY);
		loaderThread.start();

		return true;
	}

	public static Handler getHandler(FlashcardLoader loader) {
		return loader.handler;
	}
}
