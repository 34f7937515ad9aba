package app.dictionary.tasks;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Items waiting to be shown one after another.
 */
public class ResultQueue<T> extends ConcurrentLinkedQueue<T> {
}
