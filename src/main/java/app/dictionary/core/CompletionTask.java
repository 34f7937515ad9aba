/*
 * Applies a finished search's result on the words fragment, then hands the runner over to the
 * pending search. A cancelled search skips the display part but still clears the runner's current
 * task and promotes whatever is pending, so the queue keeps moving.
 */
package app.dictionary.core;

import app.dictionary.handlers.DictionaryWordsFragment;
import app.dictionary.handlers.ResultTask;

/**
 * Shows the result of a finished search unless it was cancelled, then starts the pending search.
 */
public class CompletionTask implements Runnable {
	public final SearchTaskRunner.TaskListener callback;

	public CompletionTask(SearchTaskRunner.TaskListener callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (!callback.task.isCancelled()) {
			// The cast holds only for tasks that are ResultTask instances; any other SearchTask
			// reaching here throws ClassCastException.
			ResultTask entry = (ResultTask) callback.task;
			DictionaryWordsFragment.setPendingListTask(entry.pending.fragment, null);
			
			if(entry.dictionary.getWordCount() > 0){
				entry.pending.fragment.showWordListFor(entry.searchMode, entry.dictionary);
				entry.pending.fragment.showWordList();
				entry.pending.fragment.showFirstWordList(entry.pending.autoCancel);
			} else	{
				// With no words found, a finished callback on the pending search takes over;
				// without one, the custom lists are cleared and the first list is shown.
				if (DictionaryWordsFragment.PendingSearch.getFinishedCallback(entry.pending) != null) {
					DictionaryWordsFragment.PendingSearch.getFinishedCallback(entry.pending).run();
				}
				else {
					entry.dictionary.clearCustomLists();
					entry.pending.fragment.showFirstWordList(entry.showFirst);					
				}
			}
		}

		// The current task must be cleared first, because promotePendingTask returns early while a
		// current task is set.
		SearchTaskRunner.setCurrentTask(callback.outer, null);
		SearchTaskRunner.promotePendingTask(callback.outer);
	}
}
