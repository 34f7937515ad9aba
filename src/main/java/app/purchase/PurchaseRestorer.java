/*
 * Coordinates restoring purchases. A lazily created singleton keeps at most one current restore
 * task, cancels any earlier one before starting another, and fans results out to registered
 * callbacks. A RestoreTask collects its results into a map and calls onResult. onResult applies
 * licences for in-app items, migrated products, standalone apps and serial activations, merges
 * refunds and notifies listeners. It then either ends silently, shows an empty-result dialog,
 * shows a success dialog or sends a pending result. DrmPackageScanner asks installed standalone
 * packages one at a time through a license checker and reports the answers through its scan
 * callback.
 */
package app.purchase;

import android.accounts.Account;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import app.billing.BillingModels.InAppItem;
import app.billing.BillingModels.InAppResponse;
import app.flow.purchase.account.AccountHelper;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.catalog.ProductFlag;
import app.dialog.AnalyticsTag;
import app.purchase.bundle.BundleInfo;
import app.purchase.license.LicenseProvider;
import app.license2.LicenseChecker;
import app.license2.LicenseResponse;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.LaunchApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class PurchaseRestorer {
    /**
     * Public and mutable. getInstance only creates an instance while this is null, so whatever is
     * stored here is reused by every caller.
     */
    public static PurchaseRestorer instance;

    /**
     * Registered result callbacks, with an initial capacity of 2. Because this is a set, a
     * callback added twice is still notified only once per run.
     */
    public final HashSet<RestoreCallback> listeners = new HashSet<>(2);
    /**
     * The running task, or null. cancel clears it, and so does onResult when the finishing task is
     * still current. isRunning looks only at this field.
     */
    public RestoreTask currentTask;

    /**
     * Receives the restored and refunded products, but only when a run found at least one purchase
     * or refund.
     */
    public interface RestoreCallback {
        void onRestored(HashSet<Product2> restored, ArrayList<Product2> refunded);
    }

    /**
     * Per-task listener, called only for SUCCESS results: onPurchasesFound when the restored set
     * is non-empty, onEmpty when it is empty.
     */
    public interface RestoreResultListener {
        void onPurchasesFound(HashSet<Product2> restored);

        void onEmpty();
    }

    /**
     * Result listener that ignores found purchases
     */
    public abstract static class SimpleRestoreResultListener implements RestoreResultListener {
        /**
         * Does nothing, so a subclass only has to implement onEmpty.
         */
        @Override
        public void onPurchasesFound(HashSet<Product2> restored) {
        }
    }

    /**
     * The first call builds the instance; every later call returns the stored one. There is no
     * locking.
     */
    public static PurchaseRestorer getInstance() {
        if (instance == null) {
            instance = new PurchaseRestorer();
        }
        return instance;
    }

    /**
     * Starts an interactive restore for the given product ids, with no accounts, through start
     * rather than execute. Any earlier task is cancelled first.
     */
    public void restore(ContextWrapper context, ArrayList<String> productIds) {
        cancel();

        currentTask = new RestoreFlow(context, true, null);
        currentTask.start(productIds);
    }

    /**
     * Interactive restore over the given accounts, with the forced-UI flag off and no result
     * listener.
     */
    public void restorePurchases(ContextWrapper context, Account[] accounts) {
        restoreInternal(context, true, accounts, false, null);
    }

    /**
     * The new task is stored as current before execute runs. A result delivered during execute
     * therefore still finds it current and clears the field.
     */
    public final void restoreInternal(ContextWrapper context, boolean checkIvsSerial,
                                 Account[] accounts, boolean forceShowUi, RestoreResultListener listener) {
        cancel();

        final RestoreFlow task = new RestoreFlow(context, checkIvsSerial, accounts);
        task.forceRestore = forceShowUi;
        task.listener = listener;
        currentTask = task;
        currentTask.execute();

        if (!checkIvsSerial) {
            LaunchApplication application = LaunchApplication.instance;
        }
    }


    /**
     * Notification runs over a copy of the set, so a callback can register or unregister listeners
     * mid-loop without a ConcurrentModificationException.
     */
    public final void notifyListeners(HashSet<Product2> restored, ArrayList<Product2> refunds) {
        final HashSet<RestoreCallback> copy = new HashSet<>(listeners);
        for (RestoreCallback l : copy) {
            l.onRestored(restored, refunds);
        }
    }

    /**
     * Cancelling with no current task does nothing. Otherwise it marks the task cancelled, so a
     * late onResult returns early, and stops an unfinished request task. It also closes a showing
     * progress dialog, stops the scanner and its license checker, and then forgets the task.
     */
    public void cancel() {
        if (currentTask == null) {
            return;
        }

        currentTask.cancelled = true;
        // The current task must be a RestoreFlow, because this cast is unchecked.
        final RestoreFlow flow = (RestoreFlow) currentTask;
        final AsyncTask<Void, Void, Object> requestTask = flow.task;
        // cancel(true) allows the running request thread to be interrupted. A finished task is
        // left alone.
        if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
            flow.task.cancel(true);
        }
        final ProgressDialog progressDialog = flow.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            flow.progressDialog.dismiss();
        }
        final DrmPackageScanner scanner = flow.restoreCallback;
        if (scanner != null) {
            // With this flag set, the scanner's onResult ignores any answer that still arrives and
            // starts no further checks.
            scanner.cancelled = true;
            final LicenseChecker downloader = scanner.downloader;
            if (downloader != null) {
                downloader.demolish();
            }
        }
        currentTask = null;
    }

    /**
     * True from the moment a task is stored until cancel or the task's own onResult clears it.
     */
    public boolean isRunning() {
        return currentTask != null;
    }

    /**
     * Base class for the restoring process
     */
    public abstract static class RestoreTask {
        /**
         * With an ActionBarActivity context, true makes onResult skip its empty, success and error
         * dialogs. forceRestore additionally skips the empty dialog. A true cancelled flag makes
         * onResult return without doing anything.
         */
        public final boolean interactive;
        public final ContextWrapper context;
        public final Account[] accounts;
        public ProgressDialog progressDialog;
        public boolean cancelled;
        public boolean forceRestore;

        public RestoreResultListener listener = null;

        public RestoreTask(ContextWrapper context, boolean interactive, Account[] accounts) {
            super();
            this.interactive = interactive;
            this.context = context;
            this.accounts = accounts;
        }

        public abstract void execute();

        public abstract void start(ArrayList<String> productIds);

        /**
         * By default every activity result is declined by returning false.
         */
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }

        /**
         * The task first removes itself as current if it still is, then stops if cancelled. A
         * cancelled task therefore never notifies listeners, records purchases or shows anything.
         */
        public final void onResult(final Pair<PurchaseResult, Object> result) {
            PurchaseRestorer thisRestorer = PurchaseRestorer.getInstance();
            if (thisRestorer.currentTask == this) {
                thisRestorer.currentTask = null;
            }
            if (cancelled) {
                return;
            }
            // Expected shapes of result.second: for SUCCESS a map keyed by strings, for ERROR a
            // message String. BAD returns without any effect.
            switch (result.first) {
                case BAD:
                    break;
                case SUCCESS:
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> map = (Map<String, Object>) result.second;
                    // The in_app entry must be present. If it is missing, inapps is null and the
                    // loop below throws a NullPointerException.
                    final InAppResponse inapps = (InAppResponse) map.get("in_app");
                    // This preference is written before any item is examined, even when no item
                    // matches a catalog product.
                    DialogUtils.getPreferences().edit().putBoolean("migration_launched_first_time", true).apply();

                    final HashSet<Product2> restored = new HashSet<>();
                    boolean anyPurchase = false;
                    // Items whose id is not in the catalog are skipped entirely. Every matched
                    // item gets its licence set and its purchase recorded, and it counts as a
                    // purchase whatever its state.
                    for (final InAppItem item : inapps.items) {
                        final String id = String.valueOf(item.productId);
                        final Product2 product = ProductCatalog.getInstance().findProduct(id);
                        if (product == null) {
                            continue;
                        }
                        LicenseState.setLicense(product, item);
                        // Only state "0" adds to the restored set. A collection contributes its
                        // bundle's items instead of itself, and nothing at all when the catalog
                        // has no bundle for it.
                        if ("0".equals(item.state)) {
                            if (product.isCollection()) {
                                final BundleInfo bundleInfo = ProductCatalog.getInstance().getProductOffers().bundleFor(product);
                                if (bundleInfo != null) {
                                    restored.addAll(bundleInfo.items);
                                }
                            } else {
                                restored.add(product);
                            }
                        } else {
                            LaunchApplication application = LaunchApplication.instance;
                        }
                        AccountHelper.instance.recordPurchase(LaunchApplication.instance, product, item);
                        anyPurchase = true;
                    }

                    // Each migrated product is licensed with false and is added to the restored
                    // set.
                    if (map.containsKey("migration")) {
                        for (final Product2 product : (Set<Product2>) map.get("migration")) {
                            LicenseState.setLicense(product, false);
                            restored.add(product);
                            anyPurchase = true;
                        }
                    }

                    // Entries whose value is false are skipped. The scanner records false for a
                    // null response or one that was not granted.
                    if (map.containsKey("standalones")) {
                        for (final Map.Entry<Product2, Boolean> s : ((Map<Product2, Boolean>) map.get("standalones")).entrySet()) {
                            final Product2 product = s.getKey();
                            if (!s.getValue()) {
                                continue;
                            }
                            LicenseState.setLicense(product, true);
                            restored.add(product);
                            anyPurchase = true;
                        }
                    }

                    final LinkedList<Product2> purchasedProducts = new LinkedList<>();
                    final LinkedList<Product2> refundedProducts = new LinkedList<>();
                    boolean anyIvs = false;

                    // Both lists go in empty and are read afterwards as the purchased and refunded
                    // serial products. Only purchasedProducts joins the restored set, and a true
                    // return also counts as a purchase.
                    if (map.containsKey("ivs-serial")) {
                        anyIvs = LicenseProvider.instance.updateActivations((Map<Product2, Object>) map.get("ivs-serial"), purchasedProducts, true, refundedProducts);
                        anyPurchase |= anyIvs;
                        restored.addAll(purchasedProducts);
                    }

                    // Refunds start from the map's refund list when present, otherwise from an
                    // empty list. Serial refunds are appended in place without duplicates: for
                    // example, refund [A] plus refundedProducts [A, B] gives [A, B].
                    ArrayList<Product2> refunds = (ArrayList<Product2>) map.get("refund");
                    if (refunds == null) {
                        refunds = new ArrayList<>();
                    }
                    for (final Product2 refund : refundedProducts) {
                        if (!refunds.contains(refund)) {
                            refunds.add(refund);
                        }
                    }

                    // A run with neither a purchase nor a refund notifies no callback, even on
                    // success.
                    if (anyPurchase || !refunds.isEmpty()) {
                        final PurchaseRestorer acquirer = PurchaseRestorer.getInstance();
                        acquirer.notifyListeners(restored, refunds);
                    }
                    // The licence sync happens here only when shouldShowUi(false) is true and a
                    // serial activation was seen. In the empty-dialog path, RestoreReceiver makes
                    // the same call when that dialog is dismissed.
                    if (shouldShowUi(false) && anyIvs) {
                        AccountHelper.licenseSync.update(purchasedProducts, refundedProducts);
                    }

                    // onEmpty fires before the UI check, so the listener hears about it even when
                    // no dialog appears.
                    if (restored.isEmpty()) {
                        if (listener != null) {
                            listener.onEmpty();
                        }
                        // A true answer comes from a non-activity context or from an interactive
                        // or forced run, and ends the case with no dialog. The dialog appears only
                        // for an unforced, non-interactive run in an ActionBarActivity.
                        if (shouldShowUi(true)) {
                            break;
                        }

                        // Both casts hold because shouldShowUi(true) returns false only for an
                        // ActionBarActivity context. The current language variant picks which
                        // empty-message string id is used.
                        PurchaseDialogs.showDialog((FragmentActivity) context, true, null,
                                context.getString(Language.Variant.current.getId(R.string.restore_purchasing_empty, R.string.restore_purchasing_empty_standalone)),
                                context.getString(R.string.restore_more_purchases_instruction),
                                AnalyticsTag.PURCHASES_EMPTY_BOUGHT_TAG,
                                new RestoreReceiver(this, anyIvs, purchasedProducts, refundedProducts,
                                        (ActionBarActivity) context));
                    } else {
                        if (listener != null) {
                            listener.onPurchasesFound(restored);
                        }
                        // The success dialog or pending result likewise happens only for a
                        // non-interactive run in an ActionBarActivity.
                        if (shouldShowUi(false)) {
                            break;
                        }
                        final ActionBarActivity ctx = (ActionBarActivity) context;

                        // The ids come from a HashSet, so their order in the list is not fixed.
                        final ArrayList<CharSequence> products = new ArrayList<>();
                        for (final Product2 product : restored) {
                            products.add(product.id);
                        }
                        // A foreground activity shows the success dialog directly. Otherwise the
                        // ids are sent back to the same activity as a pending result.
                        if (ctx.isInForeground()) {
                            PurchaseDialogs.showRestoreSuccess(ctx, Language.Variant.current.getId(R.string.restore_purchasing_success, R.string.restore_purchasing_success_single_product), products);
                        } else {
                            // send pending intent
                            final Intent intent = new Intent((new StringBuilder("PENDING_PURCHASES_")).append(System.currentTimeMillis()).toString());
                            final Bundle bundle = new Bundle();
                            bundle.putSerializable("listProductIds", products);
                            intent.putExtras(bundle);
                            // createPendingResult with flags 0 delivers the intent to this
                            // activity's onActivityResult under request code 7777. The action
                            // includes the current time in milliseconds, so each intent is
                            // distinct.
                            final PendingIntent replyIntent = ctx.createPendingResult(7777, intent, 0);
                            try {
                                replyIntent.send();
                            } catch (Exception e) {

                            }
                        }

                    }
                    break;
                case ERROR:
                    // An error message is shown only for a non-interactive run whose context is an
                    // ActionBarActivity and also a FragmentActivity.
                    if (!shouldShowUi(false)) {
                        if (context instanceof FragmentActivity) {
                            DialogUtils.showMessage((FragmentActivity) context, (String) result.second);
                        }
                    }
                    break;
                // Any PurchaseResult value other than these three throws IllegalArgumentException.
                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * Returns true for any context that is not an ActionBarActivity. For an ActionBarActivity
         * it returns interactive, or interactive || forceRestore when allowForced is set; onResult
         * treats true as "skip the dialog". Example: with an activity context, interactive false
         * and forceRestore true, it gives false for allowForced false and true for allowForced
         * true.
         */
        public final boolean shouldShowUi(boolean allowForced) {
            if (context instanceof ActionBarActivity) {
                if (allowForced) {
                    return interactive || forceRestore;
                }
                return interactive;
            } else {
                return true;
            }
        }
    }

    /**
     * Scans DRM service packages to detect installed dictionaries and passes valid products to callback for further
     * validation
     */
    public static class DrmPackageScanner implements LicenseChecker.LicenseCallback {

        /**
         * DrmPackageScanner works as a queue. scanPackages fills found and pending, and startNext
         * takes one package per license check. Each onResult records the answer and starts the
         * next check until pending is empty, then passes standalone and failed to the callback.
         */
        public final Context context;
        /**
         * Packages still waiting to be asked. startNext removes from the head, so this must be
         * non-empty when it is called, or remove throws NoSuchElementException.
         */
        public final LinkedList<String> pending;
        /**
         * Packages that passed the signature and service-list checks but have no service whose
         * name ends in DrmInformerService.
         */
        public final LinkedList<String> failed;
        public final ScanCallback callback;
        /**
         * Maps a package name to its catalog product, for packages that expose the informer
         * service. onResult uses it to map an answer back to its product.
         */
        public final HashMap<String, Product2> found;
        /**
         * One entry per answer received, mapping a product to whether its app granted.
         */
        public final HashMap<Product2, Boolean> standalone;
        /**
         * Only the latest checker is kept, and that is the one cancel stops.
         */
        public LicenseChecker downloader;
        public boolean cancelled;

        public DrmPackageScanner(Context context, ScanCallback callback) {
            this.context = context;
            this.callback = callback;
            pending = new LinkedList<>();
            failed = new LinkedList<>();
            found = new HashMap<>();
            standalone = new HashMap<>();
        }

        /**
         * Each check gets a 30-second timeout and reports back to this scanner's onResult.
         */
        public void startNext() {
            downloader = new LicenseChecker(context, pending.remove());
            downloader.timeoutMillis = 30000L;
            downloader.onResult(this);
        }

        /**
         * Collects the already bought products: catalog items in state "0", plus the restored set
         * when one is given. It then examines every standard product that has a standalone package
         * name and is not already bought.
         */
        public void scanPackages(InAppResponse inAppResponse, HashSet<Product2> restored) {
            final HashSet<Product2> bought = new HashSet<>();
            for (final InAppItem item : inAppResponse.items) {
                final Product2 product = ProductCatalog.getInstance().findProduct(String.valueOf(item.productId));
                if (product == null) {
                    continue;
                }
                if ("0".equals(item.state)) {
                    bought.add(product);
                }
            }
            if (restored != null) {
                bought.addAll(restored);
            }
            final PackageManager manager = context.getPackageManager();
            for (final Product2 product : ProductCatalog.getInstance().getStandardProducts()) {
                final String packageName = ProductFlag.getStandalonePackageName(product);
                if (packageName != null && !bought.contains(product)) {
                    final PackageInfo pi;
                    // A package that is not installed or cannot be read is skipped.
                    try {
                        pi = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES | PackageManager.GET_SERVICES);
                    } catch (Exception e) {
                        continue;
                    }
                    final Signature[] sign = pi.signatures;
                    // Only the first signature is compared, against a fixed expected certificate
                    // string. A package with no first signature, or a different one, is skipped.
                    if (sign.length == 0 || sign[0] == null) {
                        continue;
                    }
                    if (!"3082026f308201d8a003020102020449461c61300d06092a864886f70d0101050500307b310b3009060355040613025255310f300d060355040813064d6f736b6175310f300d060355040713064d6f736b6175311f301d060355040a131650617261676f6e20536f6674776172652047726f7570310d300b060355040b130453484444311a3018060355040313117777772e70656e7265616465722e636f6d3020170d3038313231353038353931335a180f32303633303931383038353931335a307b310b3009060355040613025255310f300d060355040813064d6f736b6175310f300d060355040713064d6f736b6175311f301d060355040a131650617261676f6e20536f6674776172652047726f7570310d300b060355040b130453484444311a3018060355040313117777772e70656e7265616465722e636f6d30819f300d06092a864886f70d010101050003818d0030818902818100984c7f0af06f9c9b8626ae3b2fb1065183985205901afa67e337d4a69b1a666b4450df1f9ad93b18b37b389c185ed399e2b22f48cd2545395853e9a2892ab8fba65de56e9713d8376180e5955ece5d4910c4f56e391cd2b63117f90042cafb11f48a5cb3f0e27851f62b04279abb9408713d3ef1dc25cc8585e536709fbf78830203010001300d06092a864886f70d0101050500038181007a7f68fb57bbabf77fa66b47ac35c2086cea7942b3fd93956fc0cb4480c230adf236e56126a46221e4ea911f93100c6c4156399728aa3e1367fccb9da2a135859b5e09f8db686e96783762ae4d3faec0e2222b6af763f19a64a68977801a6b1a8bc328bd9c4fc7f308390ccc4e17935656bc2d3b211ccb545079f7f79a0f448a".equals(sign[0].toCharsString())) {
                        continue;
                    }
                    final ServiceInfo[] services = pi.services;
                    if (services == null || services.length == 0) {
                        continue;
                    }
                    // The first service whose name ends with DrmInformerService marks the package
                    // as found.
                    for (final ServiceInfo service : services) {
                        if (service.name.endsWith("DrmInformerService")) {
                            found.put(packageName, product);
                            break;
                        }
                    }
                    if (!found.containsKey(packageName)) {
                        failed.add(packageName);
                    }
                }
            }

            // When nothing was found, the callback is told at once with an empty standalone map.
            // Otherwise every found package is queued and the first check starts. In both cases
            // the callback must be a RestoreDoneCallback, because it is cast before use.
            if (found.isEmpty()) {
                ((RestoreDoneCallback) callback).notifyDone(standalone, failed);
            } else {
                pending.addAll(found.keySet());
                startNext();
            }
        }

        @Override
        public void onResult(LicenseResponse result) {
            // After cancel, answers are dropped, no further check starts and the callback is never
            // told.
            if (cancelled) {
                return;
            }
            // An answer counts as granted only when the response is non-null and granted is set; a
            // null response records false. The product is looked up by the package the current
            // checker was asked about.
            standalone.put(found.get(downloader.servicePackage), result != null && result.granted);
            // An empty queue means this was the last package, so the callback receives the full
            // results.
            if (pending.isEmpty()) {
                ((RestoreDoneCallback) callback).notifyDone(standalone, failed);
            } else {
                startNext();
            }
        }

        /**
         * Signals about DRM scanning progress completion
         */
        public interface ScanCallback {
            /**
             * The scan is done: what each asked app answered for its product, and the packages
             * that had no informer service to ask.
             */
            void notifyDone(HashMap<Product2, Boolean> standalones, LinkedList<String> failedPackages);
        }
    }
}
