/*
 * Stand-in for the Google Analytics library, which can't be had here: the e-commerce action of a
 * hit (purchase, remove, refund or a checkout step). Its setters keep nothing, as no hit is sent.
 */
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";
    public static final String ACTION_REMOVE = "remove";
    public static final String ACTION_REFUND = "refund";

    public ProductAction(String action) {
    }

    public ProductAction setCheckoutStep(int step) {
        return this;
    }

    public ProductAction setTransactionId(String transactionId) {
        return this;
    }
}
