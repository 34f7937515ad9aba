/*
 * Handles a close click exactly like the back listener, passing the back key code with a null
 * event to the fragment's onKeyDown.
 */
package app.purchase;

import android.view.KeyEvent;
import android.view.View;

import com.torvibex.container.WissenwertesFragment;

public class WissenwertesCloseClickListener implements View.OnClickListener{
	public final WissenwertesFragment fragment;

	public WissenwertesCloseClickListener(WissenwertesFragment wissenwertesRussian) {
		this.fragment = wissenwertesRussian;
	}

	@Override
	public void onClick(View arg0) {
		fragment.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
