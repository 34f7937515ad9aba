/*
 * Runnable that asks the controller's content manager to refresh when it is scheduled.
 */
package app.dictionary.core;

public class MaintenanceTask implements Runnable {
    public final WordSearchController engine;

    public MaintenanceTask(WordSearchController engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        this.engine.contentManager.refresh();
    }
}
