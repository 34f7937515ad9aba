/*
 * Snapshots a product for analytics events: id and summary text come from the product and brand
 * from the catalog singleton, while coupon, price, currency and transaction id start unset for
 * callers to fill.
 */
package app.analytics;

import app.catalog.Product2;
import app.catalog.ProductCatalog;

/**
 * A product as analytics events describe it.
 */
public class AppSettingsBase {
    public final String id;
    public final String name;
    public final String brand;
    public String couponCode;
    public double price;
    public String currency;
    public String transactionId;

    public AppSettingsBase(Product2 product) {
        id = product.id;
        name = product.getSummary();
        brand = ProductCatalog.getInstance().brand;
    }
}
