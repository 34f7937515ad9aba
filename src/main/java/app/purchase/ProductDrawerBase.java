package app.purchase;

import android.view.View;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.drawer.DictionaryDrawerBase;
import app.navigation.ItemSelector;

import com.torvibex.NavDrawerActivity;
import com.torvibex.dictionary.LaunchApplication;

/**
 * A drawer that starts with the current product.
 */
public class ProductDrawerBase extends DictionaryDrawerBase {
    public ProductDrawerBase(NavDrawerActivity activity, View drawerParent) {
        super(activity, drawerParent);
    }

    /** The product, favourites and history rows are groups here. */
    @Override
    public boolean selectCurrentItem() {
        // The current item is chosen by ItemSelector, which falls back when no row matches.
        return ItemSelector.selectOrFallback(this);
    }

    /** The current product, or the catalog's only one. */
    public Product2 getProduct() {
        Product2 current = LaunchApplication.getCurrentProduct();
        // With no current product, the first standard product is used. An empty catalog makes
        // get(0) throw.
        return current != null ? current : ProductCatalog.getInstance().getStandardProducts().get(0);
    }

    /** A product can be managed once it is owned. */
    public boolean canManage(Product2 product) {
        // Only owned products can be managed.
        return product.isOwned();
    }
}
