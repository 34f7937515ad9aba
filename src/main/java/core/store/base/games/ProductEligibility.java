package core.store.base.games;

import app.catalog.Component;
import app.catalog.Product2;

/**
 * Whether a product offers the catalog's own game: it has a game component.
 */
public final class ProductEligibility {
    private ProductEligibility() {
    }

    public static boolean isEligible(Product2 product) {
        return product.hasItemOfType(Component.ComponentType.GAME);
    }
}
