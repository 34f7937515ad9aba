/*
 * Runs the purchase flows end to end through Robolectric-built screens, reading back both what the
 * dialogs show and the licence state of the first standard catalogue product. Each test starts the
 * app afresh and nulls the purchase singletons. Billing answers come from
 * BillingService.Stub.Proxy, so a buy or a restore succeeds only after a test has registered an
 * owned purchase with setOwned. tearDown clears those purchases again. The helpers click a view
 * and then idle the main looper so that posted work has run before the next assertion, and
 * background work is awaited with FreshApp.waitFor on a condition.
 */
package app.purchase;

import static testutil.FreshApp.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.catalog.CatalogFilter;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.ui.AppSettings;
import app.flow.purchase.account.dialog.MessageDialog;
import app.ivs.login.LoginProvider;
import app.ivs.login.dialog.LoginDialog;
import app.navigation.ActivityNavigator;
import app.purchase.license.LicenseProvider;
import app.ui.flow.DictionaryLaunchInfo;
import app.vending.billing.BillingService;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oup.elt.collocations.R;
import com.torvibex.container.CatalogoActivity;
import com.torvibex.container.ProductActivity;
import com.torvibex.container.QRCodeScanner;
import com.torvibex.container.restorepurchasesfaq.RestorePurchasesFAQActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.vending.PurchaseActivity;

import ivs.IvsActivation;
import ivs.IvsStorage;

import lib.camera.PreviewCamera;
import lib.ivs.api.client.model.PurchaseRegistration;
import lib.ivs.api.client.model.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import testutil.FreshApp;

