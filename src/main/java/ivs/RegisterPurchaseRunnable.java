package ivs;

import android.app.Application;

import lib.ivs.api.client.model.PurchaseRegistration;

/**
 * Sends a queued purchase registration.
 */
public class RegisterPurchaseRunnable implements Runnable {
    public final Application app;
    public final PurchaseRegistration purchase;

    public RegisterPurchaseRunnable(Application app, PurchaseRegistration purchase) {
        this.app = app;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        IvsActivation.sendPendingPurchase(app, purchase);
    }
}
