/*
 * Stand-in for the Play in-app billing service (v3), which can't be had here: the service
 * interface and its Stub.Proxy, which app/billing/OwnedItemTask and PurchaseHistoryTask query with
 * getPurchases(3, packageName, "inapp", continuationToken). Nothing is bound: a Proxy answers
 * from this process. It owns nothing, so the answer is RESPONSE_CODE 0 with empty
 * INAPP_PURCHASE_ITEM_LIST and INAPP_PURCHASE_DATA_LIST and no continuation token. Only a test's
 * own call to Stub.Proxy.setOwned makes an item owned; nothing in the app calls it.
 */
package app.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public interface BillingService {

    /**
     * The items the user owns, one page. apiVersion must be 3 or more and type "inapp"; the
     * answer holds RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST (SKUs), INAPP_PURCHASE_DATA_LIST (the
     * purchase data of each, in the same order) and, when more pages follow,
     * INAPP_CONTINUATION_TOKEN.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub implements BillingService {

        public static class Proxy implements BillingService {

            /** Response codes of the billing API. */
            private static final int RESULT_OK = 0;
            private static final int RESULT_BILLING_UNAVAILABLE = 3;
            private static final int RESULT_DEVELOPER_ERROR = 5;

            /** SKU to purchase data, set only by a test's own call. */
            private static final Map<String, String> owned = new LinkedHashMap<>();

            /** Test hook: from now on sku is owned, with the given purchase data string. */
            public static void setOwned(String sku, String purchaseData) {
                synchronized (owned) {
                    owned.put(sku, purchaseData);
                }
            }

            /** Test hook: nothing is owned any more. */
            public static void clearOwned() {
                synchronized (owned) {
                    owned.clear();
                }
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type,
                                       String continuationToken) throws RemoteException {
                Bundle answer = new Bundle();
                if (apiVersion < 3) {
                    answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                    return answer;
                }
                // Play billing also serves "subs"; here any type but "inapp" gets
                // RESULT_DEVELOPER_ERROR.
                if (packageName == null || !"inapp".equals(type)) {
                    answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                    return answer;
                }
                ArrayList<String> skus = new ArrayList<>();
                ArrayList<String> data = new ArrayList<>();
                synchronized (owned) {
                    for (Map.Entry<String, String> e : owned.entrySet()) {
                        skus.add(e.getKey());
                        data.add(e.getValue());
                    }
                }
                // Unlike Play billing, no INAPP_DATA_SIGNATURE_LIST is given and continuationToken
                // is ignored: one page holds everything.
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                return answer;
            }
        }
    }
}
