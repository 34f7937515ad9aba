/*
 * Click listener for a download button that asks PurchaseFlow to download the button's component
 * for the product. The fallback runs only when tryDownload returns false.
 */
package app.ui.widgets;

import android.view.View;

import app.purchase.PurchaseFlow;
import app.catalog.Component;
import app.catalog.Product2;

import com.evrivo.widget.DownloadButton;

public class DownloadButtonListener implements View.OnClickListener {
    public final DownloadButton button;
    public final Product2 product;
    public final Runnable fallback;

    public DownloadButtonListener(DownloadButton button, final Product2 product, final Runnable fallback) {
        this.button = button;
        this.product = product;
        this.fallback = fallback;
    }

    public void onClick(final View v) {
        // The array holds just the one component this button stands for.
        if (!PurchaseFlow.getInstance().tryDownload(this.product, new Component[]{DownloadButton.getComponent(this.button)})) {
            this.fallback.run();
        }
    }
}
