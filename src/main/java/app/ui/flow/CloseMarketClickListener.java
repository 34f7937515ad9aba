/*
 * Click handler that closes the market prompt activity by finishing it, whatever view was clicked.
 */
package app.ui.flow;

import android.view.View;

import com.torvibex.OpenMarketActivity;

public class CloseMarketClickListener implements View.OnClickListener {

    public final OpenMarketActivity activity;

    public CloseMarketClickListener(OpenMarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
