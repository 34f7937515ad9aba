/*
 * Login dialog that collects a user name and password, using a landscape or portrait layout to
 * match the screen. The OK button is wired through createOkListener with both fields. submit
 * starts a LoginTask with the typed credentials and this dialog's callback, then dismisses the
 * dialog; when offline it only shows a toast. The result reaches the callback after the task
 * completes, not through this class. The password field is cleared each time the dialog is shown.
 */
package app.ivs.login.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.purchase.util.AppUtils;
import app.purchase.util.FontProvider;
import app.purchase.util.ResourceUtils;
import app.dictionary.ui.AppSettings;
import app.ivs.login.LoginListener;
import app.ivs.login.LoginTask;
import app.purchase.DialogUtils;
import app.purchase.license.ui.BaseDialog;
import app.purchase.license.ui.CancelListener;
import app.purchase.license.ui.InputWatcher;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;

public class LoginDialog extends BaseDialog {
    /**
     * Passed to every LoginTask started here; LoginProvider supplies a LoginCallback bound to
     * itself and the activity.
     */
    public final LoginListener callback;
    /**
     * Kept as a field, unlike the login field, so show() can clear it on later openings.
     */
    public EditText passwordField;

    public LoginDialog(ActionBarActivity activity, LoginListener callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void buildView(final ActionBarActivity activity) {
        final View view = LayoutInflater.from(activity).inflate(DialogUtils.isLandscape(activity)
            ? R.layout.ivs_login_land
            : R.layout.ivs_login, null
        );

        final TextView message = (TextView) view.findViewById(R.id.message);
        // The %ivs_my% placeholder in the message is replaced with the value AppSettings returns
        // for this activity.
        message.setText(activity.getString(R.string.ivs_login_message).replace(
            "%ivs_my%", AppSettings.getInstance().getIvsMy(activity))
        );

        final EditText login = (EditText) view.findViewById(R.id.login);
        FontProvider.apply(login, FontProvider.getTypeface(activity));

        passwordField = (EditText) view.findViewById(R.id.password);
        FontProvider.apply(passwordField, FontProvider.getTypeface(activity));

        view.findViewById(R.id.ok).setOnClickListener(createOkListener(activity, view, login, passwordField));

        // A single watcher is attached to both fields and is given the dialog, both fields and the
        // view.
        final InputWatcher watcher = new InputWatcher(this, login, view, passwordField);
        login.addTextChangedListener(watcher);
        passwordField.addTextChangedListener(watcher);

        view.findViewById(R.id.cancel).setOnClickListener(new CancelListener(this));

        final TextView lnk = (TextView) view.findViewById(R.id.additional_text);
        lnk.setText(ResourceUtils.getStringByName("mz_dont_have_account"));
        // The additional text view works as a link that opens registration through
        // RegisterLinkListener.
        lnk.setOnClickListener(new RegisterLinkListener(this));
        lnk.setVisibility(View.VISIBLE);

        setContentView(view, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ));
    }

    @Override
    public void submit(ActionBarActivity activity, String login, String password) {
        // When offline the dialog stays open and keeps its input, so the user can retry.
        if (!AppUtils.isOnline()) {
            Toast.makeText(LaunchApplication.instance, R.string.ivs_check_connection, Toast.LENGTH_SHORT).show();
        } else {
            Utils.executeParallel(
                new LoginTask(login, password, callback),
                new Void[0]
            );

            // Dismissed right after the task starts; the outcome arrives later through the
            // callback.
            this.dismiss();
        }
    }

    @Override
    public void show() {
        // Null until buildView has run, so the first show skips the clearing.
        if (this.passwordField != null) {
            passwordField.setText("");
        }

        super.show();
    }
}
