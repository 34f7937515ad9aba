package app.purchase;

import android.widget.Toast;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.LaunchApplication;
import app.catalog.Product2;

/**
 * Tells the user of products that came with the account.
 */
public class DialogShower {
    public void show() {
        // The toast uses the application context, so it needs no screen and outlasts the one that
        // asked.
        Toast.makeText(LaunchApplication.instance, R.string.account_new_products, Toast.LENGTH_LONG).show();
    }

    /** What ended a product's licence. */
    public enum ExpirationCode {
        /** The account no longer licenses it. */
        EXP_CODE_IVS
    }

    /** Tells the user that the product's licence ended. */
    public void show(Product2 product, ExpirationCode code) {
        // The message is the same for every expiration code; only the product's text, joined with
        // spaces, changes.
        Toast.makeText(LaunchApplication.instance, LaunchApplication.instance.getString(R.string.account_product_expired,
                product.getText(" ", true)), Toast.LENGTH_LONG).show();
    }
}
