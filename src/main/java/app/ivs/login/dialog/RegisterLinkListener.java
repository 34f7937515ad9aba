package app.ivs.login.dialog;

import android.view.View;

import app.dictionary.ui.AppSettings;
import app.flow.purchase.account.AccountHelper;

import com.oup.elt.collocations.R;

/**
 * "No account yet?": tells where an account is made, in place of the sign-in dialog.
 */
public class RegisterLinkListener implements View.OnClickListener {
    public final LoginDialog dialog;

    public RegisterLinkListener(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The sign-in dialog is dismissed first, so the hint takes its place rather than stacking
        // over it.
        dialog.dismiss();
        // %ivs_my% in the hint becomes getIvsMy's value; no title, no dismiss callback.
        AccountHelper.showMessage(dialog.activity, dialog.activity.getString(R.string.ivs_register_hint)
                .replace("%ivs_my%", AppSettings.getInstance().getIvsMy(dialog.activity)), null, null).show();
    }
}
