/*
 * Background step of the full restore. It queries the billing service for owned in-app products,
 * maps the serials stored on each given account to catalog products and, when activation is
 * needed, collects the account's activated serials, returning them in one map under "in_app",
 * "migration" and "ivs-serial". On the main thread it reports ERROR to the owner if billing
 * failed, and otherwise passes the in-app and migration results to a package scanner created from
 * app settings, with RestoreDoneCallback receiving the whole map.
 */
package app.purchase;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.oup.elt.collocations.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.billing.BillingModels;
import app.billing.InAppRestoreCallback;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.catalog.ProductFlag;
import app.drm.server.account.AccountSerialReader;
import app.drm.server.account.SerialRecord;
import app.purchase.license.LicenseProvider;
import app.dictionary.ui.AppSettings;

public class RestoreInAppTask extends AsyncTask<Void, Void, Object> {

    public final RestoreFlow owner;

    public RestoreInAppTask(RestoreFlow owner) {
        this.owner = owner;
    }

    @Override
    public Object doInBackground(Void... args) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        BillingModels models = new BillingModels(owner.context);
        BillingModels.BillingResponse response;
        ArrayList productIds;
        // The query returns the billing response together with the owned product ids; both are
        // stored under "in_app" even on failure, and onPostExecute checks the error field.
        Pair pair = models.query(new InAppRestoreCallback(models));
        response = (BillingModels.BillingResponse) pair.first;
        productIds = (ArrayList) pair.second;
        result.put("in_app",
                new BillingModels.InAppResponse(response, productIds));
        HashSet<Product2> products = new HashSet<Product2>();
        for (int i = 0; i < owner.accounts.length; i++) {
            Collection serials;
            // An account whose serials cannot be read is skipped, so one failing account does not
            // stop the others.
            try {
                serials = new AccountSerialReader().read(owner.accounts[i].name).entries;
            } catch (Exception e) {
                continue;
            }
            ProductCatalog catalog = ProductCatalog.getInstance();
            for (SerialRecord serial : (Collection<SerialRecord>) serials) {
                // A serial is matched by its numeric id first and by its code only when that
                // fails; serials matching neither are dropped.
                Product2 product = catalog.findProduct(
                        String.valueOf(serial.id));
                if (product == null) {
                    String code = serial.code;
                    if (!TextUtils.isEmpty(code)) {
                        List list = catalog.getStandardProducts();
                        // Lazily build the lookup of products by their key.
                        if (ProductCatalog.productIndex == null) {
                            // The index is built only once and kept in a static field; products
                            // with an empty key are left out, and when two share a key the later
                            // one in the list wins.
                            ProductCatalog.productIndex = new HashMap<>(list.size());
                            for (Product2 item : (List<Product2>) list) {
                                String key = ProductFlag.getPrcId(item);
                                if (TextUtils.isEmpty(key)) {
                                    continue;
                                }
                                ProductCatalog.productIndex.put(key, item);
                            }
                        }
                        product = ProductCatalog.productIndex.get(code);
                    }
                }
                if (product != null) {
                    // Products are gathered in a HashSet, so the same catalog entry reached
                    // through several serials or accounts is added once.
                    products.add(product);
                }
            }
        }
        result.put("migration", products);
        // The account's activated serials, by product; null when the account could not be asked.
        if (LicenseProvider.instance.needsActivation(owner.context)) {
            Map<Product2, Object> serials = LicenseProvider.instance.getActivatedSerials(owner.context);
            // No "ivs-serial" entry is stored when activation is not needed or the map is null, so
            // readers must allow for the key being absent.
            if (serials != null) {
                result.put("ivs-serial", serials);
            }
        }
        return result;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (result instanceof Exception) {
            if (owner.progressDialog != null) {
                owner.progressDialog.dismiss();
            }
            // The message is the variant-chosen error string, formatted with the catalog's about
            // info.
            owner.onResult(new Pair<PurchaseResult, Object>(PurchaseResult.ERROR,
                    owner.context.getString(Language.Variant.current.getId(R.string.restore_purchasing_in_app_error, R.string.restore_purchasing_in_app_error_standalone),
                    ProductCatalog.getInstance().getAboutInfo())));
        } else {
            HashMap<String, Object> details = (HashMap<String, Object>) result;
            BillingModels.InAppResponse response
                    = (BillingModels.InAppResponse) details.get("in_app");
            // A billing error ends the restore here: the migration and serial results are dropped
            // and the owner receives ERROR.
            if (response.error != null) {
                if (owner.progressDialog != null) {
                    owner.progressDialog.dismiss();
                }
                owner.onResult(new Pair<PurchaseResult, Object>(PurchaseResult.ERROR,
                        owner.context.getString(Language.Variant.current.getId(R.string.restore_purchasing_in_app_error, R.string.restore_purchasing_in_app_error_standalone),
                                ProductCatalog.getInstance().getAboutInfo())));
            } else {
                // The scanner is stored on the owner so it outlives this task; it is given the
                // in-app response and the migrated products, while RestoreDoneCallback gets the
                // full details map, including any "ivs-serial" entry.
                owner.restoreCallback = AppSettings.getInstance()
                        .createPurchaseHelper(owner.context, new RestoreDoneCallback(this, details));
                owner.restoreCallback.scanPackages(
                        (BillingModels.InAppResponse) details.get("in_app"),
                        (HashSet<Product2>) details.get("migration"));
            }
        }
    }
}
