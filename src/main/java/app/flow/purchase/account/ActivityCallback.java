package app.flow.purchase.account;

import app.catalog.Product2;

import java.util.List;

/**
 * The screen's side of the account check.
 */
public interface ActivityCallback {
    boolean isDismissible();

    void showAccountInaccessible();

    boolean handleAction();

    void showProductDialogs(List<Product2> products, List<Product2> newProducts);
}
