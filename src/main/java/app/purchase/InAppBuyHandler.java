/*
 * Runs an in-app purchase of one product through PurchaseActivity and turns the activity result
 * into a PurchaseResult paired with a payload. onBegin launches the purchase with request code
 * 666, and handleResult accepts only that same code, so the two must stay in step. The mapped
 * result and any purchase data from the returned intent go to deliverResult. deliverResult clears
 * the pending handler in PurchaseManager and then acts on the outcome.
 */
package app.purchase;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.vending.PurchaseActivity;

import app.dictionary.ui.AppSettings;
import app.billing.BillingModels;
import app.catalog.Product2;

import java.util.ArrayList;

public class InAppBuyHandler extends PurchaseManager.PurchaseHandler {

    public InAppBuyHandler(ActionBarActivity activity, Product2 product) {
        super(activity, product);
    }

    @Override
    public void discard() {
    }

    @Override
    public boolean handleResult(int activityCode, int resultCode, Intent data) {
        // Returning false leaves results with other request codes to other handlers.
        if (activityCode != 666) {
            return false;
        }

        // Stays null when the intent carries no purchase data; deliverResult then passes null on,
        // and notifyPurchased records nothing.
        BillingModels.InAppItem product = null;

        if (data != null
                && data.hasExtra("INAPP_PURCHASE_DATA")) {
            product = (BillingModels.InAppItem) data.getSerializableExtra(
                    "INAPP_PURCHASE_DATA");
        }

        Pair<PurchaseResult, Object> result = null;

        // RESULT_OK counts as success whatever billing response the intent holds, and its payload
        // is the configured purchase item name.
        if (resultCode == Activity.RESULT_OK) {
            result = new Pair<PurchaseResult, Object>(
                    PurchaseResult.SUCCESS, AppSettings.getInstance().getPurchaseItemName());
        } else if (data == null
                || !data.hasExtra("BILLING_RESULT")) {
            result = new Pair<PurchaseResult, Object>(
                    PurchaseResult.ERROR, activity.getString(R.string.in_app_buy_error));
        } else {
            BillingModels.BillingResponse response =
                    (BillingModels.BillingResponse) data.getSerializableExtra("BILLING_RESULT");

            // Only ordinals 0, 3 and 6 get their own outcome, and any other response falls to the
            // generic error message. Ordinal 6 is treated as success, with the already-owned
            // message as its payload.
            switch (response.ordinal()) {
                case 0:
                    result = new Pair<PurchaseResult, Object>(
                            PurchaseResult.CANCELED, PurchaseResult.CANCELED);
                    break;
                case 3:
                    result = new Pair<PurchaseResult, Object>(
                            PurchaseResult.ERROR, activity.getString(R.string.in_app_buy_item_unavailable));
                    break;
                case 6:
                    result = new Pair<PurchaseResult, Object>(
                            PurchaseResult.SUCCESS, activity.getString(R.string.in_app_buy_allready_owned));
                    break;
                default:
                    result = new Pair<PurchaseResult, Object>(
                            PurchaseResult.ERROR, activity.getString(R.string.in_app_buy_error));
                    break;
            }
        }

        this.deliverResult(result, product);

        return true;
    }

    @Override
    public void onBegin() {
        ArrayList<String> skuList = new ArrayList<String>(1);
        // The product id is sent as a one-element SKU list.
        skuList.add(item.id);

        Intent intent = new Intent(activity.getApplicationContext(), PurchaseActivity.class)
                .putStringArrayListExtra("PURCHASE_INFO", skuList)
                .putExtra("BILLING_ACTION", 666);

        activity.startActivityForResult(intent, 666);
    }

}
