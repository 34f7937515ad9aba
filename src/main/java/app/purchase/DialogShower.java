package app.purchase;

import android.widget.Toast;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.LaunchApplication;

/**
 * Tells the user of products that came with the account.
 */
public class DialogShower {
    public void show() {
        Toast.makeText(LaunchApplication.instance, R.string.account_new_products, Toast.LENGTH_LONG).show();
    }
}
