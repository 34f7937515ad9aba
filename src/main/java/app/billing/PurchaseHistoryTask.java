/*
 * Collects, in the background, the purchase data strings for all in-app items from the billing
 * service, following continuation tokens from page to page, and hands them to the calling
 * activity. A non-zero response or a RemoteException discards the pages already read and yields
 * null. onPostExecute maps null to RESULT_CANCELED, and a list to RESULT_OK with the list under
 * BILLING_RESULT, then finishes the activity.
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
 * This task queries purchases list
 */
public class PurchaseHistoryTask extends AsyncTask<ArrayList<String>, Void, ArrayList<String>> {
    public BillingService billingService = null;
    public Activity activity = null;

    public PurchaseHistoryTask(BillingService billingService, Activity activity) {
        this.activity = activity;
        this.billingService = billingService;
    }

    @Override
    public ArrayList<String> doInBackground(ArrayList<String>... params) {
        /**
         * Get purchases details for the previously owned items
         */
        ArrayList<String> purchaseHistory = new ArrayList<String>();
        String continueToken = null;
        /*
         *  call with a null continueToken to get
         *  the first page of purchases
         */
        do {
            try {
                // Requests billing API version 3 for in-app items. The cast requires
                // billingService to be the Stub.Proxy implementation.
                Bundle ownedItems = ((BillingService.Stub.Proxy) billingService).getPurchases(3,
                        activity.getPackageName(), "inapp", continueToken);
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    // Each page's entries are appended after those of earlier pages, keeping page
                    // order.
                    purchaseHistory.addAll(ownedItems.getStringArrayList(
                            "INAPP_PURCHASE_DATA_LIST"));
                    // A null token means no further page, which ends the loop after this one.
                    continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                } else {
                    // A failure on any page drops everything gathered so far, so the caller gets
                    // either the full list or nothing.
                    purchaseHistory = null;
                    break;
                }
            } catch (RemoteException e) {
                purchaseHistory = null;
                break;
            }
        } while (continueToken != null);
        return purchaseHistory;
    }

    @Override
    public void onPostExecute(ArrayList<String> result) {
        // An empty list is still a success and returns RESULT_OK with no entries.
        if (result == null) {
            activity.setResult(Activity.RESULT_CANCELED);
        } else {
            Intent val = new Intent()
                    .putStringArrayListExtra("BILLING_RESULT", result);
            activity.setResult(Activity.RESULT_OK, val);
        }
        activity.finish();
    }
}
