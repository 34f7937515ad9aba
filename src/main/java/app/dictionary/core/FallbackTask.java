package app.dictionary.core;

/**
 * Runs the fallback step of the task unless the task was cancelled.
 */
public class FallbackTask implements Runnable {
	public final SearchTaskRunner.TaskListener callback;

	public FallbackTask(SearchTaskRunner.TaskListener callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		// Checked on the thread that runs this, so a cancel after this check does not stop the
		// fallback.
		if (!callback.task.isCancelled()) {
			callback.task.runFallback();
		}
	}
}
