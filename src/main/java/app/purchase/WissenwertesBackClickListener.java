/*
 * Turns a click into a back press: the fragment's onKeyDown receives the back key code with a null
 * event.
 */
package app.purchase;

import android.view.KeyEvent;
import android.view.View;

import com.torvibex.container.WissenwertesFragment;

public class WissenwertesBackClickListener implements View.OnClickListener {
	public final WissenwertesFragment fragment;
	public WissenwertesBackClickListener(WissenwertesFragment wissenwertesFragment) {
		this.fragment = wissenwertesFragment;
	}
	
	@Override
	public void onClick(View v) {
	    fragment.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
