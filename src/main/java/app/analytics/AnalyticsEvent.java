package app.analytics;

import app.catalog.Product2;

/**
 * An analytics event about a product; it records and sends nothing by itself.
 */
public class AnalyticsEvent {
    public final Product2 product;

    /**
     * The product is stored by reference, not copied, and it is not checked for null here.
     */
    public AnalyticsEvent(Product2 product) {
        this.product = product;
    }
}
