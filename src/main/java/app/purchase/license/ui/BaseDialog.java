package app.purchase.license.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;

/**
 * An account's sign-in dialog: a login and a password, sent with OK.
 */
public abstract class BaseDialog extends Dialog {
    /**
     * Kept for buildView and submit, which both work against the activity.
     */
    public final ActionBarActivity activity;

    public BaseDialog(ActionBarActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass builds the content in onCreate, once the dialog's window exists.
        buildView(activity);
    }

    /** Sets the dialog's content. */
    public abstract void buildView(ActionBarActivity activity);

    /** Signs in with what was entered. */
    public abstract void submit(ActionBarActivity activity, String login, String password);

    /** OK signs in with the entered login and password; InputWatcher enables it while both are filled in. */
    public View.OnClickListener createOkListener(final ActionBarActivity activity, View view,
                                                 final EditText login, final EditText password) {
        // OK starts disabled, so an empty form can't be sent before InputWatcher has seen any
        // typing.
        view.findViewById(R.id.ok).setEnabled(false);
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login is trimmed, but the password is sent exactly as typed, spaces
                // included.
                submit(activity, login.getText().toString().trim(), password.getText().toString());
            }
        };
    }
}
