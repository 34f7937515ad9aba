/*
 * Checks in the background whether one in-app SKU is owned, paging through the billing service's
 * purchase list. The answer goes back to the calling activity as its result, and the activity is
 * then finished. doInBackground yields true on a match, false when no page contains the SKU, and
 * null on a billing error. onPostExecute turns these into RESULT_OK with BILLING_RESULT set to 1
 * or 0, or into RESULT_CANCELED.
 */
package app.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import app.vending.billing.BillingService;

import java.util.ArrayList;

/**
 * This task checks whether an item is owned
 */
public class OwnedItemTask extends AsyncTask<ArrayList<String>, Void, Boolean> {
    public BillingService billingService = null;
    public Activity activity = null;

    public OwnedItemTask(BillingService billingService, Activity activity) {
        this.activity = activity;
        this.billingService = billingService;
    }

    @Override
    public Boolean doInBackground(ArrayList<String>... params) {
        // stays false when every page was read without finding the item
        Boolean result = false;

        // Only the first SKU of the first list is checked; an empty list throws before any billing
        // call.
        String sku = params[0].get(0);
        /**
         * Get purchases details for the previously owned items
         */
        String continueToken = null;

        do {
            try {
                // Requests billing API version 3 with a null token on the first call, then passes
                // the token from the previous page. The cast requires billingService to be the
                // Stub.Proxy implementation.
                Bundle ownedItems  = ((BillingService.Stub.Proxy) billingService).getPurchases(3,
                                activity.getPackageName(), "inapp", continueToken);
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList(
                                    "INAPP_PURCHASE_ITEM_LIST");
                    for (String owned : ownedSkus) {
                        if (owned.equals(sku)) {
                            result = true;
                            // Returns at the first match without reading any later pages.
                            return result;
                        }
                    }

                    // A null token means the last page was read, which ends the loop.
                    continueToken =
                            ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                } else {
                    // Any non-zero response code aborts the scan with null, even after earlier
                    // pages were read.
                    result = null;
                    break;
                }
            } catch (RemoteException e) {
                // A failed remote call is reported the same way as a bad response code.
                result = null;
                break;
            }
        } while (continueToken != null);
        return result;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // Runs on the main thread after doInBackground. Every outcome finishes the activity, so
        // the caller always gets a result.
        if (result == null) {
            activity.setResult(Activity.RESULT_CANCELED);
        } else {
            Intent val = new Intent()
                    .putExtra("BILLING_RESULT", result ? 1 : 0);
            activity.setResult(Activity.RESULT_OK, val);
        }
        activity.finish();
    }
}
