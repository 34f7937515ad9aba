/*
 * Implements every AnalyticsTracker hook with an empty body, so callers can keep calling a tracker
 * for a switched-off service while nothing is recorded or sent.
 */
package app.analytics;

import android.app.Application;

import app.billing.BillingModels.InAppItem;
import app.catalog.Product2;

/**
 * The tracker used where a service is off: it reports nothing.
 */
public class NoOpTracker extends AnalyticsTracker {

    /**
     * The base constructor ignores application and init here does nothing, so this tracker needs
     * no setup.
     */
    public NoOpTracker(Application application) {
        super(application);
    }

    @Override
    public void init(Application application, boolean isLicensed) {
    }

    /**
     * Always false; this is the only method here that answers anything, and it marks the service
     * as off.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void trackPurchase(Product2 product, InAppItem purchase, String label) {
    }

    @Override
    public void trackCommerceEvent(AppSettingsBase product, BuyAction action, String label) {
    }

    @Override
    public void trackProductEvent(AppSettingsBase product, String eventType) {
    }

    @Override
    public void trackScreen(String screenName) {
    }

    @Override
    public void trackScreenAction(String screenName, AppSettingsBase product, BuyAction action) {
    }

    @Override
    public void trackAction(String action, String label, String campaignUri) {
    }

    @Override
    public void trackMigration(AppSettingsBase prevVersion) {
    }
}
