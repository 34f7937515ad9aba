/*
 * Shows a message with one OK button, whose tap reports true to the dismiss callback; a close any
 * other way reports false.
 */
package app.flow.purchase.account.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oup.elt.collocations.R;

/**
 * A message with an OK button.
 */
public class MessageDialog extends AccountDialog implements View.OnClickListener {
    public final TextView messageView;

    public MessageDialog(Context context, CharSequence message) {
        super(context);
        setContentView(R.layout.account_message_dialog);
        messageView = (TextView) findViewById(R.id.account_dialog_message);
        messageView.setText(message);
        findViewById(R.id.account_dialog_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Set before dismiss() so the callback reads it.
        actionTaken = true;
        dismiss();
    }
}
