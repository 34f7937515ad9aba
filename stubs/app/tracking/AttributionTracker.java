/*
 * Stand-in for the install-attribution (AppsFlyer) tracking library, which can't be had here: the
 * entry points app/analytics/AnalyticsRouter starts it and sends its events through. It records
 * nothing and sends nothing.
 */
package app.tracking;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public final class AttributionTracker {

    private AttributionTracker() {
    }

    /** Starts tracking for the app under the given developer key. */
    public static void start(Application application, String devKey) {
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> values) {
    }
}
