/*
 * Handed by SerialManager to the expired-serial dialog; when run it records the listed serials as
 * notified, which makes later checks skip them, and then runs the notifier's callback when there
 * is one.
 */
package app.purchase;

import java.util.List;

public class ExpiredSerialNotifyRunnable implements Runnable {

    /**
     * Notifier object.
     */
    public final SerialManager.ExpiredSerialNotifier notifier;

    /**
     * Expired serials.
     */
    public final List expiredProducts;

    /**
     * Constructor.
     *
     * @param notifier        Notifier object.
     * @param expiredProducts Expired serials.
     */
    public ExpiredSerialNotifyRunnable(SerialManager.ExpiredSerialNotifier notifier, List expiredProducts) {
        this.notifier = notifier;
        this.expiredProducts = expiredProducts;
    }

    @Override
    public void run() {
        notifier.markNotified(expiredProducts);
        Runnable callback = notifier.callback;
        if (callback != null) {
            callback.run();
        }
    }
}
