/*
 * Clears the whole history store once run; the clear-all confirmation dialog passes it as the
 * action to run.
 */
package app.dictionary.ui;

import app.storage.HistoryStore;

public class ClearHistoryRunnable implements Runnable {
    public final HistoryStore presenter;

    public ClearHistoryRunnable(AppSettings state, HistoryStore presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.clearAll();
    }

}