/**
 * The purchase jobs through the screens: buying, restoring, serials typed or scanned, expired serials
 * and signing in, against the stand-ins that answer unpaid or refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    /**
     * This serial gets past the entry dialog's own check, unlike the empty and short inputs tried
     * first, and it is the text encoded in the scanned QR code.
     */
    private static final String SERIAL = "AB12F0-12345-67890-12345";

    /**
     * The application is used to grant permissions, and product is the one whose lock and licence
     * type the tests assert on.
     */
    private Application app;
    private Product2 product;

    @Before
    public void setUp() throws Exception {
        // The app is started before the singletons are cleared, so the licence helper below is
        // taken from the fresh settings.
        FreshApp.start();
        // Clearing these instances keeps managers, restore state and sessions from an earlier test
        // out of this one.
        PurchaseManager.instance = null;
        PurchaseRestorer.instance = null;
        SerialManager.instance = null;
        PurchaseSession.instance = null;
        LicenseProvider.instance = AppSettings.getInstance().createHelper();
        app = RuntimeEnvironment.getApplication();
        product = ProductCatalog.getInstance().getStandardProducts().get(0);
    }

    @After
    public void tearDown() {
        // Purchases registered during a test are dropped, so the next test's billing starts with
        // nothing owned.
        BillingService.Stub.Proxy.clearOwned();
    }

    @Test
    public void buyAnswersUnpaidUntilBillingReportsThePurchase() throws Exception {
        ProductActivity screen = Robolectric.buildActivity(ProductActivity.class,
                new Intent().putExtra(ProductActivity.EXTRA_PRODUCT_ID, product.id)).setup().get();

        // With nothing owned, the store screen finishes without a purchase and the product screen
        // shows the buy error dialog.
        buy(screen);
        assertTrue(shownText(screen).contains(screen.getString(R.string.in_app_buy_error)));
        assertTrue(product.isLocked());
        assertEquals(LaunchApplication.BaseMode.DEMO, DictionaryLaunchInfo.forProduct(product).dictionaryType);

        // This is the purchase record the billing proxy reports as owned for the product.
        BillingService.Stub.Proxy.setOwned(product.id,
                "{\"orderId\":\"order-1\",\"productId\":\"" + product.id + "\",\"purchaseState\":0}");
        buy(screen);
        assertEquals(LicenseState.IN_APP, LicenseState.typeOf(product));
        // The activity started after a successful buy is read from the product screen's queue of
        // started intents.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CatalogoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ActivityNavigator.MY_DICTIONARIES_MANAGE, next.getSerializableExtra("w"));
        assertEquals(CatalogFilter.FilterType.BOUGHT_OR_HAS_ANY_DOWNLOADED_COMPONENTS,
                next.getSerializableExtra(CatalogoActivity.EXTRA_FILTER));
        assertEquals(LaunchApplication.BaseMode.FULL, DictionaryLaunchInfo.forProduct(product).dictionaryType);

        // started again before the download: the demo base opens in the full base's place, its lists in the drawer
        FreshApp.start();
        // A second FreshApp.start followed by a new catalogue screen simulates a cold launch.
        CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        assertTrue(LaunchApplication.isDemo());
        assertEquals(7, LaunchApplication.getCurrentController().getCurrentDictionary().getWordCount());
        assertTrue(catalog.getDrawer().adapter.getGroupPosition(ActivityNavigator.FAVORITES) >= 0);
    }

    @Test
    public void restoreFindingNothingOffersTheFaq() throws Exception {
        // Restoring with nothing owned shows a progress dialog, then the empty result with more
        // instructions, and the licence stays UNKNOWN.
        final CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class).setup().get();

        assertTrue(shadowOf(catalog).clickMenuItem(R.id.menu_restore_purchases));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        // The restore finishes off the main thread, so the test waits for its result text before
        // checking that the progress dialog has gone.
        waitFor(() -> shownText(catalog).contains(catalog.getString(R.string.restore_purchasing_empty_standalone)));
        assertFalse(progress.isShowing());
        assertTrue(shownText(catalog).contains(catalog.getString(R.string.restore_more_purchases_instruction)));
        assertEquals(LicenseState.UNKNOWN, LicenseState.typeOf(product));

        // The neutral button of the result dialog starts the FAQ screen for a result, with request
        // code 1122.
        shownDialog(catalog).getView().findViewById(R.id.common_dialog_btn_neutral).performClick();
        ShadowActivity.IntentForResult faq = shadowOf(catalog).getNextStartedActivityForResult();
        assertEquals(RestorePurchasesFAQActivity.class.getName(), faq.intent.getComponent().getClassName());
        assertEquals(1122, faq.requestCode);
    }

    @Test
    public void restoreFindingAPurchaseShowsItInTheTabsAndTheDrawer() throws Exception {
        // Before the restore, the filter tabs hold two entries. Once a purchase is found, a bought
        // tab is inserted at index 1, and the drawer's find-dictionary group gets a child at index
        // 1 that targets the same filter.
        final CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        RadioGroup tabs = (RadioGroup) catalog.findViewById(R.id.catalog_filters);
        assertEquals(2, tabs.getChildCount());
        BillingService.Stub.Proxy.setOwned(product.id, "{\"productId\":\"" + product.id + "\",\"purchaseState\":0}");

        assertTrue(shadowOf(catalog).clickMenuItem(R.id.menu_restore_purchases));
        // The test waits for the restorer to stop running as well as for ownership, so the tab
        // count is not read while the restore is still in progress.
        waitFor(() -> product.isOwned() && !PurchaseRestorer.getInstance().isRunning());
        assertEquals(3, tabs.getChildCount()); // all, bought, new
        assertEquals(CatalogFilter.FilterType.BOUGHT_OR_HAS_ANY_DOWNLOADED_COMPONENTS, tabs.getChildAt(1).getTag());
        int find = catalog.getDrawer().adapter.getGroupPosition(ActivityNavigator.FIND_DICTIONARY);
        assertEquals(CatalogFilter.FilterType.BOUGHT_OR_HAS_ANY_DOWNLOADED_COMPONENTS,
                catalog.getDrawer().adapter.getChild(find, 1).target);
    }

    @Test
    public void serialIsCheckedHereThenRefusedByTheServer() throws Exception {
        // An empty or short serial is rejected in the dialog with no permission asked for. A
        // well-formed serial first shows the phone-state explanation and then the system's
        // request, and the server's refusal comes back as the same invalid-serial text.
        final CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        SerialEntryDialog entry = openSerialDialog(catalog);

        entry.serialField.setText("");
        clickButton(entry, R.id.common_dialog_btn_positive);
        assertEquals(catalog.getString(R.string.enter_serial_invalid), entry.errorView.getText().toString());
        entry.serialField.setText("AB12-345");
        clickButton(entry, R.id.common_dialog_btn_positive);
        assertEquals(View.VISIBLE, entry.errorView.getVisibility());
        // No permission request means the short serial was stopped locally, before any server work
        // started.
        assertNull(shadowOf(catalog).getLastRequestedPermission());

        entry.serialField.setText(SERIAL);
        clickButton(entry, R.id.common_dialog_btn_positive);
        // first why the phone state is needed, then the system's question
        clickButton((DialogFragment) catalog.getSupportFragmentManager()
                .findFragmentByTag("PHONE_STATE_EXPLANATION_TAG"), R.id.common_dialog_btn_positive);
        ShadowActivity.PermissionsRequest request = shadowOf(catalog).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric records the permission request but never answers it, so the test grants the
        // permission and delivers the result by hand.
        catalog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // Waiting until currentTask is null ensures the serial task has ended before the dialog
        // and the licence state are checked.
        waitFor(() -> SerialManager.getInstance().currentTask == null
                && shownText(catalog).contains(catalog.getString(R.string.enter_serial_invalid)));
        // After the refusal the entry dialog stays open, so the user can correct the serial.
        assertTrue(entry.getDialog().isShowing());
        assertEquals(LicenseState.UNKNOWN, LicenseState.typeOf(product));
        assertTrue(product.isLocked());
    }

    @Test
    public void qrCodeOfASerialFillsTheSerialDialog() throws Exception {
        // The scan button opens QRCodeScanner. A code that is not a serial raises a toast and
        // leaves the scanner open, and a code holding the serial finishes the scanner with
        // RESULT_OK and the serial under "result_key".
        CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        SerialEntryDialog entry = openSerialDialog(catalog);
        entry.getView().findViewById(R.id.serial_entry_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(catalog).getNextStartedActivityForResult();
        assertEquals(QRCodeScanner.class.getName(), scan.intent.getComponent().getClassName());

        // The camera permission is granted before the scanner screen is built from the intent it
        // was started with.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        final QRCodeScanner scanner = Robolectric.buildActivity(QRCodeScanner.class, scan.intent).setup().get();
        assertTrue(PreviewCamera.deliverFrame(qrFrame("https://example.com/"), 240, 240));
        waitFor(() -> scanner.getString(R.string.qrcode_not_our).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scanner.isFinishing());

        // The second frame goes in only once the scanner has set scanAgain after rejecting the
        // first code.
        waitFor(() -> QRCodeScanner.scanAgain);
        assertTrue(PreviewCamera.deliverFrame(qrFrame(SERIAL), 240, 240));
        waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(SERIAL, result.getStringExtra("result_key"));

        // The scanner's result is handed back to the catalogue, whose serial dialog then shows the
        // scanned text in its field.
        shadowOf(catalog).receiveResult(scan.intent, Activity.RESULT_OK, result);
        assertEquals(SERIAL, entry.serialField.getText().toString());
    }

    @Test
    public void expiredSerialIsToldOfOnce() throws Exception {
        // A serial stored with a date in the past does not count as a licence, so typeOf gives
        // UNKNOWN.
        LicenseState.store(product, SERIAL, "2000-01-31");
        assertEquals(LicenseState.UNKNOWN, LicenseState.typeOf(product));

        CatalogoActivity first = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        idle();
        // The expiry message names the product's text after a colon and a newline. Once it is
        // confirmed, a second catalogue screen shows no dialog at all.
        assertTrue(shownText(first).contains(":\n" + product.getText(" ", false)));
        clickButton(shownDialog(first), R.id.common_dialog_btn_positive);

        CatalogoActivity second = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        idle();
        assertNull(shownDialog(second));
    }

    @Test
    public void signInFailsAndAccountRegistrationsAreRetried() throws Exception {
        // A sign-in with the given credentials fails with the ivs_error message, and dismissing
        // that message returns to the still-open login dialog.
        CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        LoginDialog login = (LoginDialog) new LoginProvider().createLoginDialog(catalog);
        login.show();
        assertEquals("Sign in with your my.example.com account.", ((TextView) login.findViewById(R.id.message)).getText().toString());
        ((EditText) login.findViewById(R.id.login)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.ok).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        MessageDialog failure = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(catalog.getString(R.string.ivs_error), failure.messageView.getText().toString());
        failure.findViewById(R.id.account_dialog_ok).performClick();
        idle();
        assertTrue(login.isShowing());

        // a purchase registered with the account is queued, sent, refused and sent again
        new IvsStorage(app).save(new UserData("reader@example.com", "secret", null));
        List<Runnable> sent = new ArrayList<>();
        // Async tasks are collected in sent instead of being run, so the test decides when each
        // registration attempt executes.
        ShadowPausedAsyncTask.overrideExecutor(sent::add);
        PurchaseRegistration purchase = new PurchaseRegistration("order-1", product.id, "token", product.id,
                1L, 0, 7);
        IvsActivation.registerPurchase(app, purchase);
        assertEquals(1, sent.size());
        // Running the first attempt sends the registration. Its refusal queues a retry, which
        // takes sent from one task to two, and the purchase stays in the account's pending
        // requests.
        sent.get(0).run();
        idle();
        assertEquals(2, sent.size());
        assertTrue(IvsActivation.getPendingRegisterRequests(app, "reader@example.com").contains(purchase));
        assertTrue(product.isLocked());
    }

    /**
     * Clicks buy, builds PurchaseActivity from the intent the product screen started for a result,
     * and waits until that screen finishes. It then hands the store's result code and intent back
     * to the product screen and idles so the result is handled.
     */
    private static void buy(ProductActivity screen) throws Exception {
        screen.findViewById(R.id.product_buy).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        final PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        waitFor(store::isFinishing);
        shadowOf(screen).receiveResult(intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        idle();
    }

    private static SerialEntryDialog openSerialDialog(CatalogoActivity catalog) {
        // Idling after the menu click lets the fragment transaction commit before the dialog is
        // looked up.
        assertTrue(shadowOf(catalog).clickMenuItem(R.id.menu_enter_serial));
        idle();
        return (SerialEntryDialog) shownDialog(catalog);
    }

    private static void clickButton(DialogFragment dialog, int button) {
        // Idling after the click runs whatever the click posted, such as closing the dialog or
        // showing the next one.
        dialog.getView().findViewById(button).performClick();
        idle();
    }

    /** A QR code of the text, as the camera's luminance frame of 240 by 240. */
    private static byte[] qrFrame(String text) throws Exception {
        // Set modules become 0 and unset ones 255, one byte per pixel in row order. For example,
        // the pixel at x=10, y=2 sits at index 2*240+10 = 490, matching the 240 by 240 size passed
        // to deliverFrame.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                frame[y * 240 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    /** The dialog fragment on screen that was shown last. */
    private static DialogFragment shownDialog(FragmentActivity activity) {
        DialogFragment shown = null;
        // Fragments are visited in the manager's order, and each showing dialog fragment replaces
        // the previous one, so the last match wins. The result is null when no dialog is showing.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                shown = (DialogFragment) fragment;
            }
        }
        return shown;
    }

    /** The texts of the dialog fragments on screen. */
    private static String shownText(FragmentActivity activity) {
        StringBuilder text = new StringBuilder();
        // Text from every showing dialog fragment is joined, not just the top one, so a check
        // passes whichever dialog holds the text.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                collectText(fragment.getView(), text);
            }
        }
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        // The walk is depth-first: every TextView, including buttons and edit fields, adds its
        // text and a newline. Views that are neither a TextView nor a ViewGroup, or a null view,
        // add nothing.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper, which otherwise would not run until the test
        // idles it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
