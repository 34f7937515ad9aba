package app.analytics;

import app.catalog.Product2;

/**
 * Where a licensed product came from, for analytics: the product and the serial that unlocked it.
 */
public class ProductOrigin {
    public final Product2 product;
    /**
     * Not final: it is null until a caller sets the serial after construction.
     */
    public String serialId;

    public ProductOrigin(Product2 product) {
        this.product = product;
    }
}
