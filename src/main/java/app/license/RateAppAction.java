/*
 * Action for the not-purchased snackbar button. It ignores the code and data it receives and opens
 * the store page for the app's own package.
 */
package app.license;

import android.content.Context;

import app.purchase.util.AppUtils;

import com.torvibex.DismissibleActivityBase;
import com.torvibex.dictionary.LaunchApplication;

import java.io.Serializable;

public final class RateAppAction implements DismissibleActivityBase.ActionListener {

    public final Context context;

    public RateAppAction(Context context) {
        this.context = context;
    }

    @Override
    public void onAction(int code, Serializable data) {
        LaunchApplication application = LaunchApplication.instance;
        AppUtils.openMarket(context, context.getPackageName());
    }
}
