package app.purchase.bundle;

import app.catalog.Product2;

import java.util.Set;

/**
 * A collection product and the products it provides once enough of them are bought.
 */
public class BundleInfo {
    public final Product2 product;
    public final Set<Product2> items;
    /**
     * How many of items must be bought before the bundle applies.
     */
    public final BoughtRange range;

    public BundleInfo(Product2 product, Set<Product2> items, BoughtRange range) {
        this.product = product;
        this.items = items;
        this.range = range;
    }

    /** How many of the provided products must be bought: exactly min, or from min to max. */
    public static class BoughtRange {
        public final int min;
        public final int max;

        /**
         * A single count: BoughtRange(3) means exactly 3, with min and max both 3.
         */
        public BoughtRange(int count) {
            this(count, count);
        }

        /**
         * Nothing checks that min is at most max.
         */
        public BoughtRange(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }
}
