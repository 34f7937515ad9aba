/*
 * Handles a click by creating a login dialog from the shared license provider for the stored
 * activity and showing it at once.
 */
package app.dictionary.ui;

import android.view.View;

import com.torvibex.ActionBarActivity;

import app.purchase.license.LicenseProvider;

public class LoginClickListener implements View.OnClickListener {
    public final ActionBarActivity activity;

    public LoginClickListener(ArticleStyle style, ActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LicenseProvider.instance.createLoginDialog(activity).show();
    }
}
