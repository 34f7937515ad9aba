package app.flow.purchase.account;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;

import app.billing.BillingModels;
import app.purchase.license.LicenseProvider;
import app.catalog.Product2;
import app.flow.purchase.account.dialog.ConfirmDialog;
import app.flow.purchase.account.dialog.DialogDismissCallback;
import app.flow.purchase.account.dialog.MessageDialog;
import app.flow.purchase.account.dialog.MultiSelectDialog;

import com.torvibex.ActionBarActivity;

import java.util.List;

/**
 * The user's account: whether one is signed in, the purchases it is told of, and the dialogs of the
 * start routing (a message, the question whether to open a product, or the choice among several).
 */
public class AccountHelper {
    /**
     * The one instance the app shares.
     */
    public static final AccountHelper instance = new AccountHelper();
    /** Preference file of the account component; its "login" is the signed-in account. */
    public static final String ACCOUNT_PREFERENCES = "ivs-component";

    /**
     * MODE_MULTI_PROCESS is deprecated, but the file is read fresh so that a login written by
     * another process is seen.
     */
    @SuppressWarnings("deprecation")
    public static boolean isLoggedIn(Context context) {
        // A missing "login" and an empty one both mean nobody is signed in.
        return !TextUtils.isEmpty(context.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_MULTI_PROCESS)
                .getString("login", null));
    }

    /** Whether the login row stays in the drawer after signing in; it does not. */
    public static boolean isLoginForced() {
        return false;
    }

    /** Tells the account of a purchase, where the catalog has accounts. */
    public void recordPurchase(Application app, Product2 product, BillingModels.InAppItem item) {
        // The licence provider does the recording; this class only passes the purchase on.
        LicenseProvider.instance.activatePurchase(app, product, item);
    }

    /**
     * The three createDialog overloads are chosen by argument type: a message, one product to
     * confirm, or a list to choose from.
     */
    public Dialog createDialog(ActionBarActivity activity, Spanned message) {
        return new MessageDialog(activity, message);
    }

    public Dialog createDialog(ActionBarActivity activity, Product2 product) {
        return new ConfirmDialog(activity, product);
    }

    public Dialog createDialog(ActionBarActivity activity, List<Product2> products) {
        return new MultiSelectDialog(activity, products);
    }

    /** Tells the screens when the account's licences change. */
    public static final LicenseSync licenseSync = new LicenseSync();

    /** An error message of the account, for the caller to show. */
    public static Dialog showError(ActionBarActivity activity, String message) {
        return new MessageDialog(activity, message);
    }

    /** A message of the account, with its title and dismiss callback if given, for the caller to show. */
    public static Dialog showMessage(ActionBarActivity activity, CharSequence message, String title,
                                     DialogDismissCallback callback) {
        // The dialog is built but not shown; the caller shows it.
        MessageDialog dialog = new MessageDialog(activity, message);
        if (title != null) {
            dialog.setTitle(title);
        }
        // A null callback is stored as given.
        dialog.dismissCallback = callback;
        return dialog;
    }
}
