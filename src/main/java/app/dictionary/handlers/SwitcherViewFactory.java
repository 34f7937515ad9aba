/*
 * Hands the ViewSwitcher the two pre-built page views from holder.pages in turn; index starts at
 * 2, so the first call gives page 0, then 1, then 0 again.
 */
package app.dictionary.handlers;

import android.view.View;
import android.widget.ViewSwitcher;

public class SwitcherViewFactory implements ViewSwitcher.ViewFactory {

	public final PurchaseDialogs holder;
	public int index;

	public SwitcherViewFactory(PurchaseDialogs holder) {
		this.holder = holder;
		index = 2;
	}

	@Override
	public View makeView() {
		PurchaseDialogs.PendingRestore pending = holder.pages.get(index % 2);
		index++;
		return pending.view;
	}

}
