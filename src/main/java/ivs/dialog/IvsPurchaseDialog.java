package ivs.dialog;

import android.widget.Toast;

import app.ivs.login.dialog.LoginDialog;
import app.purchase.util.AppUtils;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;

import ivs.IvsActivation;
import ivs.SignInTask;

/**
 * Sign-in to the IVS account, whose activated serials license products: the sign-in dialog, sent to
 * the account's server.
 */
public class IvsPurchaseDialog extends LoginDialog {
    public final IvsActivation activation;

    public IvsPurchaseDialog(ActionBarActivity activity, IvsActivation activation) {
        super(activity, null);
        this.activation = activation;
    }

    @Override
    public void submit(ActionBarActivity activity, String login, String password) {
        if (!AppUtils.isOnline()) {
            Toast.makeText(LaunchApplication.instance, R.string.ivs_check_connection, Toast.LENGTH_SHORT).show();
        } else {
            Utils.executeParallel(new SignInTask(activation, activity, login, password));
            dismiss();
        }
    }
}
