package app.purchase.offers;

import app.catalog.Product2;
import app.purchase.bundle.BundleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The catalog's collection offers: those removed from sale, kept for purchases made earlier, and
 * the active ones that the catalog lists.
 */
public class ProductOfferSet {
    public final List<BundleInfo> removed;
    public final List<BundleInfo> active;

    public ProductOfferSet(List<BundleInfo> removed, List<BundleInfo> active) {
        this.removed = removed;
        this.active = active;
    }

    /** The collection products that the catalog lists. */
    public List<Product2> getProducts() {
        // Active offers only; withdrawn ones are left out of what the catalog lists.
        List<Product2> products = new ArrayList<>(active.size());
        for (BundleInfo bundle : active) {
            products.add(bundle.product);
        }
        return products;
    }

    /**
     * Active products come first, then the withdrawn ones, so products from earlier purchases are
     * still included.
     */
    public ArrayList<Product2> all() {
        ArrayList<Product2> products = new ArrayList<>(getProducts());
        for (BundleInfo bundle : removed) {
            products.add(bundle.product);
        }
        return products;
    }

    public BundleInfo bundleFor(Product2 product) {
        // Active offers are searched before withdrawn ones, so an active offer wins when a product
        // appears in both.
        for (List<BundleInfo> bundles : Arrays.asList(active, removed)) {
            for (BundleInfo bundle : bundles) {
                if (bundle.product.equals(product)) {
                    return bundle;
                }
            }
        }
        // Null when the product is not a collection offer.
        return null;
    }
}
