/*
 * TextWatcher that rereads both fields after each edit, whichever field it is attached to, so OK
 * follows their combined state; OK starts disabled in createOkListener.
 */
package app.purchase.license.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.oup.elt.collocations.R;

/**
 * Enables the dialog's OK while both the login and the password are filled in.
 */
public class InputWatcher implements TextWatcher {
    public final BaseDialog dialog;
    public final EditText login;
    public final View view;
    public final EditText password;

    public InputWatcher(BaseDialog dialog, EditText login, View view, EditText password) {
        this.dialog = dialog;
        this.login = login;
        this.view = view;
        this.password = password;
    }

    /**
     * Only the finished text matters, so these callbacks are left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The login is trimmed, as submit receives it, so spaces alone keep OK disabled; any
        // password character, even a space, counts.
        view.findViewById(R.id.ok).setEnabled(login.getText().toString().trim().length() > 0
                && password.getText().length() > 0);
    }
}
