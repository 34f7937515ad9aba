/*
 * Wraps a billing service binder to find which in-app items the user owns. query pages through
 * getPurchases with a continuation token and turns each SKU and JSON purchase record into an
 * InAppItem. It keeps the items its QueryCallback accepts and pairs them with a BillingResponse
 * mapped from the integer response code. A non-OK page or any remote or JSON failure stops paging
 * and returns the items gathered so far.
 */
package app.billing;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Pair;

import app.vending.billing.BillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The store's billing as the app sees it: what the user owns, and the answers billing gives.
 */
public class BillingModels {
    public final Context context;
    public final BillingService service;

    public BillingModels(Context context) {
        this(context, new BillingService.Stub.Proxy());
    }

    public BillingModels(Context context, BillingService service) {
        this.context = context;
        this.service = service;
    }

    /** Billing's answers, in the order of its response codes 1 to 8, then OK (0). */
    public enum BillingResponse {
        USER_CANCELED,
        SERVICE_UNAVAILABLE,
        BILLING_UNAVAILABLE,
        ITEM_UNAVAILABLE,
        DEVELOPER_ERROR,
        ERROR,
        ITEM_ALREADY_OWNED,
        ITEM_NOT_OWNED,
        OK;

        public static BillingResponse fromCode(int code) {
            // 0 maps to OK, and 1 to 8 index values() from USER_CANCELED, so 7 gives values()[6],
            // ITEM_ALREADY_OWNED; any other code, negative or above 8, becomes ERROR.
            return code == 0 ? OK : code >= 1 && code <= 8 ? values()[code - 1] : ERROR;
        }
    }

    /** Chooses which owned items a query reports. */
    public interface QueryCallback {
        boolean accept(InAppItem item);
    }

    /** One purchase as billing reports it. */
    public static class InAppItem implements Serializable {
        public final String orderId;
        public final String productId;
        public final String state;
        public final String token;
        public final String sku;
        public final String time;
        /** The purchase data as billing gave it. */
        public final String data;

        /**
         * Throws JSONException when purchaseData is not a JSON object. Missing fields become empty
         * strings, except productId, which falls back to sku.
         */
        public InAppItem(String sku, String purchaseData) throws JSONException {
            JSONObject json = new JSONObject(purchaseData);
            this.sku = sku;
            this.data = purchaseData;
            this.orderId = json.optString("orderId");
            this.productId = json.optString("productId", sku);
            this.state = json.optString("purchaseState");
            this.token = json.optString("purchaseToken");
            this.time = json.optString("purchaseTime");
        }
    }

    /** A query's answer: the items, or the error that stopped it. */
    public static class InAppResponse {
        public final BillingResponse error;
        public final ArrayList<InAppItem> items;

        public InAppResponse(BillingResponse response, ArrayList<InAppItem> items) {
            // error is null on OK, so callers test error against null instead of comparing it to
            // OK.
            this.error = response == BillingResponse.OK ? null : response;
            this.items = items;
        }
    }

    /** The owned items the callback accepts, page by page; with billing's answer. */
    public Pair<BillingResponse, ArrayList<InAppItem>> query(QueryCallback callback) {
        ArrayList<InAppItem> items = new ArrayList<>();
        // A null token asks for the first page; each later call passes the token that the previous
        // page returned.
        String continuationToken = null;
        try {
            do {
                Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", continuationToken);
                BillingResponse response = BillingResponse.fromCode(owned.getInt("RESPONSE_CODE"));
                // A non-OK page ends the query at once, returning that response with the items
                // from earlier pages.
                if (response != BillingResponse.OK) {
                    return new Pair<>(response, items);
                }
                List<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // SKUs and purchase data are paired by index, so the data list must be at least as
                // long as the SKU list.
                for (int i = 0; i < skus.size(); i++) {
                    InAppItem item = new InAppItem(skus.get(i), data.get(i));
                    if (callback.accept(item)) {
                        items.add(item);
                    }
                }
                // A page without a token leaves this null, which ends the loop.
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null);
        } catch (RemoteException | JSONException e) {
            // A remote or parse failure reports ERROR but still hands back the items accepted
            // before it.
            return new Pair<>(BillingResponse.ERROR, items);
        }
        return new Pair<>(BillingResponse.OK, items);
    }
}
