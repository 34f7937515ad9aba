/*
 * Sends analytics to Firebase. init puts one of two trackers in delegate, depending on the license
 * flag: a FirebaseTracker, which turns collection on when built, or a NoOpTracker. When the app
 * becomes unlicensed, collection on the previous Firebase instance is switched off before that
 * tracker is dropped. The router's own tracking overrides have empty bodies. FirebaseTracker maps
 * each tracking call onto a Firebase event, with a Bundle of parameters filled partly by
 * DialogUtils helpers and the shared referredUri field.
 */
package app.analytics;

import android.app.Application;
import android.os.Bundle;

import app.billing.BillingModels.InAppItem;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.purchase.DialogUtils;
import app.purchase.LicenseState;
import app.purchase.LicenseState.LicenseInfo;
import app.purchase.LicenseState.Pricing;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseRouter extends AnalyticsTracker {

    /**
     * Null until init runs; each init call replaces it with a new tracker.
     */
    public AnalyticsTracker delegate;

    public FirebaseRouter(Application countersAppApplication) {
        super(countersAppApplication);
    }

    @Override
    public void init(Application application, boolean isLicensed) {
        if (isLicensed) {
            // A new FirebaseTracker is built on every licensed init, and each one turns collection
            // back on.
            delegate = new FirebaseTracker(application);
        } else {
            // The old delegate must be inspected before it is overwritten below. Once it is
            // replaced, nothing else in this class turns its collection off.
            if (delegate instanceof FirebaseTracker) {
                FirebaseAnalytics analytics = ((FirebaseTracker) delegate).analytics;
                if (analytics != null) {
                    // Turns off collection that the previous FirebaseTracker turned on, so it does
                    // not stay on after the license is lost.
                    analytics.setAnalyticsCollectionEnabled(false);
                }
            }
            delegate = new NoOpTracker(application);
        }
    }

    @Override
    public boolean isEnabled() {
        // Always true, whatever the license state and whichever delegate is held.
        return true;
    }

    @Override
    public void trackPurchase(Product2 product, InAppItem purchase, String label) {
    }

    @Override
    public void trackCommerceEvent(AppSettingsBase product, BuyAction action,
                                   String label) {
    }

    @Override
    public void trackProductEvent(AppSettingsBase product, String eventType) {
    }

    @Override
    public void trackScreen(String screenName) {
    }

    @Override
    public void trackScreenAction(String screenName, AppSettingsBase product,
                                  BuyAction action) {
    }

    @Override
    public void trackAction(String action, String label, String campaignUri) {
    }

    @Override
    public void trackMigration(AppSettingsBase prevVersion) {
    }


    /**
     * Static nested class whose only state is the FirebaseAnalytics handle; every event method
     * logs through it.
     */
    private static class FirebaseTracker extends AnalyticsTracker {

        public final FirebaseAnalytics analytics;

        public FirebaseTracker(Application application) {
            super(application);
            // getInstance returns the app's shared FirebaseAnalytics. Turning collection on here
            // undoes any earlier disable made by the router's init.
            analytics = FirebaseAnalytics.getInstance(application);
            analytics.setAnalyticsCollectionEnabled(true);
        }

        @Override
        public void init(Application application, boolean isLicensed) {
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void trackPurchase(Product2 product, InAppItem purchase, String label) {
            String sku = product.id;
            String brand = ProductCatalog.getInstance().brand;
            String category = product.getSummary();
            LicenseInfo license = LicenseState.getLicenseInfo(product);
            // Uses the same price source as the other trackers: the license info, replaced by the
            // wrapper's discounted info when usesProxy is true.
            LicenseInfo actual = (product.usesProxy())
                    ? product.wrapper.applyDiscount(license)
                    : license;
            Pricing pricing = actual.pricing;
            double price = pricing.price;
            String currency = pricing.currency;
            String orderId = purchase.orderId;
            // Only state "2" is logged, as a purchase_refund event. Other states are ignored here,
            // although the price lookup above still runs.
            if ("2".equals(purchase.state)) {
                Bundle refundParams = new Bundle();
                refundParams.putString(FirebaseAnalytics.Param.CURRENCY, currency);
                refundParams.putDouble(FirebaseAnalytics.Param.VALUE, price);
                refundParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
                DialogUtils.addLabel(refundParams, label);
                refundParams.putString("product_id", sku);
                refundParams.putString("product_name", category);
                refundParams.putString("brand_name", brand);
                // The DialogUtils helpers receive the label and referredUri as given; how they
                // treat null or empty values is decided inside them.
                DialogUtils.addReferredUri(refundParams, referredUri);
                analytics.logEvent(
                        "purchase_refund",
                        refundParams);
            }
        }

        @Override
        public void trackCommerceEvent(AppSettingsBase product, BuyAction action,
                                              String label) {
            // GO_TO_BUY maps to begin_checkout, and any other action, including null, maps to
            // view_item. Calling equals on the constant keeps a null action from throwing here.
            String event = BuyAction.GO_TO_BUY.equals(action)
                    ? FirebaseAnalytics.Event.BEGIN_CHECKOUT
                    : FirebaseAnalytics.Event.VIEW_ITEM;
            Bundle params = new Bundle();
            params.putString("access_type", DialogUtils.getAccessType(action));
            DialogUtils.addLabel(params, label);
            DialogUtils.addItemParams(params, product);
            DialogUtils.addReferredUri(params, referredUri);
            analytics.logEvent(event, params);
        }

        @Override
        public void trackProductEvent(AppSettingsBase product, String eventType) {
            Bundle params = new Bundle();
            // eventType is passed as the label, not the event name, so every product event is
            // logged as ECOMMERCE_PURCHASE and only the label tells them apart.
            DialogUtils.addLabel(params, eventType);
            DialogUtils.addItemParams(params, product);
            DialogUtils.addReferredUri(params, referredUri);
            analytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
        }

        @Override
        public void trackScreen(String screenName) {
        }

        @Override
        public void trackScreenAction(String screenName, AppSettingsBase product,
                                             BuyAction action) {
            Bundle params = new Bundle();
            params.putString("screen_name", screenName);
            params.putString("access_type", DialogUtils.getAccessType(action));
            DialogUtils.addItemParams(params, product);
            DialogUtils.addReferredUri(params, referredUri);
            // Custom event name, recorded together with the screen name, the access type derived
            // from the action, and the item parameters.
            analytics.logEvent("screen_open_without_purchase", params);
        }

        @Override
        public void trackAction(String action, String label, String campaignUri) {
            Bundle params = new Bundle();
            params.putString("action", action);
            DialogUtils.addLabel(params, label);
            // Uses the campaignUri argument as the referred URI, not the shared referredUri field.
            DialogUtils.addReferredUri(params, campaignUri);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        }


        @Override
        public void trackMigration(AppSettingsBase product) {
            Bundle params = new Bundle();
            // The fixed label "migration" separates these from product events, which use the same
            // ECOMMERCE_PURCHASE event name.
            DialogUtils.addLabel(params, "migration");
            DialogUtils.addItemParams(params, product);
            DialogUtils.addReferredUri(params, referredUri);
            analytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
        }
    }
}
