package app.dictionary.core;

import java.util.concurrent.ExecutorService;

/**
 * The controller's article executor, and the view the task it runs now is for.
 */
public class TaskExecutor {
    /**
     * Runs the article tasks; ResultTask sets currentTask around each of them.
     */
    public final ExecutorService service;
    /** The ResultView of the running ResultTask; null between tasks. */
    public volatile Object currentTask;

    public TaskExecutor(ExecutorService service) {
        this.service = service;
    }
}
