// Stand-in for the Android support library (com.android.support:support-v4), which can't be had
// here: the members of VelocityTrackerCompat that the sliding-panel library
// (com.sothree.slidinguppanel 3.4.0) calls, each done by the platform's own VelocityTracker method.
package android.support.v4.view;

import android.view.VelocityTracker;

public class VelocityTrackerCompat {
    private VelocityTrackerCompat() {
    }

    public static float getXVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getXVelocity(pointerId);
    }

    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getYVelocity(pointerId);
    }
}
