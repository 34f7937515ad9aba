/*
 * A single Robolectric test binds DrmInformerService as a sibling app's LicenseChecker would and
 * checks its answer when nothing is bought. The informer is resolved through an action built from
 * the package name. The binder from onBind is registered with the shadow application so
 * bindService delivers it. The test then runs LicenseChecker and pumps the main looper until the
 * result callback fires or ten seconds pass.
 */
package com.evrivo.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import app.license2.LicenseChecker;
import app.license2.LicenseResponse;

import com.torvibex.dictionary.LaunchApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.FreshApp;

/** A sibling app asks this app's licence informer whether it is licensed. */
@RunWith(RobolectricTestRunner.class)
public class DrmInformerServiceTest {
    @Test
    public void answersNotLicensedWhileNothingIsBought() throws Exception {
        FreshApp.start();
        Application app = (Application) LaunchApplication.appContext;
        // a device with a Google account, which has bought nothing
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        // as on a device, unbinding does not report a disconnection
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // what a sibling's LicenseChecker binds: the informer the manifest declares
        Intent intent = new Intent(app.getPackageName() + ".ADrmInformerService").setPackage(app.getPackageName());
        assertEquals(DrmInformerService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // Robolectric does not create services on bind, so the service is built here and its
        // binder is registered for the intent.
        IBinder binder = Robolectric.buildService(DrmInformerService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DrmInformerService.class), binder);

        // A one-element array lets the lambda store the response, since a local variable it
        // captures cannot be reassigned.
        final LicenseResponse[] answer = new LicenseResponse[1];
        // onResult returns true when the check has been started.
        assertTrue(new LicenseChecker(app, app.getPackageName()).onResult(r -> answer[0] = r));
        // Binding and the informer's reply are delivered on the main looper, so the loop idles it
        // until an answer arrives or ten seconds pass. The sleep lets any background work move on
        // between passes.
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A missing error with granted false means the check completed and the informer answered
        // not licensed.
        assertNull(answer[0].error);
        assertFalse(answer[0].granted);
        assertEquals("response://drminfo?licensed=false", answer[0].uri.toString());
    }
}
