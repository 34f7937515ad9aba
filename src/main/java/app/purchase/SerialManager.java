/*
 * Handles serial numbers: a lazily created singleton tracks at most one running online activation
 * and the listeners told when an activation adds products, and it checks stored serials for
 * expiry. checkExpiredSerials reads serials from LicenseState, sorts them by their product's
 * license type and shows a single dialog for serials not yet reported, while the notifier records
 * what was shown. An activation starts from SerialPermissionCheck.setResult, which cancels any
 * running one first; its result stores the serial for each product, notifies listeners and is
 * reported through a dialog or, when the activity is in the background, through a pending result.
 */
package app.purchase;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.permission.PermissionHolder;
import app.purchase.util.ResourceUtils;

import net.license.client.serial.api.ClientContext;

public class SerialManager {

    public static SerialManager instance;

    /**
     * The form of a serial: two digits or capitals, four hex digits, then three dash-separated
     * groups of five digits, e.g. "AB12F0-12345-67890-12345".
     */
    public static final String SERIAL_PATTERN = "(\\d|[A-Z]){2}(\\d|[A-F]){4}(-\\d{5}){3}";

    /**
     * Current task.
     */
    public SerialActivation currentTask;

    /**
     * Registered listeners.
     */
    public final HashSet<SerialListener> listeners 
        = new HashSet<SerialListener>(2);

    /**
     * Creates the singleton on the first call and returns that instance afterwards; there is no
     * lock, so the first call must not race another thread.
     */
    public static SerialManager getInstance() {
        if (instance == null) {
            instance = new SerialManager();
        }
        return instance;
    }

    /**
     * Cancels the tracked activation, if any. It marks it finished so onActivationResult discards
     * a late result, cancels its task with interruption unless the task has already finished,
     * dismisses its progress dialog and clears currentTask. currentTask must be an
     * OnlineSerialActivation whose start() has already run, because both fields are read here.
     */
    public void clearActive() {
        if (currentTask == null) {
            return;
        }
        currentTask.finished = true;
        OnlineSerialActivation activation = (OnlineSerialActivation) currentTask;
        if (activation.activationTask.getStatus() != AsyncTask.Status.FINISHED) {
            activation.activationTask.cancel(true);
        }
        if (activation.progressDialog.isShowing()) {
            activation.progressDialog.dismiss();
        }
        currentTask = null;
    }

