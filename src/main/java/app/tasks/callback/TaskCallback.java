package app.tasks.callback;

/**
 * Marks the listener a running engine task reports to.
 */
public interface TaskCallback {
}
