/*
 * Stand-in for the IVS account client library, which can't be had here: the request that registers
 * one in-app purchase with the account (sent through IvsClient.execute).
 */
package lib.ivs.api.client;

import lib.ivs.api.client.model.PurchaseRegistration;

public class RegisterPurchaseRequest {

    public final IvsClient client;
    public final PurchaseRegistration purchase;

    public RegisterPurchaseRequest(IvsClient client, PurchaseRegistration purchase) {
        this.client = client;
        this.purchase = purchase;
    }
}
