/*
 * Restore task that starts the purchase session's restore when the session is not running, shows a
 * progress dialog in non-interactive mode and then restores in the background. execute() runs the
 * full in-app and account restore through RestoreInAppTask, while start() restores only the given
 * product ids through RestoreProductsTask. The task field holds the background task started last.
 */
package app.purchase;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.os.AsyncTask;

import com.oup.elt.collocations.R;
import com.torvibex.container.Utils;

import java.util.ArrayList;

public class RestoreFlow extends PurchaseRestorer.RestoreTask {

    /**
     * Restore task.
     */
    public AsyncTask<Void, Void, Object> task;

    /**
     * Package scanner started after the in-app restore.
     */
    public PurchaseRestorer.DrmPackageScanner restoreCallback;

    /**
     * Constructor.
     *
     * @param context     Application context.
     * @param interactive Interactive mode flag.
     * @param accounts    List of Ivs accounts.
     */
    public RestoreFlow(ContextWrapper context, boolean interactive,
                              Account[] accounts) {
        super(context, interactive, accounts);
    }

    @Override
    public void execute() {
        if (!PurchaseSession.getInstance().isRunning()) {
            PurchaseSession.getInstance().restore(context);
        }
        // The dialog can be dismissed with the back button, which goes to RestoreCancelListener,
        // but touches outside it are ignored.
        if (!interactive) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(
                    Language.Variant.current.getId(R.string.restore_purchasing_progress_text, R.string.restore_purchasing_progress_text_single_product)));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new RestoreCancelListener(this));
            progressDialog.show();
        }
        task = new RestoreInAppTask(this);
        Utils.executeParallel(task, new Void[0]);
    }

    @Override
    public void start(ArrayList<String> productIds) {
        RestoreProductsTask productsTask = new RestoreProductsTask(this, productIds);
        Utils.executeParallel(productsTask, new Void[0]);
        // Kept so the flow keeps a handle to the running product query, in place of any earlier
        // task.
        task = productsTask;
    }
}
