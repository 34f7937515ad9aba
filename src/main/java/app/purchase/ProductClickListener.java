/*
 * On click, opens the product activity for the product's id when there is no licence component.
 * Otherwise it relaunches the product dialog with that licence. In both cases the current dialog
 * is dismissed.
 */
package app.purchase;

import android.content.Intent;
import android.view.View;

import app.catalog.Component;
import app.catalog.Product2;

import com.torvibex.ActionBarActivity;
import com.torvibex.container.ProductActivity;

public class ProductClickListener implements View.OnClickListener {
	public final PurchaseDialogs.ProductDialog dialog;
	public final Component licence;
	public final ActionBarActivity activity;
	public final Product2 product;
	
	public ProductClickListener(PurchaseDialogs.ProductDialog productDialog, Component licence, ActionBarActivity activity,
			Product2 product) {
		this.dialog = productDialog;
		this.licence = licence;
		this.activity = activity;
		this.product = product;
	}

	@Override
	public void onClick(View v) {
		if (licence == null) {
			activity.startActivity(new Intent(activity, ProductActivity.class).putExtra("product_id", product.id));
		} else {
			PurchaseDialogs.ProductDialog.launch(dialog, activity, product, licence);
		}
		// The dismissal comes after the launch, so ProductDialog.launch receives the old dialog
		// while it is still open.
		dialog.dismiss();
	}
}
