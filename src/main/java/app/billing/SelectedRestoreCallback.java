package app.billing;

import java.util.List;

/**
 * Chooses the owned items of the given products, for a restore of those products alone.
 */
public class SelectedRestoreCallback implements BillingModels.QueryCallback {
    public final BillingModels models;
    public final List<String> productIds;

    public SelectedRestoreCallback(BillingModels models, List<String> productIds) {
        this.models = models;
        this.productIds = productIds;
    }

    @Override
    public boolean accept(BillingModels.InAppItem item) {
        // Matches on sku, not on productId. An empty list accepts nothing.
        return productIds.contains(item.sku);
    }
}
