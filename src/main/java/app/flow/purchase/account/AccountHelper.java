package app.flow.purchase.account;

import android.app.Dialog;
import android.text.Spanned;

import app.catalog.Product2;
import app.flow.purchase.account.dialog.ConfirmDialog;
import app.flow.purchase.account.dialog.MessageDialog;
import app.flow.purchase.account.dialog.MultiSelectDialog;

import com.torvibex.ActionBarActivity;

import java.util.List;

/**
 * Builds the dialogs of the start routing: a message, the question whether to open a
 * product, or the choice among several.
 */
public class AccountHelper {
    public static final AccountHelper instance = new AccountHelper();

    public Dialog createDialog(ActionBarActivity activity, Spanned message) {
        return new MessageDialog(activity, message);
    }

    public Dialog createDialog(ActionBarActivity activity, Product2 product) {
        return new ConfirmDialog(activity, product);
    }

    public Dialog createDialog(ActionBarActivity activity, List<Product2> products) {
        return new MultiSelectDialog(activity, products);
    }
}
