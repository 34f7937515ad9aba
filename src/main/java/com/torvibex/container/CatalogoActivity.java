package com.torvibex.container;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.catalog.CatalogFilter;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.navigation.ActivityNavigator;
import app.purchase.PurchaseRestorer;
import app.purchase.SerialEntryDialog;
import app.purchase.SerialManager;

import com.oup.elt.collocations.R;
import com.torvibex.MainNavDrawerActivity;

import java.util.HashSet;

/**
 * The home screen: the catalog of dictionaries ("My dictionaries"), with its filter tabs.
 */
public class CatalogoActivity extends MainNavDrawerActivity implements PurchaseRestorer.RestoreResultListener {
    /** Extra: the CatalogFilter.FilterType to show. */
    public static final String EXTRA_FILTER = "filter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalogo_activity);
        CatalogFilter.FilterType filter = (CatalogFilter.FilterType) getIntent().getSerializableExtra(EXTRA_FILTER);
        // A filter passed in the launching intent wins; without one, the last saved filter is
        // shown.
        CatalogFilter.getInstance().setCurrent(filter != null ? filter : CatalogFilter.loadLast());
        // a tapped download notification shows its product
        String productId = getIntent().getStringExtra("base_product");
        // This runs only on a fresh create. After a recreation, such as a rotation, the product
        // screen is already on the stack, so it is not started a second time.
        if (savedInstanceState == null && productId != null) {
            startActivity(new Intent(this, ProductActivity.class).putExtra(ProductActivity.EXTRA_PRODUCT_ID, productId));
        }
    }

    public CatalogoFragment getCatalogController() {
        return (CatalogoFragment) getSupportFragmentManager().findFragmentById(R.id.catalog_fragment);
    }

    /** Shows the products of a filter in this screen. */
    public void showFilter(CatalogFilter.FilterType filter) {
        CatalogFilter.getInstance().setCurrent(filter);
        getCatalogController().reload(null);
    }

    @Override
    public ActivityNavigator currentType() {
        // Only the "bought or has downloaded components" filter counts as the manage screen for
        // the navigator; every other filter counts as the catalogue.
        return CatalogFilter.getInstance().current == CatalogFilter.FilterType.BOUGHT_OR_HAS_ANY_DOWNLOADED_COMPONENTS
                ? ActivityNavigator.MY_DICTIONARIES_MANAGE : ActivityNavigator.CATALOGUE;
    }

    @Override
    public void refresh() {
        super.refresh();
        CatalogoFragment fragment = getCatalogController();
        // refresh can arrive before the fragment exists or before it has a view. In either case
        // the fragment part is skipped.
        if (fragment != null && fragment.getView() != null) {
            fragment.refresh();
        }
    }

    /** Restoring purchases and, where the catalog takes serials, entering one. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.catalog_purchases, menu);
        // The serial item shows only when the catalog takes serials by text or by QR code.
        menu.findItem(R.id.menu_enter_serial).setVisible(ProductCatalog.getInstance().hasTextEntry()
                || ProductCatalog.getInstance().hasQrEntry());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_restore_purchases) {
            // With forceShowUi false, the restorer shows the "nothing to restore" dialog itself,
            // which is why onEmpty below does nothing.
            Utils.restorePurchases(this, false, this);
            return true;
        }
        if (item.getItemId() == R.id.menu_enter_serial) {
            SerialEntryDialog.show(this, ProductCatalog.getInstance().getStandardProducts());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Purchases found by a restore: the tabs and the drawer show them (Bought). */
    @Override
    public void onPurchasesFound(HashSet<Product2> restored) {
        refresh();
    }

    @Override
    public void onEmpty() {
    }

    /** On a fresh start of the catalog, the serials whose licence ended are told of, once each. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This check is skipped after a recreation, so a rotation does not notify the user again.
        if (savedInstanceState == null) {
            SerialManager.getInstance().checkExpiredSerials(
                    new SerialManager.ExpiredSerialNotifier(this, null));
        }
    }
}
