/*
 * Runs searches one at a time on a single background thread and posts results through a Handler
 * bound to the thread that built the runner. At most one task is current and one pending:
 * enqueueing while a task runs cancels the current one and replaces the pending one, and the
 * completion step clears the current task and promotes the pending one. executeTask dispatches on
 * the task type against the shared Dictionary, returning the search call's result for plain
 * searches, and 0 or -1 for searches that switch lists.
 */
package app.dictionary.core;

import android.os.Handler;

import app.engine.wordlist.WordListInfo;
import app.tasks.callback.TaskCallback;

import com.evrivo.core.Dictionary;
import com.evrivo.wrappers.engine.JNIEngine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Schedules, cancels and starts searches.
 */
public class SearchTaskRunner implements Runnable {

	/**
	 * Cancels both tasks, then blocks the caller until the executor thread ends, polling in 50 ms
	 * steps; an interrupt ends the wait through the catch.
	 */
	public static void release(SearchTaskRunner runner) {
		if (runner.currentTask != null) {
			runner.currentTask.cancel();
		}
		if (runner.pendingTask != null) {
			runner.pendingTask.cancel();
		}
		
		if (runner.executor != null) {
			try {
				runner.executor.shutdown();
				while(!runner.executor.awaitTermination(50, TimeUnit.MILLISECONDS));
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void submitTask(SearchTaskRunner runner, SearchTask task) {
		runner.enqueueTask(task);
	}

	public SearchTaskRunner(Dictionary dictionary, SortableEntryComparator comparator) {
		this.dictionary = dictionary;
		// A no-argument Handler binds to the current thread's Looper, so the runner must be built
		// on a thread that has one.
		this.handler = new Handler();
		this.executor = Executors.newSingleThreadExecutor();
	}
	
	public static Handler getHandler(SearchTaskRunner runner) {
		return runner.handler;
	}

	public static SearchTask setCurrentTask(SearchTaskRunner runner, SearchTask task) {
		return runner.currentTask = task; 
	}

	public static SearchTask getCurrentTask(SearchTaskRunner runner) {
		return runner.currentTask;
	}

	/**
	 * Does nothing while a task is current; a cancelled pending task is dropped without running,
	 * and pending ends as null either way.
	 */
	public static void promotePendingTask(SearchTaskRunner runner) {
		if (runner.currentTask != null) return;
		if (runner.pendingTask == null) return;

		if (!runner.pendingTask.isCancelled()) {
			runner.currentTask = runner.pendingTask;
			runner.startTask();
		}

		runner.pendingTask = null;
	}

	public class TaskListener implements TaskCallback	{
		public final SearchTaskRunner outer = SearchTaskRunner.this;
		public final SearchTask task;

		public TaskListener(SearchTask task, SortableEntryComparator comparator) {
			this.task = task;
		}
	}
	
	public final ExecutorService executor;
	public final Handler handler;
	public final Dictionary dictionary;
	public SearchTask currentTask;
	public SearchTask pendingTask;

	public final void startTask()	{
		// The listener is attached before the shutdown check, so the task gets a callback even
		// when it will not run.
		this.currentTask.callback = new TaskListener(currentTask, null);
		if (executor.isShutdown())
			return;
		
		executor.execute(this);
	}

	/**
	 * Null or cancelled tasks are ignored. Example: with A running, enqueueing B cancels A and
	 * makes B pending; enqueueing C then replaces B, which is dropped without being cancelled, and
	 * C starts once A's completion step runs.
	 */
	public final void enqueueTask(SearchTask task) {
		if(task == null || task.isCancelled()) return;
		if (currentTask == null) {
			currentTask = task;
			pendingTask = null;
			startTask();
		} else {
			currentTask.cancel();
			pendingTask = task;
		}
	}

	public final int executeTask() {
		// Each search starts by clearing custom lists and selecting the task's own list.
		dictionary.clearCustomLists();
		dictionary.selectWordlist(currentTask.wordlistIndex);
		switch (currentTask.type) {
		case NORMAL:
			return dictionary.searchInList(currentTask.wordlistIndex, currentTask.text, 0xC8, true);
		case CONTAINS:
			return dictionary.searchContaining(currentTask.text, 0xC8, 0x03);
		case ANAGRAM:
			return dictionary.doAnagramSearch(currentTask.text);
		case NUMBER:
		case NUMBER_WHITESPACE:
		case PICTURE_DICTIONARY_FROM:
			// List-switching searches hold the engine's lock, so their select-search-select steps
			// do not interleave with other code locking on that engine.
			synchronized (dictionary.engine) {
				JNIEngine.eWordListType listType;
				WordListInfo info = dictionary.getCurrentWordlist();
				listType = info.getListType();
				if (listType != JNIEngine.eWordListType.DICTIONARY && listType != JNIEngine.eWordListType.CATALOG) {
					return -1;
				}
				boolean success = false;
				int currentList = info.getAlphabetId();
				int native_ = SearchPrefs.localizationCode;
				int count = dictionary.getWordlistCount();
				int wordlistIndex = 0;
				// Finds the first auxiliary-search list whose language id equals the localization
				// code; without one the search fails with -1.
				while (wordlistIndex < count) {
					WordListInfo catalog = dictionary.getWordListInfo(wordlistIndex);
					if (catalog.getListType() == JNIEngine.eWordListType.AUXILIARY_SEARCH && catalog.getLanguageId() == native_) {
						break;
					}
					wordlistIndex++;
				}
				if (wordlistIndex >= count) {
					return -1;
				}
				int prevIndex = dictionary.getCurrentWordlistIndex();
				dictionary.selectWordlist(wordlistIndex);
				
				// PICTURE_DICTIONARY_FROM passes the current list's alphabet id as the first code;
				// the two number types pass the localization code.
				int authorsCode = (currentTask.type == SearchTask.Type.PICTURE_DICTIONARY_FROM) ? currentList : native_;
				int resultIndex = dictionary.searchPictureDictionary(currentTask.text, authorsCode, currentList);
				// A result outside 0 to wordlist count minus 1 is a failure and reselects the
				// previous list; on success the result list stays selected.
				if(resultIndex < 0 || resultIndex >= dictionary.getWordlistCount()) {
					success = false;
				} else {
					success = true;
				}
				
				dictionary.selectWordlist(!success ? prevIndex : resultIndex);
				
				return !success ? -1 : 0;
			}
		case HEADWORD_MATCHING:
			synchronized (dictionary.engine)	{
				int prevIndex = dictionary.getCurrentWordlistIndex();
				Integer listType = dictionary.matchHeadword(currentTask.text);
				// Only results 0, 1 or 2 count as success; on failure the list selected before
				// matching is restored.
				boolean success = listType >= 0 && listType <= 2;
				if(!success) {
					dictionary.selectWordlist(prevIndex);
				}
				return !success ? -1 : 0;
			}
		case ADVANCED_HEADWORD_SEARCH:
			synchronized (dictionary.engine) {
				JNIEngine.eWordListType listType;

				WordListInfo info = dictionary.getCurrentWordlist();
				listType = info.getListType();
				if (listType != JNIEngine.eWordListType.DICTIONARY && listType != JNIEngine.eWordListType.CATALOG) {
					return -1;
				}
				int alphabetId = info.getAlphabetId();
				int resultIndex = dictionary.advancedHeadwordSearch(currentTask.text, alphabetId);
				if (resultIndex < 0 || resultIndex >= dictionary.getWordlistCount()) {
					return -1;
				}
				dictionary.selectWordlist(resultIndex);
				return 0;
			}
		case PICTURE_DICTIONARY_TO:
			synchronized (dictionary.engine)	{
				int	nativeId = dictionary.getCurrentListRealIndex();
				int resultIndex = dictionary.searchInLanguage(currentTask.text, nativeId);
				if (resultIndex < 0 || resultIndex >= dictionary.getWordlistCount()) {
					return -1;
				}
				dictionary.selectWordlist(resultIndex);
				return 0;
			}
		default:
			// Any type without a case here throws IllegalArgumentException on the worker thread.
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void run() {

		// Re-checks on the worker thread, because a task can be cancelled between enqueueing and
		// running.
		if (currentTask == null || currentTask.isCancelled()) {
			return;
		}

		try {
			// The engine listener carries this task's callback only while the search runs; the
			// finally block detaches it even when the search throws.
			dictionary.engine.listener.callback = currentTask.callback;
			// Kept so silent is read from the task that actually ran.
			final SearchTask task = currentTask;	
			final int code = executeTask();
			// Silent tasks post nothing, so no result step runs for them from here.
			if (!task.silent) {
				handler.post(new ResultRunnable(this, code));
			}
		}
		finally {
			dictionary.engine.listener.callback = null;
		}
	}

}
