package ivs;

import android.os.AsyncTask;

import app.catalog.Product2;
import app.flow.purchase.account.AccountHelper;

import java.util.LinkedList;
import java.util.Map;

/**
 * Asks the account's server for its activated serials and brings the stored activations in line.
 */
public class SerialsLoadTask extends AsyncTask<Void, Void, Map<Product2, Object>> {
    public final IvsActivation.SerialsLoader loader;

    public SerialsLoadTask(IvsActivation.SerialsLoader loader) {
        this.loader = loader;
    }

    @Override
    protected Map<Product2, Object> doInBackground(Void... params) {
        return IvsActivation.loadSerials(loader.owner, loader.context, true);
    }

    @Override
    protected void onPostExecute(Map<Product2, Object> serials) {
        IvsActivation.clearLoader(loader.owner, loader);
        if (loader.cancelled) {
            return;
        }
        LinkedList<Product2> products = new LinkedList<>();
        LinkedList<Product2> removed = new LinkedList<>();
        if (IvsActivation.updateActivations(loader.owner, serials, products, removed)) {
            AccountHelper.licenseSync.update(products, removed);
        }
    }
}
