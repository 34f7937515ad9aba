/*
 * Provides licensing backed by an IVS account: it registers in-app purchases and account deletions
 * with the IVS service, and turns the account's activated serials into per-product activations.
 * Outgoing requests are first written to the "IVS" shared preferences and then sent by RequestTask
 * subclasses. These tasks wait five seconds, retry after a failed status and clear the stored
 * entry once a settling status arrives; while the device is offline, a connectivity receiver holds
 * the request instead. syncOnStart picks up deletions and registrations left from earlier runs.
 * Serial loading goes through at most one SerialsLoader at a time, and the static loadSerials,
 * clearLoader and updateActivations forward to the instance.
 */
package ivs;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import app.analytics.ProductOrigin;
import app.analytics.PurchaseSource;
import app.billing.BillingModels;
import app.catalog.IvsIdField;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.purchase.DialogShower;
import app.purchase.LicenseState;
import app.purchase.PurchaseRestorer;
import app.purchase.license.LicenseProvider;
import app.flow.purchase.account.dialog.MultiSelectDialog;
import app.purchase.util.AppUtils;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;

import ivs.dialog.IvsPurchaseDialog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import lib.ivs.api.client.DeleteRequest;
import lib.ivs.api.client.IvsClient;
import lib.ivs.api.client.RegisterPurchaseRequest;
import lib.ivs.api.client.core.IvsException;
import lib.ivs.api.client.core.IvsStatus;
import lib.ivs.api.client.model.DeviceInfo;
import lib.ivs.api.client.model.IvsActivatedCustomerSerials;
import lib.ivs.api.client.model.IvsSerial;
import lib.ivs.api.client.model.PurchaseRegistration;
import lib.ivs.api.client.model.SerialItem;
import lib.ivs.api.client.model.UserData;

import org.json.JSONArray;
import org.json.JSONException;

public class IvsActivation extends LicenseProvider {

    /**
     * The three PENDING_DELETE keys hold the login, password and Facebook token of a queued
     * account deletion; syncOnStart acts only when the first two are both present.
     */
    private static final String PENDING_DELETE_REQUEST_USER_KEY = "PENDING_DELETE_REQUEST_USER_KEY";
    private static final String PENDING_DELETE_REQUEST_PASS_KEY = "PENDING_DELETE_REQUEST_PASS_KEY";
    private static final String PENDING_DELETE_REQUEST_FB_TOKEN_KEY =
        "PENDING_DELETE_REQUEST_FB_TOKEN_KEY";
    /**
     * Pending purchase registrations are stored as one JSON array per login, under this prefix
     * followed by the login, so each account keeps its own queue.
     */
    private static final String PENDING_REGISTER_IAP_REQUEST_KEY_PREFIX =
        "PENDING_REGISTER_IAP_REQUEST_KEY_";
    private static final String IVS_SHARED_PREFERENCES = "IVS";
    /**
     * The serial load in progress, or null; refreshSerials starts a new one only while this is
     * null, and cancelLoader and clearLoader reset it.
     */
    public SerialsLoader loader;
    public static final String TAG = "shdd";

