/*
 * Clears every entry of the history store it was given when run; the settings argument is not
 * kept.
 */
package app.dictionary.ui;

import app.storage.HistoryStore;

public class CallbackRunnable implements Runnable {
    public final HistoryStore callback;

    public CallbackRunnable(PonsSettings settings, HistoryStore callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.clearAll();
    }
}
