/*
 * Coordinates one purchase at a time through a lazily created singleton. startPurchase cancels any
 * pending handler, installs a new InAppBuyHandler and starts it. The hosting activity must then
 * forward its results to onActivityResult, which hands them to the pending handler. The handler's
 * deliverResult clears the pending slot and, on success, calls notifyPurchased. notifyPurchased
 * checks the license state, navigates to My Dictionaries, informs the registered listeners and
 * records the purchase when billing data exists.
 */
package app.purchase;

import android.content.Intent;
import android.util.Pair;

import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.LaunchApplication;

import app.dictionary.ui.AppSettings;
import app.billing.BillingModels;
import app.flow.purchase.account.AccountHelper;
import app.catalog.Product2;
import app.navigation.ActivityNavigator;

import java.util.HashSet;

/**
 * Keeps the pending purchase handler and the listeners that are notified
 * after a successful purchase.
 */
public class PurchaseManager {

    public static PurchaseManager instance;

    public static PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }

        return instance;
    }

    /**
     * Held in a HashSet, so a listener added twice is stored, and notified, once.
     */
    public final HashSet<PurchaseListener> listeners = new HashSet<PurchaseListener>(2);

    public PurchaseHandler pendingHandler;

    public void cancelPending() {
        if (pendingHandler == null) {
            return;
        }

        // The flag is set before discard, so a result arriving later from this handler is dropped
        // by deliverResult.
        PurchaseHandler pendingVoucher = pendingHandler;
        pendingVoucher.cancelled = true;
        pendingVoucher.discard();
        pendingHandler = null;
    }

    public void startPurchase(ActionBarActivity activity, Product2 product) {
        cancelPending();
        pendingHandler = new InAppBuyHandler(activity, product);
        pendingHandler.onBegin();
    }

    public final void notifyPurchased(ActionBarActivity activity, Product2 product, String purchaseItemName, BillingModels.InAppItem item) {
        LicenseState.checkProduct(activity, product);

        if (purchaseItemName != null) {
            // navigate to the My Dictionaries screen with the given item name
            DialogUtils.navigate(null, activity, ActivityNavigator.MY_DICTIONARIES_MANAGE, purchaseItemName);
        } else {
            // navigate to the My Dictionaries screen, passing the product unless it is a collection
            Product2 value = product.isCollection() ?
                    null : product;

            DialogUtils.navigate(null, activity, ActivityNavigator.MY_DICTIONARIES_MANAGE, value);
        }

        for (PurchaseListener listener : getInstance().listeners) {
            listener.onPurchased(product);
        }

        if (item != null) {
            AccountHelper.instance.recordPurchase(
                    LaunchApplication.instance, product, item);
        }
    }

    public boolean onActivityResult(ActionBarActivity activity, int requestCode, int resultCode, Intent data) {
        // False means no live purchase is waiting, which lets the caller treat the result as its
        // own.
        if (pendingHandler == null || pendingHandler.cancelled) {
            return false;
        }

        return pendingHandler.handleResult(requestCode, resultCode, data);
    }

    public interface PurchaseListener {

        void onPurchased(Product2 product);
    }

    public static abstract class PurchaseHandler {

        public final ActionBarActivity activity;

        public final Product2 item;

        /**
         * Set by cancelPending; once it is true, onActivityResult ignores results and
         * deliverResult returns early.
         */
        public boolean cancelled;

        public PurchaseHandler(ActionBarActivity activity, Product2 item) {
            this.activity = activity;
            this.item = item;
        }


        public abstract void onBegin();

        public abstract boolean handleResult(int activityCode, int resultCode, Intent data);

        public abstract void discard();

        /**
         * The payload is the second element of the pair. It is cast to String for SUCCESS, where
         * it is passed on as purchaseItemName, and for ERROR, where it is shown as a message. It
         * is not read for CANCELED.
         */
        public final void deliverResult(Pair<PurchaseResult, Object> result, BillingModels.InAppItem purchaseData) {
            PurchaseManager manager = getInstance();

            // Clears the slot only while it still holds this handler, so a late result from a
            // replaced handler leaves the newer pending purchase in place.
            if (manager.pendingHandler == this) {
                manager.pendingHandler = null;
            }

            // A cancelled handler still clears itself above, but it shows nothing and notifies
            // nobody.
            if (cancelled) {
                return;
            }

            Object payload = result.second;

            switch (result.first) {
                case SUCCESS:
                    getInstance().notifyPurchased(activity, item,
                            (String) payload, purchaseData);
                    break;

                case CANCELED:
                    // simply ignore this
                    break;

                case ERROR:
                    // show error message
                    DialogUtils.showMessage(activity, (String) payload);
                    break;

                default:
                    // Any other PurchaseResult value is rejected.
                    throw new IllegalArgumentException();
            }

        }
    }

}
