/*
 * Cancels the given pending restore on every click, whichever view was clicked; it keeps no other
 * state.
 */
package app.purchase;

import android.view.View;

public class CancelClickListener implements View.OnClickListener{

	public final PurchaseDialogs.PendingRestore cancelTask;
	
	public CancelClickListener(PurchaseDialogs.PendingRestore cancelTask) {
		super();
		this.cancelTask = cancelTask;
	}

    @Override
	public void onClick(View v) {
    	cancelTask.cancel();
	}

}
