package app.dictionary.core;

/**
 * Runs a lookup for a view on the controller's executor, telling the executor which view the
 * running task is for, so that the article it renders goes to that view.
 */
public class ResultTask implements Runnable {
    public final TaskExecutor executor;
    public final Object view;
    public final Runnable task;

    public ResultTask(TaskExecutor executor, Object view, Runnable task) {
        this.executor = executor;
        this.view = view;
        this.task = task;
    }

    @Override
    public void run() {
        // Set before the task runs, so code inside it finds its view through the executor.
        executor.currentTask = view;
        try {
            task.run();
        } finally {
            // Cleared in finally, so a task that throws leaves no view behind for the next one.
            executor.currentTask = null;
        }
    }
}
