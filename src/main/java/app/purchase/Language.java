package app.purchase;

import app.catalog.ProductCatalog;

/**
 * Wording that depends on the edition: a catalog of several products says "dictionaries", an
 * edition of one product speaks of that product alone.
 */
public final class Language {
    private Language() {
    }

    /**
     * current is fixed when this enum is first loaded. A later change to the catalog does not move
     * it.
     */
    public enum Variant {
        CATALOG,
        SINGLE_PRODUCT;

        /** The variant of this edition, by the number of products its catalog sells. */
        public static final Variant current = ProductCatalog.getInstance().hasSingleProduct()
                ? SINGLE_PRODUCT : CATALOG;

        /** The string of this variant: the catalog's, or the one written for a single product. */
        public int getId(int catalogId, int singleProductId) {
            // Callers always pass both ids, and only the one that fits this variant is used.
            return this == SINGLE_PRODUCT ? singleProductId : catalogId;
        }
    }
}
