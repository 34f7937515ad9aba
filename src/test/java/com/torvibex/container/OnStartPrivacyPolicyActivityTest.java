/*
 * Checks the privacy policy screen shown at start. Until the policy is accepted, the screen shows
 * the policy text, and its link starts an intent with the policy URL. Pressing accept sets a
 * stored flag, read through the static `isPolicyAccepted`. A screen built after that has no policy
 * text view. The test expects the policy not yet accepted when it starts, as its first assertion
 * checks.
 */
package com.torvibex.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oup.elt.collocations.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class OnStartPrivacyPolicyActivityTest {
    @Test
    public void policyIsShownUntilAccepted() {
        OnStartPrivacyPolicyActivity first = Robolectric.buildActivity(OnStartPrivacyPolicyActivity.class).setup().get();
        assertFalse(OnStartPrivacyPolicyActivity.isPolicyAccepted());
        assertNotNull(first.findViewById(R.id.privacy_policy_text));
        first.findViewById(R.id.privacy_policy_link).performClick();
        // The link starts an intent whose data is the policy URL string resource.
        assertEquals(first.getString(R.string.privacy_policy_url),
                Shadows.shadowOf(first).getNextStartedActivity().getDataString());

        first.findViewById(R.id.privacy_policy_accept).performClick();
        assertTrue(OnStartPrivacyPolicyActivity.isPolicyAccepted());

        OnStartPrivacyPolicyActivity second = Robolectric.buildActivity(OnStartPrivacyPolicyActivity.class).setup().get();
        // Once the policy is accepted, a new instance does not show the policy layout, so the view
        // is absent.
        assertNull(second.findViewById(R.id.privacy_policy_text));
    }
}
