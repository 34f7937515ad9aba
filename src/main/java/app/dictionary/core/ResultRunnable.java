package app.dictionary.core;

/**
 * Posted to the main thread when a search has run: a result (code 0 or more) is shown by
 * CompletionTask; no result runs the task's fallback. Either way the pending search starts next.
 */
public class ResultRunnable implements Runnable {
    public final SearchTaskRunner runner;
    public final int code;

    public ResultRunnable(SearchTaskRunner runner, int code) {
        this.runner = runner;
        this.code = code;
    }

    @Override
    public void run() {
        SearchTask task = SearchTaskRunner.getCurrentTask(runner);
        // With no current task the result is dropped.
        if (task == null) {
            return;
        }
        if (code >= 0) {
            new CompletionTask(task.callback).run();
        } else {
            // The current task is cleared before the pending one is promoted, so the pending task
            // can take its place.
            new FallbackTask(task.callback).run();
            SearchTaskRunner.setCurrentTask(runner, null);
            SearchTaskRunner.promotePendingTask(runner);
        }
    }
}
