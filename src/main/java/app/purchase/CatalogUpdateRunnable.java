/*
 * Ends the catalog fragment's selection mode if one is active. When none is active, running it
 * does nothing.
 */
package app.purchase;

import com.torvibex.container.CatalogoFragment;

public class CatalogUpdateRunnable implements Runnable {
    public final CatalogoFragment fragment;

    public CatalogUpdateRunnable(CatalogoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (CatalogoFragment.getSelectionMode(fragment) != null) {
            CatalogoFragment.getSelectionMode(fragment).finish();
        }
    }
}
