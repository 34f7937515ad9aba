/*
 * Removes a product's base files when the delete action is confirmed. It then reports the result
 * with a toast and refreshes the catalog controller only if the deletion succeeded.
 */
package app.purchase;

import android.widget.Toast;

import app.catalog.Component;
import app.catalog.Product2;

import com.oup.elt.collocations.R;
import com.torvibex.container.CatalogoFragment;

import java.util.Arrays;

/**
 * Allows to remove data depending upon updated related arguments
 * <p>
 * Depends upon PurchaseFlow.FlowCallback and PurchaseFlow.*
 */
public class DeleteBasesCallback implements PurchaseFlow.FlowCallback {

    public final CatalogoFragment fragment;

    public DeleteBasesCallback(CatalogoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Boolean onDelete(
        Product2 product,
        FileChecks.FileEntry[] libraries,
        Component component) {
        // Deletes the component's base across every library location given, passing false as the
        // last flag.
        final boolean ok = PurchaseFlow
            .getInstance().deleteBases(
                product,
                component,
                Arrays.asList(libraries),
                false);

        Toast.makeText(
            CatalogoFragment.getHostActivity(fragment),
            ok ? R.string.delete_bases_success :
                R.string.delete_bases_failure,
            Toast.LENGTH_SHORT)
            .show();

        // On failure the catalog is not refreshed, so the list still shows the base.
        if (ok) {
            CatalogoFragment.getHostActivity(fragment).
                getCatalogController().refresh();
        }

        // Always returns true, whether or not the deletion succeeded. The outcome is reported only
        // through the toast.
        return true;
    }
}
