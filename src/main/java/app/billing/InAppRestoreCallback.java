package app.billing;

/**
 * Chooses every item billing reports as owned, for a restore of all purchases.
 */
public class InAppRestoreCallback implements BillingModels.QueryCallback {
    public final BillingModels models;

    public InAppRestoreCallback(BillingModels models) {
        this.models = models;
    }

    @Override
    public boolean accept(BillingModels.InAppItem item) {
        // Accepts every item, so the query returns all owned purchases.
        return true;
    }
}
