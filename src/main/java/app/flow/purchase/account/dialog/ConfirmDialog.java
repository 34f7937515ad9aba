/*
 * Asks in a two-button dialog whether to open a product; either button dismisses it, and only OK
 * launches the product's dictionary.
 */
package app.flow.purchase.account.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.catalog.Product2;
import app.ui.flow.DictionaryLaunchInfo;

import com.oup.elt.collocations.R;

/**
 * Asks whether to open a product's dictionary; yes opens it.
 */
public class ConfirmDialog extends AccountDialog implements View.OnClickListener {
    public final Product2 product;

    public ConfirmDialog(Context context, Product2 product) {
        super(context);
        this.product = product;
        setContentView(R.layout.account_confirm_dialog);
        ((TextView) findViewById(R.id.account_dialog_message)).setText(
                context.getString(R.string.account_open_product, product.getText(" ", true)));
        // Both buttons share onClick, which tells them apart by view id.
        findViewById(R.id.account_dialog_ok).setOnClickListener(this);
        findViewById(R.id.account_dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Set before dismiss(), since AccountDialog's onDismiss hands actionTaken to the dismiss
        // callback; cancel leaves it false.
        actionTaken = v.getId() == R.id.account_dialog_ok;
        dismiss();
        if (actionTaken) {
            DictionaryLaunchInfo.launch(product, false);
        }
    }
}
