package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.license.LicenseManager;

import com.torvibex.container.CatalogoActivity;
import com.torvibex.dictionary.LaunchApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testutil.FreshApp;

/** The app starts its analytics trackers, and the screens report their views to them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void theStartInitialisesTheTrackersAndScreensReportTheirViews() throws Exception {
        FreshApp.start();
        // The shipped catalog names no analytics type: Google Analytics, then Firebase.
        GoogleAnalyticsTracker ga = (GoogleAnalyticsTracker) LaunchApplication.trackers.get(0);
        FirebaseRouter firebase = (FirebaseRouter) LaunchApplication.trackers.get(1);
        assertTrue(ga.isEnabled());
        assertNotNull(ga.tracker);
        // A NoOpTracker delegate would mean Firebase tracking is off.
        assertFalse(firebase.delegate instanceof NoOpTracker);

        final List<String> views = new ArrayList<>();
        // Appended after the two shipped trackers, so indices 0 and 1 still hold Google Analytics
        // and Firebase; it records each reported screen name.
        LaunchApplication.trackers.add(new NoOpTracker(LaunchApplication.instance) {
            @Override
            public void trackScreen(String screenName) {
                views.add(screenName);
            }
        });
        Robolectric.buildActivity(CatalogoActivity.class).setup();
        // The view is reported under the activity's simple class name.
        assertEquals("CatalogoActivity", views.get(0));

        // The licence check's refusal stops them in the same run.
        new LicenseManager().c(561);
        // Runs what is queued on the main looper, so the refusal has taken effect before the
        // trackers are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((GoogleAnalyticsTracker) LaunchApplication.trackers.get(0)).tracker);
        assertTrue(((FirebaseRouter) LaunchApplication.trackers.get(1)).delegate instanceof NoOpTracker);

        // Once the licence check refuses, a new start tracks nothing.
        LicenseManager.setAllowed(false);
        // Repeats the start with the refused flag, as a new launch would.
        LaunchApplication.instance.initAnalytics(LicenseManager.isAllowed());
        assertNull(((GoogleAnalyticsTracker) LaunchApplication.trackers.get(0)).tracker);
        assertTrue(((FirebaseRouter) LaunchApplication.trackers.get(1)).delegate instanceof NoOpTracker);
    }
}
