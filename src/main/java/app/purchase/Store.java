package app.purchase;

import app.catalog.Product2;

import java.util.HashSet;
import java.util.Set;

/**
 * The products the store's billing has reported for this app.
 */
public class Store {
    private static Store instance;

    /**
     * Product ids as billing reported them; contains() matches them against Product2.id.
     */
    public final Set<String> skus = new HashSet<>();

    public static Store getInstance() {
        if (instance == null) {
            instance = new Store();
        }
        return instance;
    }

    public boolean contains(Product2 product) {
        return skus.contains(product.id);
    }
}
