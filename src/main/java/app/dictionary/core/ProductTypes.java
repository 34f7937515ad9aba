package app.dictionary.core;

import app.catalog.ProductCatalog;

/**
 * The types of the catalog's products, by id.
 */
public final class ProductTypes {
    /**
     * Holds only a static lookup, so it is never instantiated.
     */
    private ProductTypes() {
    }

    /** The type of the catalog's product with that id; UNKNOWN where the catalog has none. */
    public static WordSearchController.ProductType byId(String id) {
        return WordSearchController.ProductType.fromProduct(ProductCatalog.getInstance().findProduct(id));
    }
}
