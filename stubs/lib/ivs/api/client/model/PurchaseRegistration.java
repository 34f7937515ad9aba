/*
 * Stand-in for the IVS account client library, which can't be had here: one in-app purchase to
 * register with the account. ivs/IvsActivation queues these in its preferences as a JSON array
 * (toJson / fromJson), one object a purchase with the keys orderId, productId, token, sku, time,
 * purchaseState and ivsId; two registrations are equal when all fields are.
 */
package lib.ivs.api.client.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Objects;

public class PurchaseRegistration {

    public final String orderId;
    public final String productId;
    public final String token;
    public final String sku;
    public final long time;
    public final int purchaseState;
    public final int ivsId;

    public PurchaseRegistration(String orderId, String productId, String token, String sku,
                                long time, int purchaseState, int ivsId) {
        this.orderId = orderId;
        this.productId = productId;
        this.token = token;
        this.sku = sku;
        this.time = time;
        this.purchaseState = purchaseState;
        this.ivsId = ivsId;
    }

    public static PurchaseRegistration fromJson(JSONObject json) throws JSONException {
        return new PurchaseRegistration(
                json.isNull("orderId") ? null : json.getString("orderId"),
                json.isNull("productId") ? null : json.getString("productId"),
                json.isNull("token") ? null : json.getString("token"),
                json.isNull("sku") ? null : json.getString("sku"),
                json.getLong("time"),
                json.getInt("purchaseState"),
                json.getInt("ivsId"));
    }

    public static String toJson(Collection<PurchaseRegistration> registrations) {
        JSONArray array = new JSONArray();
        try {
            for (PurchaseRegistration r : registrations) {
                array.put(new JSONObject()
                        .put("orderId", r.orderId == null ? JSONObject.NULL : r.orderId)
                        .put("productId", r.productId == null ? JSONObject.NULL : r.productId)
                        .put("token", r.token == null ? JSONObject.NULL : r.token)
                        .put("sku", r.sku == null ? JSONObject.NULL : r.sku)
                        .put("time", r.time)
                        .put("purchaseState", r.purchaseState)
                        .put("ivsId", r.ivsId));
            }
        } catch (JSONException e) {
            // Only a null key or a non-finite number can fail, and none is put here.
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PurchaseRegistration)) {
            return false;
        }
        PurchaseRegistration other = (PurchaseRegistration) o;
        return time == other.time
                && purchaseState == other.purchaseState
                && ivsId == other.ivsId
                && Objects.equals(orderId, other.orderId)
                && Objects.equals(productId, other.productId)
                && Objects.equals(token, other.token)
                && Objects.equals(sku, other.sku);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orderId, productId, token, sku, time, purchaseState, ivsId);
    }
}
