/*
 * Holds a fragment and a word item, and when run asks the fragment's host controller to open that
 * item. The host is read at run time, not at construction.
 */
package app.purchase;

import com.torvibex.container.WissenwertesFragment;
import com.evrivo.core.WordItem;

public class AddWordRunnable implements Runnable{
		
	public final WissenwertesFragment fragment;
	public final WordItem item;
	
	public AddWordRunnable(WissenwertesFragment fragment, WordItem item) {
		super();
		this.fragment = fragment;
		this.item = item;
	}

	@Override
    public void run() {
    	fragment.host.controller.openWord(item);
    }

}
