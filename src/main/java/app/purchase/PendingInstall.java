package app.purchase;

import app.catalog.Component;
import app.catalog.Product2;

import com.torvibex.ActionBarActivity;

/**
 * A product dialog to show again once the product's licensed base is installed.
 */
public class PendingInstall {
    public final PurchaseDialogs.ProductDialog dialog;
    public final ActionBarActivity activity;
    public final Product2 product;
    public final Component licence;

    /**
     * This holds what ProductDialog.launch needs. dialog is the one to replace and may be null,
     * since launch allows that.
     */
    public PendingInstall(PurchaseDialogs.ProductDialog dialog, ActionBarActivity activity, Product2 product,
                          Component licence) {
        this.dialog = dialog;
        this.activity = activity;
        this.product = product;
        this.licence = licence;
    }
}
