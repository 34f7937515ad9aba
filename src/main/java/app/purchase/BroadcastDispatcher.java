package app.purchase;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the storage broadcasts (a card mounted, removed, ...) that ActionReceiver gets on to the
 * parts of the app that keep base files: the stored bases are looked for again.
 */
public class BroadcastDispatcher {
    public static final BroadcastDispatcher instance = new BroadcastDispatcher();

    /**
     * Copy-on-write, so the list can be walked while a listener is added without a
     * ConcurrentModificationException.
     */
    public final List<ActionListener> listeners = new CopyOnWriteArrayList<>();

    public interface ActionListener {
        void onAction(String action);
    }

    /** Starts listening to the storage broadcasts; the purchase flow hears them. */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry the volume as a file: URI, and a filter with no data scheme would
        // match none of them.
        filter.addDataScheme("file");
        context.registerReceiver(new ActionReceiver(this), filter);
        // Each call registers another receiver and adds the flow again, so this runs once.
        listeners.add(PurchaseFlow.getInstance());
    }
}
