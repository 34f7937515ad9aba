/*
 * On every broadcast it first clears FileChecks.cachedState and calls PurchaseFlow.invalidate(),
 * then passes the intent's action string to each listener in the dispatcher's listener collection.
 */
package app.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver.
 */
public class ActionReceiver
        extends BroadcastReceiver {

    /**
     * Broadcast dispatcher.
     */
    public final BroadcastDispatcher dispatcher;

    /**
     * Constructor.
     *
     * @param dispatcher Broadcast dispatcher
     */
    public ActionReceiver(BroadcastDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FileChecks.cachedState = null;
        PurchaseFlow.invalidate();
        String action = intent.getAction();
        // Invalidation happens before this loop, so any listener that reads that state sees it
        // already reset; the action may be null when the intent carries none.
        for (BroadcastDispatcher.ActionListener listener : dispatcher.listeners) {
            listener.onAction(action);
        }
    }
}
