/*
 * Background step of a restore limited to selected products. It queries the billing service for
 * the given product ids, then reports to the owning RestoreFlow either ERROR with the formatted
 * in-app error text or SUCCESS with a map whose "in_app" entry holds the response.
 */
package app.purchase;

import android.os.AsyncTask;
import android.util.Pair;

import com.oup.elt.collocations.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.billing.BillingModels;
import app.billing.SelectedRestoreCallback;
import app.catalog.ProductCatalog;

public class RestoreProductsTask extends AsyncTask<Void, Void, Object> {

    /**
     * Parent restore task.
     */
    public final RestoreFlow owner;

    /**
     * Products.
     */
    public final ArrayList<String> productIds;

    /**
     * Constructor.
     *
     * @param owner      Parent restore task.
     * @param productIds Products.
     */
    public RestoreProductsTask(RestoreFlow owner, ArrayList<String> productIds) {
        this.owner = owner;
        this.productIds = productIds;
    }

    @Override
    public Object doInBackground(Void... args) {
        BillingModels models = new BillingModels(owner.context);
        Pair pair = models.query(new SelectedRestoreCallback(models, productIds));
        // The pair holds the billing response and the returned product ids; a failure travels as
        // the response's error field, not as an exception.
        return new BillingModels.InAppResponse((BillingModels.BillingResponse) pair.first,
                (ArrayList) pair.second);
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Any other result, null included, returns here, and the owner receives no result.
        if (!(result instanceof BillingModels.InAppResponse)) {
            return;
        }
        BillingModels.InAppResponse response = (BillingModels.InAppResponse) result;
        if (response.error != null) {
            owner.onResult(new Pair<PurchaseResult, Object>(PurchaseResult.ERROR,
                    owner.context.getString(Language.Variant.current.getId(R.string.restore_purchasing_in_app_error, R.string.restore_purchasing_in_app_error_standalone),
                            ProductCatalog.getInstance().getAboutInfo())));
        } else {
            HashMap<String, Object> products = new HashMap<String, Object>();
            // Same "in_app" key that RestoreInAppTask uses in its result map.
            products.put("in_app", response);
            owner.onResult(new Pair<PurchaseResult, Object>(PurchaseResult.SUCCESS,
                    products));
        }
    }
}
