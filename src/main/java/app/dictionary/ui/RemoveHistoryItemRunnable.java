/*
 * Looks the history row up by its stored position only when run, so the confirmation acts on the
 * list as it is then, and hands its word to the listener's presenter to remove.
 */
package app.dictionary.ui;

import com.evrivo.core.WordItem;

import app.dictionary.core.list.ListView2;

/**
 * Confirmation callback that takes the long-pressed row's entry out of the history.
 */
public class RemoveHistoryItemRunnable implements Runnable {
    public final HistoryClearListener listener;
    public final ListView2 list;
    public final int position;

    public RemoveHistoryItemRunnable(HistoryClearListener listener, ListView2 list, int position) {
        this.listener = listener;
        this.list = list;
        this.position = position;
    }

    @Override
    public void run() {
        WordItem item = (WordItem) list.getAdapter().getItem(position);
        // A position with no item removes nothing.
        if (item != null) {
            listener.presenter.removeItem(item);
        }
    }
}
