/*
 * Receives the end of a purchase restore and runs the given callback only once, whether finish()
 * is reached from onRestored or from CompletionTimerTask. Before the callback runs, finish() calls
 * cancel() on the restorer and removes this handler from its listeners. onRestored first copies
 * any pending serial from app settings into SerialStore.Origin.pending.
 */
package app.purchase;

import android.util.Pair;

import com.torvibex.container.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import app.catalog.Product2;
import app.serial.SerialStore;
import app.dictionary.ui.AppSettings;

/**
 * Callback handler system restore task.
 */
public class RestoreCompletionHandler implements PurchaseRestorer.RestoreCallback {

    /**
     * The flag when the restoring has been completed.
     */
    public final AtomicBoolean done = new AtomicBoolean(false);

    /**
     * Callback handler.
     */
    public final Utils.Transformer callback;

    /**
     * Constructor.
     *
     * @param callback Callback handler.
     */
    public RestoreCompletionHandler(Utils.Transformer callback) {
        this.callback = callback;
    }

    /**
     * Carry out corresponding actions when the restoring has been completed.
     */
    public final void finish() {
        // The check and the set happen under this object's lock, so calls from the timer thread
        // and the restore path cannot both get through; the first caller wins and later calls do
        // nothing.
        synchronized (this) {
            if (!done.get()) {
                done.set(true);
                PurchaseRestorer.getInstance().cancel();
                PurchaseRestorer.getInstance().listeners.remove(this);
                // The callback receives null; only the fact that the restore has ended is passed
                // on.
                callback.convert(null);
            }
        }
    }

    @Override
    public void onRestored(HashSet<Product2> restoredProducts,
                           ArrayList<Product2> canceledProducts) {
        // The pending serial is applied before finish() so it is already in place when the
        // callback runs.
        applySerial();
        finish();
    }

    public final void applySerial() {
        Pair<SerialStore.Origin, String> pair
                = AppSettings.getInstance().getPendingSerial();
        if (pair != null) {
            SerialStore.Origin.pending = pair;
        }
    }
}