    /**
     * Parses the JSON array stored for userKey with PurchaseRegistration.fromJson into a set, so
     * duplicates collapse according to PurchaseRegistration's equality. When nothing is stored the
     * result is an empty set. Callers change the returned set and write it back themselves.
     */
    public static Set<PurchaseRegistration> getPendingRegisterRequests(Application app,
                                                                       String userKey) {
        SharedPreferences sharedPreferences =
            app.getSharedPreferences(IVS_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String pendingRegisterRequests = sharedPreferences.getString(
            PENDING_REGISTER_IAP_REQUEST_KEY_PREFIX + userKey, null);

        Set<PurchaseRegistration> requestSet = new HashSet<PurchaseRegistration>();

        if (pendingRegisterRequests != null) {

            ArrayList<PurchaseRegistration> requests = null;

            try {
                JSONArray registerPurchaseJSONArray = new JSONArray(pendingRegisterRequests);

                ArrayList<PurchaseRegistration> parsed = new ArrayList<PurchaseRegistration>();

                for (int i = 0; i < registerPurchaseJSONArray.length(); i++) {
                    PurchaseRegistration request =
                        PurchaseRegistration.fromJson(registerPurchaseJSONArray.getJSONObject(i));
                    parsed.add(request);
                }

                requests = parsed;

            } catch (JSONException e) {
            }

            requestSet = new HashSet<PurchaseRegistration>(requests);
        }

        return requestSet;
    }

    /**
     * The deletion credentials are written before anything is sent, so syncOnStart can resume the
     * request after a restart; in this class they are removed only by
     * DeleteRequestTask.finishRequest or by syncOnStart.
     */
    public static void queueDeleteRequest(final Application app,
                                          final IvsStorage store,
                                          final UserData request) {
        app.getSharedPreferences(IVS_SHARED_PREFERENCES, Context.MODE_PRIVATE)
            .edit().putString(PENDING_DELETE_REQUEST_USER_KEY, request.login)
            .putString(PENDING_DELETE_REQUEST_PASS_KEY,
                                request.password)
            .putString(PENDING_DELETE_REQUEST_FB_TOKEN_KEY,
                                request.facebookToken)
            .apply();

        // Online, the task starts right away with attempt 0; offline, a connectivity receiver
        // holds the request until the network changes.
        if (AppUtils.isOnline()) {
            Utils.executeSerial(new DeleteRequestTask(app, store, request, 0));
        } else {
            runDeleteOnConnectivityChange(app, store, request);
        }
    }

    /**
     * Adds purchase to the stored login's queue and starts sending it. Nothing happens when the
     * stored user data is invalid. A registration already in the queue is skipped with a warning,
     * so the same purchase is not queued twice while it is pending.
     */
    public static void registerPurchase(final Application app, PurchaseRegistration purchase) {

        final IvsStorage store = new IvsStorage(app);
        final UserData request = UserData.load(store);

        if (request.isInvalid()) {
            return;
        }

        Set<PurchaseRegistration> requests = getPendingRegisterRequests(app, request.login);

        if (requests.contains(purchase)) {

            Log.w(TAG, "IVS register purchase. Request duplicate: " + purchase.productId + " " +
                        purchase.purchaseState);

            return;
        }

        requests.add(purchase);

        // The queue is written back before the request starts, so the registration stays stored
        // until finishRequest removes it, even if the send fails or the process ends.
        app.getSharedPreferences(IVS_SHARED_PREFERENCES, Context.MODE_PRIVATE)
            .edit().putString(PENDING_REGISTER_IAP_REQUEST_KEY_PREFIX + request.login,
                                PurchaseRegistration.toJson(requests)).apply();

        if (AppUtils.isOnline()) {

            Utils.executeSerial(new RegisterPurchaseTask(app, store, request, purchase, 0));

        } else {

            // Offline, a RegisterPurchaseRunnable goes to a connectivity receiver instead of a
            // task being started.
            Runnable runnable = new RegisterPurchaseRunnable(app, purchase);

            runOnConnectivityChange(app, runnable);
        }
    }

    /**
     * Registers a new ConnectivityReceiver for CONNECTIVITY_ACTION on the application, carrying
     * the runnable; each call adds one more receiver.
     */
    public static void runOnConnectivityChange(final Application app, final Runnable runnable) {
        app.registerReceiver(new ConnectivityReceiver(app, runnable),
                                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Static helper that forwards to the instance method, passing cleanDBOnError through
     * unchanged.
     */
    public static Map loadSerials(IvsActivation activation, Context context, boolean cleanDBOnError) {
        return activation.loadSerials(context, cleanDBOnError);
    }

    /**
     * Clears the field only when finished is still the current loader. This way a loader that
     * refreshSerials or cancelLoader has already replaced cannot wipe out a newer one when it
     * completes.
     */
    public static void clearLoader(IvsActivation activation, SerialsLoader finished) {
        if (activation.loader == finished) {
            activation.loader = null;
        }
    }

    /**
     * Forwards to the inherited updateActivations with its third argument fixed to false.
     */
    public static boolean updateActivations(IvsActivation activation, Map serials, List products,
                                            LinkedList changes) {
        return activation.updateActivations(serials, products, false, changes);
    }

    /**
     * Sends one purchase registration; the purchase is passed to every retry, so each attempt
     * registers the same item.
     */
    private static class RegisterPurchaseTask extends RequestTask {

        public final PurchaseRegistration purchase;

        public RegisterPurchaseTask(Application app,
                                    IvsStorage store,
                                    UserData request,
                                    PurchaseRegistration purchase,
                                    int attempt) {

            super(app, store, request, attempt);
            this.purchase = purchase;
        }

        @Override
        public RequestTask retry(Application app,
                                 IvsStorage store,
                                 UserData request,
                                 int attempt) {

            return new RegisterPurchaseTask(app, store, request, purchase, attempt);
        }

        @Override
        public IvsStatus sendRequest(IvsStorage store,
                                     UserData request) {

            // Invalid user data returns PRE_SEND_INVALID_USER_DATA without any network call.
            IvsClient agent = new IvsClient(store);
            return request.isInvalid() ? IvsStatus.PRE_SEND_INVALID_USER_DATA
                    : agent.execute(request, new RegisterPurchaseRequest(agent, purchase));
        }

        /**
         * Rereads the stored queue instead of keeping a copy, so registrations added while this
         * task ran are kept. Only this purchase is removed, and the key itself is deleted once the
         * queue is empty.
         */
        @Override
        public void finishRequest(Application app, UserData request) {

            SharedPreferences.Editor editor =
                app.getSharedPreferences(IVS_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();

            Set<PurchaseRegistration> requests = getPendingRegisterRequests(app, request.login);

            requests.remove(purchase);

            if (requests.isEmpty()) {
                editor.remove(PENDING_REGISTER_IAP_REQUEST_KEY_PREFIX + request.login);
            } else {
                editor.putString(PENDING_REGISTER_IAP_REQUEST_KEY_PREFIX + request.login,
                    PurchaseRegistration.toJson(requests));
            }

            editor.apply();
        }
    }

    /**
     * Sends the account deletion for the given user data; finishing clears all three stored delete
     * keys together.
     */
    private static class DeleteRequestTask extends RequestTask {

        public DeleteRequestTask(Application app,
                                 IvsStorage store,
                                 UserData request,
                                 int attempt) {

            super(app, store, request, attempt);
        }

        @Override
        public RequestTask retry(Application app,
                                 IvsStorage store,
                                 UserData request,
                                 int attempt) {

            return new DeleteRequestTask(app, store, request, attempt);
        }

        @Override
        public IvsStatus sendRequest(IvsStorage store,
                                     UserData request) {

            IvsClient agent = new IvsClient(store);
            return request.isInvalid() ? IvsStatus.PRE_SEND_INVALID_USER_DATA
                    : agent.execute(request, new DeleteRequest(agent));
        }

        @Override
        public void finishRequest(Application app, UserData request) {

            app.getSharedPreferences(IVS_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .edit().remove(PENDING_DELETE_REQUEST_USER_KEY)
                .remove(PENDING_DELETE_REQUEST_PASS_KEY)
                .remove(PENDING_DELETE_REQUEST_FB_TOKEN_KEY).apply();
        }
    }

    /**
     * Same as runOnConnectivityChange, but wraps the delete in a DeleteRequestRunnable for the
     * given store and user data.
     */
    public static void runDeleteOnConnectivityChange(final Application app,
                                                     final IvsStorage store,
                                                     final UserData request) {
        Runnable runnable = new DeleteRequestRunnable(app, store, request);

        app.registerReceiver(new ConnectivityReceiver(app, runnable),
                                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Shared lifecycle of IVS requests: a background send after a fixed delay, then, on the main
     * thread, either finishRequest for a settling status or another attempt. Subclasses supply the
     * request itself, the copy used for a retry, and the clean-up.
     */
    private static abstract class RequestTask
            extends AsyncTask<Void, Void, IvsStatus> {

        /**
         * Only a weak reference to the application is held, so onPostExecute does nothing once the
         * application has been collected.
         */
        public final WeakReference<Application> appRef;
        public final IvsStorage store;
        public final UserData request;
        public final int attempt;

        public RequestTask(final Application app,
                           final IvsStorage store,
                           final UserData request,
                           final int attempt) {

            appRef = new WeakReference<Application>(app);
            this.store = store;
            this.request = request;
            this.attempt = attempt;
        }

        @Override
        public IvsStatus doInBackground(Void... params) {

            IvsStatus result = null;

            try {
                // Waits 5000 ms before each send, so retries are spaced at least five seconds
                // apart; an interrupt, as from AsyncTask.cancel(true), ends the task without
                // sending.
                Thread.sleep(1000 * 5);
            } catch (InterruptedException e) {
                return result;
            }

            result = this.sendRequest(store, request);

            return result;
        }

        @Override
        public void onPostExecute(IvsStatus result) {

            final Application app = appRef.get();

            // A cancelled task, or one whose application is gone, leaves the stored request in
            // place for a later start.
            if (!isCancelled() && app != null) {

                // the first two statuses settle the request, any other one is retried
                switch (result.ordinal()) {

                    case 0: {
                        finishRequest(app, request);
                        break;
                    }

                    case 1: {
                        finishRequest(app, request);
                        break;
                    }

                    default: {

                        if (!AppUtils.isOnline()) {
                            runDeleteOnConnectivityChange(app, store, request);
                        } else {
                            // Online retries stop once attempt reaches 10: the first send uses
                            // attempt 0 and retries use 1 to 10, so one online call leads to at
                            // most eleven sends.
                            if (attempt < 10) {
                                Utils.executeSerial(retry(app, store, request, attempt + 1));
                            }
                        }
                    }
                }
            }
        }

        public abstract RequestTask retry(Application app,
                                          IvsStorage store,
                                          UserData request,
                                          int attempt);

        public abstract IvsStatus sendRequest(IvsStorage store,
                                              UserData request);

        public abstract void finishRequest(Application app, UserData request);
    }

    /**
     * Passes every registration queued for the stored login to registerPurchase one at a time,
     * holding the same application lock that activatePurchase takes.
     */
    public static void registerPendingPurchases(final Application app) {

        IvsStorage store = new IvsStorage(app);
        UserData request = UserData.load(store);

        Set<PurchaseRegistration> requests = getPendingRegisterRequests(app, request.login);

        for (PurchaseRegistration purchase : requests) {
            synchronized (app) {
                registerPurchase(app, purchase);
            }
        }
    }

    /** Sends a registration already queued under the stored login, when there is one. */
    public static void sendPendingPurchase(final Application app, PurchaseRegistration purchase) {
        // Unlike registerPurchase, this adds nothing to the stored queue; on a settling status the
        // task's finishRequest still removes the purchase from it.
        final IvsStorage store = new IvsStorage(app);
        final UserData request = UserData.load(store);

        if (request.isInvalid()) {
            return;
        }

        Utils.executeSerial(new RegisterPurchaseTask(app, store, request, purchase, 0));
    }

    /**
     * Resumes work left from earlier runs. A stored account deletion is dropped when the stored
     * login matches its user and is queued again otherwise. After that, the pending purchase
     * registrations are passed on.
     */
    @Override
    public void syncOnStart(Application app) {

        SharedPreferences sharedPreferences =
            app.getSharedPreferences(IVS_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        if (sharedPreferences.contains(PENDING_DELETE_REQUEST_USER_KEY) &&
               sharedPreferences.contains(PENDING_DELETE_REQUEST_PASS_KEY)) {

                final IvsStorage store = new IvsStorage(app);
                final String userKey =
                    sharedPreferences.getString(PENDING_DELETE_REQUEST_USER_KEY, null);
                final UserData sameRequest = UserData.load(store);

                // A matching stored login means the pending deletion is discarded without being
                // sent, and all three keys are removed together.
                if (TextUtils.equals(sameRequest.login, userKey)) {

                    app.getSharedPreferences(IVS_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                        .edit().remove(PENDING_DELETE_REQUEST_USER_KEY)
                        .remove(PENDING_DELETE_REQUEST_PASS_KEY)
                        .remove(PENDING_DELETE_REQUEST_FB_TOKEN_KEY).apply();
                } else {
                    UserData request = null;

                    try {
                        if (sharedPreferences.contains(PENDING_DELETE_REQUEST_PASS_KEY)) {

                            String pass =
                                sharedPreferences.getString(PENDING_DELETE_REQUEST_PASS_KEY, null);

                            // Rebuilding user data from the stored password can throw
                            // IvsException, which is only logged; the stored keys then remain for
                            // the next start.
                            request = UserData.create(store, userKey, pass);

                        } else {

                            String fbToken =
                                sharedPreferences.getString(PENDING_DELETE_REQUEST_FB_TOKEN_KEY,
                                    null);

                            request = new UserData(userKey, null, fbToken);
                        }

                        queueDeleteRequest(app, store, request);
                    } catch (IvsException e) {
                        e.printStackTrace();
                    }
                }
            }

        registerPendingPurchases(app);
    }

    @Override
    public boolean needsActivation(Context context) {

        IvsStorage store = new IvsStorage(context);
        UserData request = UserData.load(store);

        if (request.isInvalid()) {
            return false;
        }

        return true;
    }

    /**
     * Sends each purchase stored by LicenseState through activatePurchase, so the same account and
     * IVS id checks apply to every one.
     */
    @Override
    public void activateStoredPurchases(final Application app) {

        List<Pair<Product2, BillingModels.InAppItem>> activations = LicenseState.getStoredPurchases();

        for (Pair<Product2, BillingModels.InAppItem> activation : activations) {
            activatePurchase(app, activation.first, activation.second);
        }
    }

    /**
     * Builds a PurchaseRegistration from the billing item and queues it. It does nothing when
     * there is no account or the product has no IVS id. The purchase time, state and IVS id are
     * parsed as numbers; a malformed value raises a RuntimeException that is only logged, and
     * nothing is queued.
     */
    @Override
    public void activatePurchase(final Application app,
                                 final Product2 product,
                                 final BillingModels.InAppItem inAppItem) {

        if (!ProductCatalog.getInstance().hasAccount()) {
            return;
        }

        if (IvsIdField.getIvsId(product) == null) {
            return;
        }

        try {
            // The application lock keeps the read-modify-write of the pending queue in
            // registerPurchase from overlapping with other callers that take the same lock.
            synchronized (app) {
                registerPurchase(app, new PurchaseRegistration(inAppItem.orderId, 
       product.id, inAppItem.token, inAppItem.sku, Long.parseLong(inAppItem.time),
                        Integer.parseInt(inAppItem.state),
                        Integer.parseInt(IvsIdField.getIvsId(product))));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<Product2, Object> getActivatedSerials(Context context) {
        return loadSerials(context, false);
    }

    /**
     * Fetches the account's activated serials and maps them to catalog products. Invalid user data
     * gives a PRE_SEND_INVALID_USER_DATA result without a network call. On OK the refresh time is
     * marked, and the result is an empty map or the filtered mapping. Any other status returns
     * null, and when cleanDBOnError is set, each of the three 401 statuses also posts an
     * UnauthorizedHandler to the main thread.
     */
    public final Map<Product2, Object> loadSerials(Context context, boolean cleanDBOnError) {
        IvsClient agent = new IvsClient(new IvsStorage(context));
        UserData request = UserData.load(agent.store);

        IvsActivatedCustomerSerials result = null;

        if (request.isInvalid()) {
            IvsStatus invalid = IvsStatus.PRE_SEND_INVALID_USER_DATA;
            if (invalid == null) {
                throw new NullPointerException("Cant create IvsActivatedCustomerSerials with status == null");
            }
            result = new IvsActivatedCustomerSerials(invalid, null, null, null, null, null);
        } else {
            result = agent.getActivatedSerials(request);
        }

        IvsStatus status = result.status;

        if (status == IvsStatus.OK) {
            markRefreshed();

            if (result.serials == null || result.serials.isEmpty()) {
                return Collections.emptyMap();
            }

            // Only serials for the ANDROID or ANY platform take part in the matching.
            return activeSerialsByProduct(
                IvsClient.filterByPlatform(result.serials,
                    DeviceInfo.Platform.ANDROID,
                    DeviceInfo.Platform.ANY));
        }

        if (cleanDBOnError && (status == IvsStatus.HTTP_CODE_401_UNAUTHORIZED
                || status == IvsStatus.HTTP_CODE_401_UNAUTHORIZED_LOGIN
                || status == IvsStatus.HTTP_CODE_401_UNAUTHORIZED_PASSWORD)) {
            new Handler(context.getMainLooper()).post(new UnauthorizedHandler(this, context));
        }

        return null;
    }

    /**
     * For each standard catalog product, collects the serials that have an item whose productId
     * text equals the product's IVS id and whose end date is absent or still in the future. Of
     * these, it keeps the first after sorting. Example: matching serials ending in 1 day and in 30
     * days yield the 30-day one, and an expired serial is never kept. Products with no match are
     * left out of the map.
     */
    public static HashMap<Product2, Object> activeSerialsByProduct(
            List<IvsSerial> activeSerials) {

        HashMap<Product2, Object> activeSerialsByProduct = new HashMap<Product2, Object>();

        for (Product2 p : ProductCatalog.getInstance().getStandardProducts()) {
            String ivsId = IvsIdField.getIvsId(p);

            List<IvsSerial> sublist = new ArrayList<IvsSerial>();
            for (IvsSerial s : activeSerials) {
                for (SerialItem d : s.items) {
                    if (d.productId.toString().equals(ivsId)) {
                        Long endDate = s.endDate;
                        Boolean isActive =
                            endDate == null || endDate > Calendar.getInstance().getTimeInMillis();
                        if (isActive) {
                            sublist.add(s);
                        }
                    }
                }
            }

            if (!sublist.isEmpty()) {
                if (sublist.size() > 1) {
                    Collections.sort(sublist, new ExpiryComparator());
                }

                IvsSerial serial = sublist.get(0);

                activeSerialsByProduct.put(p, serial);
            }
        }

        return activeSerialsByProduct;
    }

    // Orders serials by end date, latest first; a serial without an end date comes first
    private static class ExpiryComparator implements Comparator<IvsSerial> {

        /**
         * The arguments are swapped, which gives a descending order. For end dates 100 (o1) and
         * 200 (o2) the result is Long.compare(200, 100), which is positive, so the serial ending
         * at 200 sorts first.
         */
        public int compare(IvsSerial o1, IvsSerial o2) {
            Long date1 = o2.endDate == null ? Long.MAX_VALUE : o2.endDate;
            Long date2 = o1.endDate == null ? Long.MAX_VALUE : o1.endDate;
            return Long.compare(date1, date2);
        }
    }

    /**
     * Extends the inherited save by storing the product id, the serial id and each present date
     * under keys built from getPrefKey(product). The cast runs before the inherited save, so a
     * serial that is not an IvsSerial throws ClassCastException before anything is stored.
     */
    @Override
    public void saveActivation(Product2 product, Object serial) {
        IvsSerial ivsSerial = (IvsSerial)serial;

        super.saveActivation(product, serial);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(getPrefKey(product), product.id)
                .putString(getPrefKey(product) + "_IvsSerialId", ((IvsSerial)serial).id);

        // A null date writes nothing for its key.
        if (ivsSerial.activationDate != null) {
            editor.putLong(getPrefKey(product) + "_ActivationDate", ivsSerial.activationDate);
        }

        if (ivsSerial.startDate != null) {
            editor.putLong(getPrefKey(product) + "_StartDate", ivsSerial.startDate);
        }

        if (ivsSerial.endDate != null) {
            editor.putLong(getPrefKey(product) + "_EndDate", ivsSerial.endDate);
        }

        editor.apply();

        ProductOrigin originSetter = new ProductOrigin(product);
        originSetter.serialId = ((IvsSerial) serial).id;
        LaunchApplication app = LaunchApplication.instance;
        PurchaseSource src = PurchaseSource.IVS;
}

    /**
     * Removes, after the inherited removal, the same five keys that saveActivation can write.
     */
    @Override
    public void removeActivation(Product2 product) {
        super.removeActivation(product);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(getPrefKey(product))
                .remove(getPrefKey(product) + "_IvsSerialId")
                .remove(getPrefKey(product) + "_ActivationDate")
                .remove(getPrefKey(product) + "_StartDate")
                .remove(getPrefKey(product) + "_EndDate")
                .apply();
    }

    @Override
    public void markExpired(Product2 product) {
        // Shows the IVS expiration dialog for the expired product.
        new DialogShower().show(product, DialogShower.ExpirationCode.EXP_CODE_IVS);
        String pStr = "EXPIRED_" + product.getText("_", false).replace(" ", "_");
        LaunchApplication app = LaunchApplication.instance;
    }

    @Override
    public Dialog createLoginDialog(ActionBarActivity activity) {
        return new IvsPurchaseDialog(activity, this);
    }

    @Override
    public Dialog createActivationDialog(ActionBarActivity activity,
                                         List<Product2> activatable) {

        return new MultiSelectDialog(activity, activatable);
    }

    /**
     * Starts a background serial load unless one of these holds: there is no account and the
     * stored user data is invalid, a loader is already running, PurchaseRestorer is running, or
     * the device is offline. Past those checks, a load starts only when forced or when the
     * inherited shouldRefresh agrees.
     */
    @Override
    public void refreshSerials(final Context context, boolean forceRefresh) {

        if (!ProductCatalog.getInstance().hasAccount()
                && UserData.load(new IvsStorage(context)).isInvalid()) {
            return;
        }

        if (loader != null) {
            return;
        }

        PurchaseRestorer pr = PurchaseRestorer.getInstance();
        if (pr.isRunning())
            return;
        if (!AppUtils.isOnline())
            return;

        if (forceRefresh || shouldRefresh()) {
            if (loader != null) {
                loader.cancelled = true;
                if (loader.task.getStatus() != AsyncTask.Status.FINISHED) {
                    loader.task.cancel(true);
                }
                loader = null;
            }

            loader = new SerialsLoader(context);
            loader.start();
        }
    }

    /**
     * Marks the current loader cancelled, cancels its task with interruption if it has not
     * finished, and forgets it; with no loader it returns at once.
     */
    @Override
    public void cancelLoader() {
        SerialsLoader l = loader;
        if (l == null)
            return;
        l.cancelled = true;
        if (l.task.getStatus() != AsyncTask.Status.FINISHED)
            l.task.cancel(true);
        loader = null;
    }

    @Override
    public CharSequence formatAvailableUntil(Long availableUntil) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateStr = dateFormat.format(new Date(availableUntil));
        String template = LaunchApplication.instance.getResources().getString(
                R.string.ivs_prod_available_until);

        return template.replaceAll("%date%", dateStr);
    }

    /**
     * One serial load: holds the context, the running task, and the cancelled flag that
     * cancelLoader sets.
     */
    class SerialsLoader {
        public final IvsActivation owner = IvsActivation.this;
        public final Context context;
        public AsyncTask<Void, Void, Map<Product2, Object>> task;
        public boolean cancelled;

        public SerialsLoader(Context context) {
            this.context = context;
        }

        public void start() {
            // The load runs through Utils.executeParallel, unlike the request tasks, which go
            // through Utils.executeSerial.
            task = new SerialsLoadTask(this);
            Utils.executeParallel(task);
        }
    }
}
