/*
 * Waits until the purchase activity's billing service is ready, then starts a PurchaseQueryTask
 * for the given SKUs.
 */
package app.billing;

import android.os.AsyncTask;

import com.torvibex.vending.PurchaseActivity;

import java.util.ArrayList;

public class PurchaseStarter implements Runnable {

    public final PurchaseActivity activity;
    public final ArrayList skus;

    public PurchaseStarter(PurchaseActivity activity, ArrayList skus) {
        this.activity = activity;
        this.skus = skus;
    }

    @Override
    public void run() {
        try {
            // Blocks until the latch opens, so run must not execute on the main thread. An
            // interrupt is only printed, and the query still starts.
            PurchaseActivity.getServiceLatch(activity).await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AsyncTask queryTask = new PurchaseQueryTask(PurchaseActivity.getBillingService(activity), activity);
        // The list is wrapped in an array so it arrives as the task's single parameter.
        queryTask.execute(new ArrayList[]{skus});
    }
}
