package app.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Pair;

import app.vending.billing.BillingService;

import java.util.ArrayList;

/**
 * The purchase of one SKU (BILLING_ACTION 666): asks billing whether the user now owns it. Owned
 * answers RESULT_OK with the purchase data; otherwise the screen answers cancelled with billing's
 * response, so nothing is recorded that billing did not report.
 */
public class PurchaseQueryTask extends AsyncTask<ArrayList<String>, Void, Pair<BillingModels.BillingResponse, ArrayList<BillingModels.InAppItem>>> {
    public final BillingService billingService;
    public final Activity activity;

    public PurchaseQueryTask(BillingService billingService, Activity activity) {
        this.billingService = billingService;
        this.activity = activity;
    }

    /**
     * Runs on AsyncTask's background thread; onPostExecute receives the result on the main thread.
     */
    @Override
    @SafeVarargs
    public final Pair<BillingModels.BillingResponse, ArrayList<BillingModels.InAppItem>> doInBackground(ArrayList<String>... params) {
        // Only the first argument is used: the list of SKUs to look for.
        final ArrayList<String> skus = params[0];
        return new BillingModels(activity, billingService).query(new BillingModels.QueryCallback() {
            @Override
            public boolean accept(BillingModels.InAppItem item) {
                // Keeps only purchases whose SKU was asked for.
                return skus.contains(item.sku);
            }
        });
    }

    @Override
    public void onPostExecute(Pair<BillingModels.BillingResponse, ArrayList<BillingModels.InAppItem>> result) {
        // Only the first matching purchase is returned, even when several of the SKUs are owned.
        if (result.first == BillingModels.BillingResponse.OK && !result.second.isEmpty()) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", result.second.get(0)));
        } else {
            // An OK answer with no matching purchase is reported as BILLING_UNAVAILABLE, so a
            // cancelled result never carries OK.
            BillingModels.BillingResponse response = result.first == BillingModels.BillingResponse.OK
                    ? BillingModels.BillingResponse.BILLING_UNAVAILABLE : result.first;
            activity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("BILLING_RESULT", response));
        }
        // The screen finishes in either case, returning its result to the caller.
        activity.finish();
    }
}
