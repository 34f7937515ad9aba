/*
 * Click handler that picks how a download button reacts. A sound component first gets a chance
 * through handleSoundDownload, which ends the click if it returns true. Otherwise, a MISSED
 * component starts the download flow, whose DownloadResultCallback reads this handler's fields
 * back. Any other state runs the fallback.
 */
package app.ui.widgets;

import android.view.View;

import app.purchase.PurchaseFlow;
import app.catalog.Component;
import app.catalog.Product2;
import app.core.purchase.views.ItemViewHolder;

import com.torvibex.ActionBarActivity;
import com.evrivo.widget.DownloadButton;

public class DownloadClickHandler implements View.OnClickListener {
    public final DownloadButton button;
    public final ActionBarActivity activity;
    public final Product2 product;
    public final ItemViewHolder host;
    public final Runnable fallback;

    public DownloadClickHandler(DownloadButton button, ActionBarActivity activity, Product2 product, ItemViewHolder host, final Runnable fallback) {
        this.button = button;
        this.activity = activity;
        this.product = product;
        this.host = host;
        this.fallback = fallback;
    }

    public void onClick(final View v) {
        if (DownloadButton.getComponent(this.button).type == Component.ComponentType.SOUND && DownloadButton.handleSoundDownload(this.activity, this.product, this.host)) {
            return;
        }
        if (PurchaseFlow.getInstance().getDownloadState(this.product, DownloadButton.getComponent(this.button)) == PurchaseFlow.DownloadState.MISSED) {
            // The callback is called later with the chosen storage location and starts the actual
            // download.
            PurchaseFlow.downloadFor(this.activity, DownloadButton.getComponent(this.button), new DownloadResultCallback(this));
        }
        else {
            this.fallback.run();
        }
    }
}
