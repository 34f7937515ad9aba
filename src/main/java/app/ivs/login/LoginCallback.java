/*
 * Handles the result of a login started from the login dialog. An error shows an error dialog
 * whose dismissal is passed to a LoginFallback. An empty license list, or one without the app's
 * ISBN, shows a message. A matching license records the activation, reloads the license sync,
 * shows a toast naming the user and opens the dictionaries management screen. Every path ends in
 * LoginProvider.finish, which clears the syncing flag set when the dialog was created.
 */
package app.ivs.login;

import app.flow.purchase.account.AccountHelper;
import android.text.Html;
import android.widget.Toast;

import app.navigation.ActivityNavigator;
import app.purchase.DialogUtils;
import app.purchase.license.LicenseProvider;
import app.flow.purchase.account.dialog.MessageDialog;
import app.purchase.util.ResourceUtils;
import app.dictionary.ui.AppSettings;
import app.util.StringUtil;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.LaunchApplication;

import shdd.android.components.zanichelli.usercore.classes.License;

public class LoginCallback implements LoginListener {
    public final ActionBarActivity activity;
    public final LoginProvider manager;

    public LoginCallback(LoginProvider manager, ActionBarActivity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onResult(LoginResult result) {
        MessageDialog dialog;

        if (result.error != null) {
            dialog = (MessageDialog) AccountHelper.showError(activity, result.error);
            // Dismissing the error dialog hands control to a LoginFallback built on this callback,
            // not straight back to the caller.
            dialog.dismissCallback = new LoginFallback(this);
        } else {
            if (result.licenses == null || result.licenses.isEmpty()) {
                dialog = (MessageDialog) AccountHelper.showMessage(activity,
                    activity.getText(R.string.ivs_error), null, null);
            } else {
                boolean isHasProduct = false;

                // Only whether some license has the app's ISBN matters, so the scan stops at the
                // first match.
                for (License currentLicense : result.licenses) {
                    if (AppSettings.getInstance().getIsbn().equals(currentLicense.isbn)) {
                        isHasProduct = true;
                        break;
                    }
                }

                if (!isHasProduct) {
                    dialog = (MessageDialog) AccountHelper.showMessage(activity,
                        ResourceUtils.getStringByName("mz_not_bought"), null, null);
                } else {
                    // The key is null because saveActivation stores the product id under the
                    // product's preference key and does not use the key argument.
                    manager.saveActivation(LaunchApplication.getCurrentProduct(), null);
                    AccountHelper.licenseSync.reload();

                    // The %username% placeholder becomes the login in bold tags, rendered by
                    // Html.fromHtml; for login "ann" it becomes "<b>ann</b>".
                    Toast.makeText(
                        activity,
                        Html.fromHtml(
                            activity
                                .getString(R.string.ivs_logged_in_toast)
                                .replace("%username%",
                                StringUtil.newBuilder("<b>").append(result.login).append("</b>").toString()
                            )
                        ),
                        Toast.LENGTH_LONG
                    ).show();

                    DialogUtils.navigate(null, activity, ActivityNavigator.MY_DICTIONARIES_MANAGE, null);

                    // Success builds no dialog, so this path calls finish and returns before the
                    // shared dialog.show() below.
                    LoginProvider.finish(manager);
                    return;
                }
            }
        }

        dialog.show();
        LoginProvider.finish(manager);
    }
}
