package com.torvibex.container;

import android.content.Intent;
import android.os.Bundle;

import app.catalog.CatalogFilter;
import app.navigation.ActivityNavigator;

import com.oup.elt.collocations.R;
import com.torvibex.MainNavDrawerActivity;

/**
 * The home screen: the catalog of dictionaries ("My dictionaries"), with its filter tabs.
 */
public class CatalogoActivity extends MainNavDrawerActivity {
    /** Extra: the CatalogFilter.FilterType to show. */
    public static final String EXTRA_FILTER = "filter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalogo_activity);
        CatalogFilter.FilterType filter = (CatalogFilter.FilterType) getIntent().getSerializableExtra(EXTRA_FILTER);
        CatalogFilter.getInstance().setCurrent(filter != null ? filter : CatalogFilter.loadLast());
        // a tapped download notification shows its product
        String productId = getIntent().getStringExtra("base_product");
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
        return CatalogFilter.getInstance().current == CatalogFilter.FilterType.BOUGHT_OR_HAS_ANY_DOWNLOADED_COMPONENTS
                ? ActivityNavigator.MY_DICTIONARIES_MANAGE : ActivityNavigator.CATALOGUE;
    }

    @Override
    public void refresh() {
        super.refresh();
        CatalogoFragment fragment = getCatalogController();
        if (fragment != null && fragment.getView() != null) {
            fragment.refresh();
        }
    }
}
