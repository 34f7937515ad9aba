/*
 * On click, finishes the current activity, then navigates through DialogUtils to the
 * my-dictionaries screen for the product the application reports as current.
 */
package app.purchase;

import android.app.Activity;
import android.view.View;

import app.navigation.ActivityNavigator;

import com.torvibex.dictionary.LaunchApplication;

public class OpenMyDictionariesClickListener implements View.OnClickListener{

	public final Activity activity;
	
	public OpenMyDictionariesClickListener(PurchaseDialogs.PendingRestore cancelTask, Activity activity) {
		super();
		this.activity = activity;
	}

    @Override
	public void onClick(View v) {
		// The activity is finished first but is still passed to navigate afterwards.
		activity.finish();
		DialogUtils.navigate(null, activity, ActivityNavigator.MY_DICTIONARIES_PRODUCT, LaunchApplication.getCurrentProduct());
    	
	}

}
