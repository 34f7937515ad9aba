/*
 * Stand-in for the IVS account client library, which can't be had here: one product a serial
 * unlocks, by its IVS product id (the catalog's generic_vars.ivs_id).
 */
package lib.ivs.api.client.model;

public class SerialItem {

    public final Integer productId;

    public SerialItem(Integer productId) {
        this.productId = productId;
    }
}
