/*
 * Brings the catalog list up to date after its data changes. It rebuilds the list when the item
 * count has changed and only redraws it when the count is the same.
 */
package app.purchase;

import app.catalog.Product2;
import app.catalog.CatalogFilter;

import com.torvibex.container.CatalogoFragment;

/**
 * Runs catalog view update
 * <p>
 * Depends upon ProductCatalog.*
 */
public class CatalogRefresher implements Runnable {
    public final CatalogoFragment fragment;

    public CatalogRefresher(CatalogoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A different count between the filtered catalog and the adapter means items were added or
        // removed, so the catalog is rebuilt. With an equal count, for example 12 and 12, the
        // current rows are refreshed and laid out again.
        if (CatalogFilter
            .getInstance()
            .getFiltered()
            .size() != this.fragment.adapter.getCount()) {
            this.fragment.showCatalog((Product2) null);
        } else {
            this.fragment.adapter.notifyDataSetChanged();
            CatalogoFragment.getCatalogView(this.fragment).requestLayout();
        }
    }
}
