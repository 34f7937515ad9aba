/*
 * Dismisses the product dialog it was built with on every click, whichever view was clicked.
 */
package app.purchase;

import android.view.View;

public class DismissClickListener implements View.OnClickListener{

	public final PurchaseDialogs.ProductDialog dialog;

	public DismissClickListener(PurchaseDialogs.ProductDialog productDialog) {
		this.dialog = productDialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
