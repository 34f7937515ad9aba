/*
 * Runs only the first task queued in the controller's pendingTasks and discards the rest.
 */
package app.dictionary.core;

public class QueueDrainTask implements Runnable {
    public final WordSearchController controller;

    public QueueDrainTask(WordSearchController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        Runnable runnablePoll;
        synchronized (this.controller.pendingTasks) {
            runnablePoll = this.controller.pendingTasks.pollFirst();
            // Cleared under the same lock, so the later tasks are dropped; the kept task runs
            // after the lock is released.
            this.controller.pendingTasks.clear();
        }
        if (runnablePoll != null) {
            runnablePoll.run();
        }
    }
}
