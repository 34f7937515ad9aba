package ivs;

import android.content.Context;

import app.catalog.Product2;
import app.flow.purchase.account.AccountHelper;

/**
 * The account's server refused the stored sign-in: it is forgotten, with the licences the account
 * gave.
 */
public class UnauthorizedHandler implements Runnable {
    public final IvsActivation activation;
    public final Context context;

    public UnauthorizedHandler(IvsActivation activation, Context context) {
        this.activation = activation;
        this.context = context;
    }

    @Override
    public void run() {
        new IvsStorage(context).clear();
        for (Product2 product : activation.getOwnedProducts()) {
            activation.removeActivation(product);
        }
        AccountHelper.licenseSync.reload();
    }
}
