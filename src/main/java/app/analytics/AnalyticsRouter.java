/*
 * Sends analytics to an attribution service. init uses the license flag and the catalog's
 * analytics tracking id to choose what delegate holds: an AppsFlyerTracker or a NoOpTracker. The
 * router's own tracking overrides have empty bodies, so events are recorded only when a caller
 * invokes them on delegate. The inner AppsFlyerTracker turns each tracking call into a map of
 * named values and adds the shared referredUri when it is set. It hands the map to sendEvent,
 * which either logs it in debug mode or passes it to AttributionTracker with the application
 * context.
 */
package app.analytics;

import android.app.Application;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import app.billing.BillingModels.InAppItem;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.purchase.LicenseState;
import app.purchase.LicenseState.LicenseInfo;
import app.purchase.LicenseState.Pricing;
import app.tracking.AttributionTracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsRouter extends AnalyticsTracker {

    /**
     * Null until init runs. Each init call replaces it, so a later call with isLicensed false
     * swaps in a NoOpTracker.
     */
    public AnalyticsTracker delegate;

    public AnalyticsRouter(Application countersAppApplication) {
        super(countersAppApplication);
    }

    @Override
    public void init(Application application, boolean isLicensed) {
        // Both conditions must hold. An unlicensed app, or a null or empty tracking id, takes the
        // NoOpTracker branch.
        if (isLicensed && !TextUtils.isEmpty(
                ProductCatalog.getInstance().getAnalyticsTrackingId())) {
            // debug is passed as false, so the constructor starts AttributionTracker and sendEvent
            // forwards events instead of logging them.
            delegate = new AppsFlyerTracker(application, false, null);
        } else {
            delegate = new NoOpTracker(application);
        }
    }

    @Override
    public boolean isEnabled() {
        // Reports only whether a tracking id is configured. It ignores the license flag and which
        // delegate init chose.
        return !TextUtils.isEmpty(ProductCatalog.getInstance().getAnalyticsTrackingId());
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
     * Non-static inner class. Each event method builds a fresh HashMap per call, so calls share no
     * event state apart from the referredUri field of AnalyticsTracker.
     */
    private class AppsFlyerTracker extends AnalyticsTracker {

        /**
         * When true, the attribution service is never started and sendEvent only writes the map to
         * the log.
         */
        public final boolean debug;
        /**
         * Holds the application context rather than the Application passed in; every
         * AttributionTracker.trackEvent call uses it.
         */
        public final Context context;

        public AppsFlyerTracker(Application application, boolean debug,
                                TrackerOptions options) {
            super(application);
            this.debug = debug;
            this.context = application.getApplicationContext();

            // The service is started with the catalog's tracking id before any event can be sent.
            // In debug mode this is skipped, because sendEvent never reaches the service.
            if (!this.debug) {
                AttributionTracker
                        .start(application, ProductCatalog.getInstance().getAnalyticsTrackingId());
                Log.i("shdd", "af");
            }
        }

        @Override
        public void init(Application application, boolean isLicensed) {

        }

        @Override
        public boolean isEnabled() {
            // Always true. In the shown code an instance is built only in AnalyticsRouter.init,
            // after the license and tracking-id checks passed.
            return true;
        }

        @Override
        public void trackPurchase(Product2 product, InAppItem purchase, String label) {
            String sku = product.id;
            String brand = ProductCatalog.getInstance().brand;
            String category = product.getSummary();
            LicenseInfo license = LicenseState.getLicenseInfo(product);
            // The price comes from the license info. For a product whose usesProxy is true, the
            // wrapper's applyDiscount result replaces it, so the reported revenue is the adjusted
            // one.
            LicenseInfo actual = (product.usesProxy())
                    ? product.wrapper.applyDiscount(license)
                    : license;
            Pricing pricing = actual.pricing;
            double price = pricing.price;
            String currency = pricing.currency;
            String orderId = purchase.orderId;
            // Only state "0" sends an af_purchase event; any other state, such as "1" or "2",
            // sends nothing. The price lookup above runs in every case.
            if ("0".equals(purchase.state)) {
                Map<String, Object> eventValues = new HashMap<>();
                // Revenue is left out for prices at or below 0.1. A price of 0.05 sends no
                // af_revenue key, while 0.99 sends it.
                if (price > 0.1) {
                    eventValues.put("af_revenue", price);
                }
                eventValues.put("af_content_type", "IAP");
                eventValues.put("af_content_id", sku);
                eventValues.put("af_receipt_id", orderId);
                eventValues.put("af_quantity", 1);
                // An empty or null currency omits the key rather than sending a blank value.
                if (!TextUtils.isEmpty(currency)) {
                    eventValues.put("af_currency", currency);
                }
                eventValues.put("label", label);
                eventValues.put("product_name", category);
                eventValues.put("brand_name", brand);
                if (!TextUtils.isEmpty(referredUri)) {
                    eventValues.put("referred_uri", referredUri);
                }
                // The map always carries IAP as content type, the order id as receipt and a
                // quantity of 1.
                sendEvent(eventValues, "af_purchase");
            }
        }

        @Override
        public void trackCommerceEvent(AppSettingsBase product, BuyAction action,
                                              String label) {
            // Build and send an Event.
            Map<String, Object> eventsMap = new HashMap<>();
            // The BuyAction object itself is stored as the value, not a string made from it.
            eventsMap.put("action", action);
            // A missing label is built from the id and the name, with HTML markup stripped by
            // Html.fromHtml. For example, id "p1" and name "<b>Pro</b>" give "p1, Pro".
            if (label == null) {
                label = String.format("%s, %s", product.id,
                        Html.fromHtml(product.name).toString());
            }
            eventsMap.put("label", label);
            eventsMap.put("af_content_id", product.id);
            eventsMap.put("product_name", product.name);
            eventsMap.put("brand_name", product.brand);
            if (!TextUtils.isEmpty(referredUri)) {
                eventsMap.put("referred_uri", referredUri);
            }
            sendEvent(eventsMap, "Commerce");
        }

        @Override
        public void trackProductEvent(AppSettingsBase product, String eventType) {
            // Build and send an Event.
            Map<String, Object> eventsMap = new HashMap<>();
            eventsMap.put("af_content_id", product.id);
            eventsMap.put("af_quantity", 1);
            eventsMap.put("code", product.couponCode);
            eventsMap.put("product_name", product.name);
            eventsMap.put("brand_name", product.brand);
            if (!TextUtils.isEmpty(referredUri)) {
                eventsMap.put("referred_uri", referredUri);
            }
            // The caller's eventType becomes the event name, so each distinct type appears as its
            // own event.
            sendEvent(eventsMap, eventType);
        }

        @Override
        public void trackScreen(String screenName) {
            // Build and send an Event.
            Map<String, Object> eventsMap = new HashMap<>();
            eventsMap.put("screen_name", screenName);
            if (!TextUtils.isEmpty(referredUri)) {
                eventsMap.put("referred_uri", referredUri);
            }
            // Shares the screen_open event name with trackScreenAction; only the extra action and
            // product keys tell the two apart.
            sendEvent(eventsMap, "screen_open");

        }

        @Override
        public void trackScreenAction(String screenName, AppSettingsBase product,
                                             BuyAction action) {
            // Build and send an Event.
            Map<String, Object> eventsMap = new HashMap<>();
            eventsMap.put("screen_name", screenName);
            eventsMap.put("action", action);
            eventsMap.put("af_content_id", product.id);
            eventsMap.put("product_name", product.name);
            eventsMap.put("brand_name", product.brand);
            if (!TextUtils.isEmpty(referredUri)) {
                eventsMap.put("referred_uri", referredUri);
            }
            sendEvent(eventsMap, "screen_open");
        }

        @Override
        public void trackAction(String action, String label, String campaignUri) {
            // Build and send an Event.
            Map<String, Object> eventsMap = new HashMap<>();
            eventsMap.put("action", action);
            if (!TextUtils.isEmpty(label)) {
                eventsMap.put("label", label);
            }
            if (!TextUtils.isEmpty(campaignUri)) {
                // Unlike the other methods, referred_uri comes from the campaignUri argument, not
                // the shared referredUri field. An empty campaignUri leaves the key out.
                eventsMap.put("referred_uri", campaignUri);
            }

            sendEvent(eventsMap, "Action");
        }

        @Override
        public void trackMigration(AppSettingsBase product) {
            // Build and send an Event.
            Map<String, Object> eventsMap = new HashMap<>();
            eventsMap.put("af_content_id", product.id);
            eventsMap.put("product_name", product.name);
            eventsMap.put("brand_name", product.brand);
            if (!TextUtils.isEmpty(referredUri)) {
                eventsMap.put("referred_uri", referredUri);
            }
            // Carries the previous version's id, name and brand under the fixed event name
            // Migration.
            sendEvent(eventsMap, "Migration");
        }


        public final void sendEvent(Map<String, Object> map, String eventName) {
            // debug is final and set in the constructor, so a given instance either always logs or
            // always sends.
            if (debug) {
                Log.w("shdd", "AppsFlyer track. " + eventName + " map : " + map);
            } else {
                AttributionTracker.trackEvent(context, eventName, map);
            }
        }
    }
}
