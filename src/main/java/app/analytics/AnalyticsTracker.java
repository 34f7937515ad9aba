package app.analytics;

import android.app.Application;

import app.billing.BillingModels.InAppItem;
import app.catalog.Product2;

/**
 * An analytics service the app reports to. LaunchApplication makes one per service and calls
 * {@link #init} at start with whether the app is licensed.
 */
public abstract class AnalyticsTracker {
    /** The campaign URI the app was installed from; sent with the events when set. */
    public String referredUri;

    /**
     * The application argument is not kept. Subclasses get the Application again in init.
     */
    public AnalyticsTracker(Application application) {
    }

    public abstract void init(Application application, boolean isLicensed);

    /**
     * False means the service is off. NoOpTracker always answers false.
     */
    public abstract boolean isEnabled();

    /**
     * label is passed through as the caller gives it; purchase is the item billing reported.
     */
    public abstract void trackPurchase(Product2 product, InAppItem purchase, String label);

    public abstract void trackCommerceEvent(AppSettingsBase product, BuyAction action, String label);

    public abstract void trackProductEvent(AppSettingsBase product, String eventType);

    /** A screen was shown. */
    public abstract void trackScreen(String screenName);

    public abstract void trackScreenAction(String screenName, AppSettingsBase product, BuyAction action);

    public abstract void trackAction(String action, String label, String campaignUri);

    public abstract void trackMigration(AppSettingsBase prevVersion);
}
