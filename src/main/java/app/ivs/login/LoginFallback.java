package app.ivs.login;

import android.app.Dialog;

import app.flow.purchase.account.dialog.DialogDismissCallback;
import app.ivs.login.dialog.LoginDialog;

/**
 * After a failed sign-in's message, the sign-in dialog comes back for another try.
 */
public class LoginFallback implements DialogDismissCallback {
    public final LoginCallback callback;

    public LoginFallback(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(Dialog dialog, boolean actionTaken) {
        LoginDialog login = LoginProvider.getDialog(callback.manager);
        // No dialog, or a finishing screen, means no retry; showing on a finishing activity can
        // fail.
        if (login != null && !callback.activity.isFinishing()) {
            login.show();
        }
    }
}
