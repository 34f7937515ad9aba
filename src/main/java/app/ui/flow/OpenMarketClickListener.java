/*
 * Click handler that opens the store listing for this app's own package name and then finishes the
 * prompt activity.
 */
package app.ui.flow;

import android.view.View;

import com.torvibex.OpenMarketActivity;

import app.purchase.util.AppUtils;

public class OpenMarketClickListener implements View.OnClickListener {

    public final OpenMarketActivity activity;

    public OpenMarketClickListener(OpenMarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openMarket(activity, activity.getPackageName());
        activity.finish();
    }
}