    /**
     * Listeners are kept in a set, so adding the same listener twice registers it once; this class
     * has no method that removes one.
     */
    public void addListener(SerialListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns true when it shows the expiry dialog. It gathers every stored serial whose product
     * is in the catalog, clears the "already reported" marks of serials whose product is
     * SERIAL-typed, and reports the UNKNOWN-typed ones that are not yet marked in one dialog.
     */
    public boolean checkExpiredSerials(ExpiredSerialNotifier notifier) {
        boolean needToShowDialog;
        List<SerialEntry> storeExpiredSerials = new ArrayList<SerialEntry>();
        List<SerialEntry> serialExpiredSerials = new ArrayList<SerialEntry>();
        // Serials are stored per product: the set under serialsKey lists product ids, and each
        // serial sits under serialKeyPrefix, an underscore and the id, so the id 42 is read from
        // serialKeyPrefix_42.
        Set<String> productIds = LicenseState.records().getStringSet(
                LicenseState.serialsKey, new HashSet<String>());
        List<SerialEntry> storedSerials = new ArrayList<SerialEntry>(productIds.size());
        for (String productId : productIds) {
            String serial = LicenseState.records().getString(
                    LicenseState.serialKeyPrefix + "_" + productId, "");
            if (!TextUtils.isEmpty(serial)) {
                Product2 product = ProductCatalog.getInstance().findProduct(productId);
                if (product != null) {
                    storedSerials.add(new SerialEntry(product, serial));
                }
            }
        }
        for (SerialEntry entry : storedSerials) {
            // An UNKNOWN type puts the serial on the list to report; a SERIAL type puts it on the
            // list whose marks are cleared, so it is reported again if it later turns UNKNOWN;
            // other types are left alone.
            LicenseState source = LicenseState.typeOf(entry.product);
            if (source == LicenseState.UNKNOWN) {
                storeExpiredSerials.add(entry);
                continue;
            }
            if (source == LicenseState.SERIAL) {
                serialExpiredSerials.add(entry);
            }
        }
        notifier.clearExpired(serialExpiredSerials);
        List<SerialEntry> entries
                = new ArrayList<SerialEntry>(storeExpiredSerials);
        // Skip serials the user has already been told about.
        for (Iterator<SerialEntry> it = entries.iterator(); it.hasNext(); ) {
            SerialEntry entry = it.next();
            if (notifier.prefs.contains(notifier.getExpiryKey(entry))) {
                it.remove();
            }
        }
        if (!entries.isEmpty()) {
            needToShowDialog = true;
            // The product names are HTML, so fromHtml turns their b and br tags into styled text
            // and line breaks.
            Spanned notifyMessage = Html.fromHtml(
                    ResourceUtils.getFormattedString("enter_serial_expired_dialog",
                    new Object[] { notifier.buildMessage(entries).toString() }));
            // German has its own plural text when more than one serial is listed; other locales
            // use the single form for any count.
            if (entries.size() > 1 &&
                    LaunchApplication.appContext.getResources()
                            .getString(R.string.locale).equals("de")) {
                notifyMessage = Html.fromHtml(
                        ResourceUtils.getFormattedString("enter_serial_expired_dialog_plural",
                                new Object[]{
                                        notifier.buildMessage(entries).toString()}));
            }
            // The serials are not marked as reported until this runnable runs from the dialog
            // shown with the OK label.
            PurchaseDialogs.showMessage(notifier.activity, null, notifyMessage,
                    false, ResourceUtils.getString(R.string.ok),
                    new ExpiredSerialNotifyRunnable(notifier, entries));
        } else {
            needToShowDialog = false;
        }
        return needToShowDialog;
    }

    /**
     * Holds the activity and callback for the expiry dialog and the preferences that record which
     * serials have been reported, one key per serial.
     */
    public static class ExpiredSerialNotifier {

        public final FragmentActivity activity;
        public final Runnable callback;
        public final SharedPreferences prefs;

        public ExpiredSerialNotifier(FragmentActivity activity, Runnable callback) {
            this.activity = activity;
            this.callback = callback;
            prefs = ListType.getPreferences(LaunchApplication.appContext,
                    ListType.SerialExpNotifier, false);
        }

        /**
         * The key is "exp-" followed by the serial, so AB12F0-12345-67890-12345 maps to
         * exp-AB12F0-12345-67890-12345; two products with the same serial share one mark.
         */
        public final String getExpiryKey(SerialEntry serialEntry) {
            return "exp-" + serialEntry.serial;
        }

        /**
         * Removes the mark of each entry that has one, so that serial is reported again the next
         * time it is found expired; each removal is applied on its own.
         */
        public void clearExpired(List<SerialEntry> expiredEntries) {
            for (SerialEntry serialEntry : expiredEntries) {
                if (prefs.contains(getExpiryKey(serialEntry))) {
                    prefs.edit().remove(getExpiryKey(serialEntry)).apply();
                }
            }
        }

        /**
         * Builds the HTML name list: each name in bold, names separated by br, then two br before
         * the following text. For products A and B this gives <b>A</b><br/><b>B</b><br/><br/>.
         */
        public final StringBuilder buildMessage(List<SerialEntry> entries) {
            StringBuilder html = new StringBuilder();
            String separator = "";
            for (SerialEntry serialEntry : entries) {
                html.append(separator).append("<b>")
                        .append(serialEntry.product.getText(" ", false))
                        .append("</b>");
                if (separator.isEmpty()) {
                    separator = "<br/>";
                }
            }
            html.append("<br/><br/>");
            return html;
        }

        /**
         * Stores the current time under each entry's key; checkExpiredSerials only tests whether
         * the key exists, so the time is not read there.
         */
        public final void markNotified(List<SerialEntry> entries) {
            long nowTime = System.currentTimeMillis();
            for (SerialEntry serialEntry : entries) {
                prefs.edit().putLong(getExpiryKey(serialEntry), nowTime).apply();
            }
        }
    }

    public static class SerialEntry {

        public final Product2 product;
        public final String serial;

        public SerialEntry(Product2 product, String serial) {
            this.product = product;
            this.serial = serial;
        }
    }

    /**
     * Requests READ_PHONE_STATE and then starts an online activation of the entered serial for the
     * given products. setResult ignores the permission result, so the activation starts whether or
     * not the permission was granted.
     */
    public static class SerialPermissionCheck extends PermissionHolder {

        /**
         * Dialog with the text field.
         */
        public final Dialog dialog;

        /**
         * Products.
         */
        public final LinkedList<Product2> products;

        /**
         * Serial number.
         */
        public final String serialKey;

        /**
         * Constructor.
         *
         * @param activity Activity.
         * @param dialog Dialog with the text field.
         * @param products Products.
         * @param serialKey Serial number.
         */
        public SerialPermissionCheck(ActionBarActivity activity,
                Dialog dialog, LinkedList<Product2> products, String serialKey) {
            super(activity, Manifest.permission.READ_PHONE_STATE);
            this.dialog = dialog;
            this.products = products;
            this.serialKey = serialKey;
        }

        @Override
        public PermissionHolder.SenderType getSenderType() {
            return PermissionHolder.SenderType.SERIAL;
        }

        @Override
        public void setResult(PermissionHolder.PermissionResult result) {
            SerialManager serialManager = SerialManager.getInstance();
            ActionBarActivity activity = getActivity();
            // clearActive runs first, so only one activation is tracked and any earlier one's late
            // result is discarded.
            serialManager.clearActive();
            serialManager.currentTask = new OnlineSerialActivation(activity,
                    dialog, products, serialKey);
            serialManager.currentTask.start();
        }
    }

    /**
     * Called once an activation has stored the serial, with that activation's product list.
     */
    public interface SerialListener {

        void onProductsChanged(LinkedList<Product2> products);
    }


    /**
     * One activation attempt. A subclass runs the check and passes the outcome to
     * onActivationResult, which stores licenses and reports to the user; clearActive sets finished
     * so that a late outcome is dropped.
     */
    abstract static class SerialActivation {

        /**
         * Set when the task has been cancelled.
         */
        public boolean finished;

        /**
         * Activity context.
         */
        public final ActionBarActivity activity;

        /**
         * Activation dialog.
         */
        public final Dialog dialog;

        /**
         * Products.
         */
        public final LinkedList<Product2> products;

        /**
         * Serial number.
         */
        public final String serialKey;

        /**
         * Constructor.
         *
         * @param activity   Activity.
         * @param activation Activation dialog.
         * @param products   Products.
         * @param serialKey  Serial number.
         */
        public SerialActivation(ActionBarActivity activity, Dialog activation,
                LinkedList<Product2> products, String serialKey) {
            this.activity = activity;
            this.dialog = activation;
            this.products = products;
            this.serialKey = serialKey;
        }

        /**
         * Start the activation task.
         */
        public abstract void start();

        /**
         * Send broadcast with activation result.
         *
         * @param requestCode Request code.
         * @param result PurchaseResult.
         * @param products Activated products.
         */
        public final void sendResult(int requestCode,
                Pair<PurchaseResult, String[]> result,
                LinkedList<Product2> products) {
            // A new action built from the current time makes this intent differ from earlier ones,
            // so createPendingResult does not hand back an existing PendingIntent that still
            // carries old extras.
            String action = "PENDING_SERIAL_" + System.currentTimeMillis();
            Intent intent = new Intent(action);
            Bundle bundle = new Bundle();
            // Code 6666 carries the result strings and the activated product ids, 5555 only the
            // result strings; any other code sends an empty bundle.
            switch (requestCode) {
                case 6666:
                    ArrayList<Object> productIds
                            = new ArrayList<Object>();
                    for (Product2 product : products) {
                        productIds.add(product.id);
                    }
                    bundle.putSerializable("RESULT_SERIAL", result.second);
                    bundle.putSerializable("PRODUCT_IDS", productIds);
                    break;
                case 5555:
                    bundle.putSerializable("RESULT_SERIAL", result.second);
                    break;
            }
            intent.putExtras(bundle);
            // createPendingResult delivers the intent with this request code back to the
            // activity's onActivityResult.
            PendingIntent pendingIntent = activity.createPendingResult(
                    requestCode, intent, 0);
            try {
                pendingIntent.send();
            } catch (Exception e) {
            }
        }

        /**
         * Called when activation has been performed.
         *
         * @param result PurchaseResult.
         */
        public final void onActivationResult(
                Pair<PurchaseResult, String[]> result) {
            // Check if the task is currently running.
            SerialManager serialManager
                    = SerialManager.getInstance();
            // currentTask is cleared only while it still points at this attempt, so a newer
            // activation started in the meantime stays tracked.
            if (serialManager.currentTask == this) {
                serialManager.currentTask = null;
            }

            // Skip results if the task was cancelled.
            if (finished) {
                return;
            }

            // Pass PurchaseResult.
            switch (result.first.ordinal()) {
                // Ordinal 0 stores the serial for every product, notifies each listener, then
                // shows the activation dialog, or sends request 6666 when the activity is in the
                // background; the entry dialog is dismissed in both cases.
                case 0:
                    for (Product2 product : products) {
                        // The third result string is stored with the serial only when the array
                        // holds exactly three strings; otherwise null is stored.
                        LicenseState.store(product, serialKey,
                                result.second.length == 3
                                        ? result.second[2] : null);
                    }
                    SerialManager listenerOwner
                            = SerialManager.getInstance();
                    LinkedList<Product2> products = this.products;
                    for (SerialListener listener : listenerOwner.listeners) {
                        listener.onProductsChanged(products);
                    }
                    if (activity.isInForeground()) {
                        // The first two result strings go to the dialog, so this result must carry
                        // at least two.
                        PurchaseDialogs.showActivated(activity, result.second[0],
                                result.second[1],
                                this.products.toArray(
                                        new Product2[this.products.size()]));
                    } else {
                        sendResult(6666, result,
                                this.products);
                    }
                    dialog.dismiss();
                    break;
                // Ordinal 1 shows the first result string as a message, or sends request 5555 in
                // the background; the entry dialog is left open.
                case 1:
                    if (activity.isInForeground()) {
                        DialogUtils.showMessage(activity, result.second[0]);
                    } else {
                        sendResult(5555, result,
                                this.products);
                    }
                    break;

                default:
                    // Any other ordinal throws, after currentTask has already been cleared.
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Activation task.
     */
    static class OnlineSerialActivation
            extends SerialActivation {

        /**
         * Activation task.
         */
        public AsyncTask<Void, Void, Object> activationTask;

        /**
         * Progress dialog.
         */
        public ProgressDialog progressDialog;

        /**
         * Constructor.
         *
         * @param activity   Activity.
         * @param activation Activation dialog.
         * @param products   Products.
         * @param serialKey  Serial number.
         */
        public OnlineSerialActivation(ActionBarActivity activity,
                Dialog activation, LinkedList<Product2> products, String serialKey) {
            super(activity, activation, products, serialKey);
        }

        /**
         * Create request for serial activation API.
         *
         * @param context Activity context.
         * @return Request.
         */
        public final ClientContext createRequest(Context context) {
            return new SerialContextHolder(this, context);
        }

        /**
         * Shows a progress dialog that the back button can cancel through
         * CancelSerialDialogListener, then runs SerialCheckTask in parallel; both are kept in
         * fields because clearActive cancels the task and dismisses the dialog.
         */
        @Override
        public void start() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(
                    R.string.enter_serial_progress_text));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(
                    new CancelSerialDialogListener(this));
            progressDialog.show();
            activationTask = new SerialCheckTask(this);
            Utils.executeParallel(activationTask, new Void[0]);
        }
    }
}
