/*
 * Sends analytics hits to Google Analytics through a single Tracker configured by an XML resource
 * named app_tracker. init creates the tracker only for a licensed app whose package contains that
 * resource. Otherwise tracker stays null and every tracking method returns without sending. Each
 * method builds an event or screen-view hit carrying product and product-action data, adds
 * campaign parameters when a URI is given, and sends it. Purchases go from trackPurchase through
 * sendPurchaseHit to sendHit, and most methods hold the instance lock while they read and use
 * tracker.
 */
package app.analytics;

import android.app.Application;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import app.billing.BillingModels.InAppItem;
import app.catalog.Product2;
import app.purchase.LicenseState;
import app.purchase.LicenseState.LicenseInfo;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.torvibex.dictionary.LaunchApplication;

public class GoogleAnalyticsTracker extends AnalyticsTracker {
    /**
     * Null when the app is unlicensed or the app_tracker resource is missing. Only init assigns
     * it, and it does so again on every init call.
     */
    public Tracker tracker;

    public GoogleAnalyticsTracker(Application countersAppApplication) {
        super(countersAppApplication);
    }

    @Override
    public void init(Application application, boolean isLicensed) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
        // createTracker returns null when the resource id is 0, so a licensed app without the
        // resource also ends up with no tracker.
        this.tracker = isLicensed
                ? TrackerType.createTracker(TrackerType.APP, application, analytics)
                : null;
        if (this.tracker != null) {
            // Automatic activity reports are turned on only when a tracker exists.
            analytics.enableAutoActivityReports(application);
            Log.i("shdd", "ga");
        }
    }

    @Override
    public void trackPurchase(Product2 product, InAppItem purchase, String label) {
        // A fresh AppSettingsBase built from the product carries the price, currency and order id
        // that sendHit reads from it.
        final AppSettingsBase p = new AppSettingsBase(product);
        LicenseInfo license = LicenseState.getLicenseInfo(product);
        // The price comes from the license info, or from the wrapper's discounted version when
        // usesProxy is true.
        LicenseInfo actual = (product.usesProxy())
                ? product.wrapper.applyDiscount(license)
                : license;
        p.price = actual.pricing.price;
        p.currency = actual.pricing.currency;
        p.transactionId = purchase.orderId;
        // purchase.state decides the product action that sendHit attaches.
        sendPurchaseHit(p, purchase.state, label);
    }

    @Override
    public void trackCommerceEvent(AppSettingsBase product, BuyAction action,
                                   String label) {
        synchronized (GoogleAnalyticsTracker.this) {
            // A null tracker makes the whole call a no-op, as in every other tracking method.
            if (tracker != null) {
                String action_type = action.toString();

                // Build and send an Event.
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                        .setCategory("Commerce")
                        .setAction(action_type);
                // A missing label becomes the id and the markup-free name, for example "p1, Pro"
                // for id "p1" and name "<b>Pro</b>".
                if (label == null) {
                    label = String.format("%s, %s", product.id,
                            Html.fromHtml(product.name).toString());
                }
                builder.setLabel(label)
                        .setProductAction(new ProductAction(action.actionCode)
                                .setCheckoutStep(action.checkoutStep))
                        .addProduct(new Product()
                                .setId(product.id)
                                .setName(product.name)
                                .setBrand(product.brand)
                                .setQuantity(1));
                if (!TextUtils.isEmpty(referredUri)) {
                    // Campaign parameters are parsed from referredUri only when it is non-empty.
                    builder.setCampaignParamsFromUrl(referredUri);
                }
                tracker.send(builder.build());
            }
        }
    }

    @Override
    public void trackProductEvent(AppSettingsBase product, String eventType) {
        synchronized (GoogleAnalyticsTracker.this) {
            if (tracker != null) {
                Product productBuilder = new Product()
                        .setId(product.id)
                        .setName(product.name)
                        .setCategory(eventType)
                        .setBrand(product.brand)
                        .setCouponCode(product.couponCode)
                        .setQuantity(1);

                // Build and send an Event.
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                        .addProduct(productBuilder);
                if (!TextUtils.isEmpty(referredUri)) {
                    builder.setCampaignParamsFromUrl(referredUri);
                }
                tracker.send(builder.build());
            }
        }
    }

    /**
     * Synchronized on the instance, the same monitor the other methods use. It passes the current
     * tracker field to sendHit as an argument.
     */
    public final synchronized void sendPurchaseHit(AppSettingsBase product, String state,
                                                   String label) {
        sendHit(tracker, product, state, label);

        String message = "purchase " + product.id
                + " for " + product.price
                + " " + product.currency;
    }

    public final void sendHit(Tracker tracker, AppSettingsBase product, String state,
                              String label) {
        // An early return on a null tracker keeps an untracked app silent, matching the null
        // checks in the other methods.
        if (tracker == null) {
            return;
        }
        Product productBuilder = new Product()
                .setId(product.id)
                .setName(product.name)
                .setCategory("IAP")
                .setBrand(product.brand)
                .setQuantity(1);
        // A price is attached only above 0.1. For example, 0.99 is sent, while 0.05 or 0 leaves
        // the product without a price.
        if (product.price > 0.1) {
            productBuilder.setPrice(product.price);
        }
        // Build and send an Event.
        final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .addProduct(productBuilder);
        if (!TextUtils.isEmpty(label)) {
            builder.setLabel(label);
        }
        String prodAction = null;
        // state must not be null, because switching on a null String throws NullPointerException.
        // "0" becomes purchase, "1" remove and "2" refund. Any other value leaves prodAction null,
        // and the hit is sent with no product action or transaction id.
        switch (state) {
            case "0":
                prodAction = ProductAction.ACTION_PURCHASE;
                break;
            case "1":
                prodAction = ProductAction.ACTION_REMOVE;
                break;
            case "2":
                prodAction = ProductAction.ACTION_REFUND;
                break;
        }
        if (!TextUtils.isEmpty(prodAction)) {
            builder.setProductAction(new ProductAction(prodAction)
                    .setTransactionId(product.transactionId));
        }
        if (!TextUtils.isEmpty(referredUri)) {
            builder.setCampaignParamsFromUrl(referredUri);
        }
        if (!TextUtils.isEmpty(product.currency)) {
            // The &cu currency parameter is set on the tracker rather than the builder, so it also
            // applies to hits sent later through this tracker until a purchase sets another value.
            tracker.set("&cu", product.currency);
        }
        tracker.send(builder.build());
    }


    @Override
    public void trackScreen(String screenName) {
        synchronized (GoogleAnalyticsTracker.this) {
            if (tracker != null) {
                // The screen name is set on the tracker itself, so hits sent afterwards also carry
                // it.
                tracker.setScreenName(screenName);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    @Override
    public void trackScreenAction(String screenName, AppSettingsBase product,
                                  BuyAction action) {
        synchronized (GoogleAnalyticsTracker.this) {
            if (tracker != null) {
                tracker.setScreenName(screenName);
                // Uses only the action code, with no checkout step, unlike trackCommerceEvent.
                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                        .setProductAction(new ProductAction(action.actionCode))
                        .addProduct(new Product()
                                .setId(product.id)
                                .setName(product.name)
                                .setBrand(product.brand)
                                .setQuantity(1));
                if (!TextUtils.isEmpty(referredUri)) {
                    builder.setCampaignParamsFromUrl(referredUri);
                }
                tracker.send(builder.build());
            }
        }
    }

    @Override
    public void trackAction(String action, String label, String campaignUri) {
        synchronized (GoogleAnalyticsTracker.this) {
            if (tracker != null) {
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction(action);
                if (!TextUtils.isEmpty(label)) {
                    builder.setLabel(label);
                }
                if (!TextUtils.isEmpty(campaignUri)) {
                    // Campaign parameters come from the campaignUri argument, not from
                    // referredUri.
                    builder.setCampaignParamsFromUrl(campaignUri);
                }
                tracker.send(builder.build());
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // Checks only whether the app_tracker XML resource exists, since getIdentifier returns 0
        // when it does not. The license state and the tracker field play no part.
        return TrackerType.getResourceIdFor(TrackerType.APP, LaunchApplication.instance) > 0;
    }

    @Override
    public synchronized void trackMigration(AppSettingsBase prevVersion) {
        if (tracker == null) {
            return;
        }
        Product productBuilder = new Product()
                .setId(prevVersion.id)
                .setName(prevVersion.name)
                .setCategory("Migration")
                .setBrand(prevVersion.brand)
                .setQuantity(1);

        // Build and send an Event.
        final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .addProduct(productBuilder);
        if (!TextUtils.isEmpty(referredUri)) {
            builder.setCampaignParamsFromUrl(referredUri);
        }
        tracker.send(builder.build());
    }


    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    enum TrackerType {
        // Tracker used only in this app.
        APP("app_tracker");

        /**
         * Name of the XML resource that holds the tracker configuration, looked up in the app's
         * own package.
         */
        public final String rawResourceName;

        TrackerType(String rawResourceId) {
            rawResourceName = rawResourceId;
        }

        public static int getResourceIdFor(TrackerType type, Application application) {
            return type.getResourceId(application);
        }

        /**
         * Returns null when the resource is absent, so callers treat missing configuration the
         * same way as an unlicensed app.
         */
        public static Tracker createTracker(TrackerType type, Application application,
                                            GoogleAnalytics googleAnalytics) {
            Tracker tracker = null;
            int resourceId = type.getResourceId(application);
            if (resourceId > 0) {
                tracker = googleAnalytics.newTracker(resourceId);
            }
            return tracker;
        }

        /**
         * Returns 0 when no XML resource of that name exists; callers test for a value above 0.
         */
        public final int getResourceId(Application application) {
            return application.getResources()
                    .getIdentifier(rawResourceName, "xml", application.getPackageName());
        }
    }
}
