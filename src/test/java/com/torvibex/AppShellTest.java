/*
 * Robolectric tests of the app shell: the catalogue screen's drawer and where its rows lead, the
 * licence check and the not-purchased page, where a product screen sends an app that is not ready,
 * the confirm dialog's button broadcast, and snackbars both in their own activity and queued
 * inside a screen. Each test begins from FreshApp.start(), and tearDown clears the billing stub's
 * owned purchases so a purchase made in one test does not carry into the next. Work that runs on
 * real background threads or after delays is waited for with waitIdle, which advances the main
 * looper while real time passes.
 */
package com.torvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.catalog.CatalogFilter;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dialog.CommonDialog;
import app.dialog.ConfirmDialog;
import app.license.LicenseManager;
import app.drawer.InfoDrawer;
import app.navigation.ActivityNavigator;
import app.navigation.DrawerBase;
import app.navigation.DrawerItem;
import app.navigation.ExpandableDrawerAdapter;
import app.purchase.DialogUtils;
import app.ui.widgets.Snackbar;
import app.vending.billing.BillingService;

import com.oup.elt.collocations.R;
import com.torvibex.container.CatalogoActivity;
import com.torvibex.container.ProductActivity;
import com.torvibex.dictionary.LaunchApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testutil.FreshApp;

/** The drawer, the licence check, the start routing, dialogs and snackbars. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /**
     * Runs FreshApp.start() before each test; drawerRowsNavigate calls it again mid-test to see
     * the drawer of a new start.
     */
    @Before
    public void setUp() throws Exception {
        FreshApp.start();
    }

    @After
    public void tearDown() {
        // Without this, a product marked owned in the billing stub during one test would still
        // count as bought in the next.
        BillingService.Stub.Proxy.clearOwned();
    }

    @Test
    public void drawerRowsNavigate() throws Exception {
        CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        DrawerBase drawer = catalog.getDrawer();
        assertTrue(drawer instanceof InfoDrawer);
        // With nothing bought, the drawer has ten top-level groups in this order, with no Manage
        // or Quiz group.
        assertEquals(Arrays.asList(ActivityNavigator.MY_DICTIONARIES, ActivityNavigator.FIND_DICTIONARY,
                ActivityNavigator.CATALOGUE, ActivityNavigator.FAVORITES, ActivityNavigator.HISTORY,
                ActivityNavigator.NOTES, ActivityNavigator.FLASHCARDS, ActivityNavigator.SETTINGS,
                ActivityNavigator.INFO, ActivityNavigator.INFO_NEWS), groups(drawer));
        // The catalogue screen marks its own row as the selected one.
        assertEquals(ActivityNavigator.CATALOGUE, drawer.selected.action);
        ExpandableListView list = drawer.listView;
        ExpandableDrawerAdapter rows = drawer.adapter;

        // My dictionaries lists the product; the row of a product not bought opens its product screen
        int dictionaries = rows.getGroupPosition(ActivityNavigator.MY_DICTIONARIES);
        Product2 product = ProductCatalog.getInstance().getStandardProducts().get(0);
        assertEquals(product, rows.getChild(dictionaries, 0).target);
        // The arguments are the group position, child 0 and an id of 0. The first standard product
        // is not bought at this point.
        drawer.onChildClick(list, null, dictionaries, 0, 0);
        // Runs pending main-looper tasks, so anything the click posted has happened before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent productScreen = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), productScreen.getComponent().getClassName());
        // The product screen is told which drawer entry opened it through the "w" extra.
        assertEquals(ActivityNavigator.MY_DICTIONARIES_PRODUCT, productScreen.getSerializableExtra("w"));
        // Find dictionary lists the catalog's filters; one shows its products in this screen
        int find = rows.getGroupPosition(ActivityNavigator.FIND_DICTIONARY);
        // Child 1 of the Find dictionary group is the NEWED filter.
        assertEquals(CatalogFilter.FilterType.NEWED, rows.getChild(find, 1).target);
        drawer.onChildClick(list, null, find, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The filter is applied in this screen: the shared CatalogFilter's current value changes.
        assertEquals(CatalogFilter.FilterType.NEWED, CatalogFilter.getInstance().current);
        // the catalogue row shows all products in this screen
        drawer.onGroupClick(list, null, rows.getGroupPosition(ActivityNavigator.CATALOGUE), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CatalogFilter.FilterType.ALL, CatalogFilter.getInstance().current);
        // getNextStartedActivity removes each intent it returns, and the product screen's intent
        // was read above, so null shows that neither the filter row nor the catalogue row started
        // a screen.
        assertNull(shadowOf(catalog).getNextStartedActivity());
        // Information: the base's two pages, About and Rate app, which opens this app's store page
        int info = rows.getGroupPosition(ActivityNavigator.INFO);
        List<ActivityNavigator> infoRows = new ArrayList<>();
        for (DrawerItem row : rows.getGroup(info).children) {
            infoRows.add(row.action);
        }
        // INFO_SOFTWARE appears twice, once for each of the base's two pages, so Rate app is child
        // 3.
        assertEquals(Arrays.asList(ActivityNavigator.INFO_SOFTWARE, ActivityNavigator.INFO_SOFTWARE,
                ActivityNavigator.INFO_ACKNOWLEDGEMENTS, ActivityNavigator.INFO_RATE_APP), infoRows);
        drawer.onChildClick(list, null, info, 3, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(catalog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page URI is built from this app's own package name.
        assertEquals("market://details?id=" + catalog.getPackageName(), store.getDataString());

        // once the product is bought and its base downloaded, the next start adds Manage and Quiz
        FreshApp.buyFullBase(product);
        // The drawer's groups are fixed when a start builds them, so a new start and a new screen
        // are needed to see the added groups: Manage after Catalogue and Quiz after Information,
        // twelve in all.
        FreshApp.start();
        catalog = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        assertEquals(Arrays.asList(ActivityNavigator.MY_DICTIONARIES, ActivityNavigator.FIND_DICTIONARY,
                ActivityNavigator.CATALOGUE, ActivityNavigator.MY_DICTIONARIES_MANAGE, ActivityNavigator.FAVORITES,
                ActivityNavigator.HISTORY, ActivityNavigator.NOTES, ActivityNavigator.FLASHCARDS,
                ActivityNavigator.SETTINGS, ActivityNavigator.INFO, ActivityNavigator.GAMES_DOAS_QUIZ,
                ActivityNavigator.INFO_NEWS), groups(catalog.getDrawer()));
    }

    /**
     * Lists each group's action in adapter order, which is the order the drawer shows.
     */
    private static List<ActivityNavigator> groups(DrawerBase drawer) {
        List<ActivityNavigator> actions = new ArrayList<>();
        for (int i = 0; i < drawer.adapter.getGroupCount(); i++) {
            actions.add(drawer.adapter.getGroup(i).action);
        }
        return actions;
    }

    @Test
    public void licenceCheckAllowsAsWrittenAndRefusesAForeignSignature() throws Exception {
        // The product screen is opened for the first standard product, through productIntent.
        Activity screen = Robolectric.buildActivity(ProductActivity.class, productIntent()).setup().get();
        LicenseManager.checkLicense(screen, true);
        // The check runs on background work; waiting 500 ms lets it finish with the app's own
        // signature.
        waitIdle(500);
        assertTrue(LicenseManager.isAllowed());

        // Robolectric hands back its own package record for this app, so changing its signatures
        // changes what the next check reads.
        PackageInfo info = shadowOf(screen.getPackageManager()).getInternalMutablePackageInfo(screen.getPackageName());
        // Three arbitrary bytes give a signature that differs from the app's own.
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        LicenseManager.checkLicense(screen, true);
        waitIdle(4500); // the refusal comes after its delay of 3 s
        assertFalse(LicenseManager.isAllowed());
        Intent page = shadowOf(screen).getNextStartedActivity();
        // The refusal starts an intent whose action is the package name followed by
        // ".NOT_PURCHASED_PAGE".
        assertEquals(screen.getPackageName() + ".NOT_PURCHASED_PAGE", page.getAction());

        // Launching the page from that intent finishes the product screen that was refused.
        OpenMarketActivity market = Robolectric.buildActivity(OpenMarketActivity.class, page).setup().get();
        assertTrue(screen.isFinishing());
        market.findViewById(R.id.open_market_store).performClick();
        // The store button opens a URI holding the package name, and the page finishes after it.
        assertTrue(shadowOf(market).getNextStartedActivity().getData().toString().contains(screen.getPackageName()));
        assertTrue(market.isFinishing());
    }

    @Test
    public void startRoutingSendsAnUnreadyAppToTheLastCatalogFilter() {
        // The filter is set first; the product screen of an app that is not ready opens the
        // catalogue with it.
        CatalogFilter.getInstance().setCurrent(CatalogFilter.FilterType.NEWED);
        Activity screen = Robolectric.buildActivity(ProductActivity.class, productIntent()).setup().get();
        Intent catalog = shadowOf(screen).getNextStartedActivity();
        assertEquals(CatalogoActivity.class.getName(), catalog.getComponent().getClassName());
        assertEquals(CatalogFilter.FilterType.NEWED, catalog.getSerializableExtra(CatalogoActivity.EXTRA_FILTER));
        // The catalogue is also told, through the "w" extra, that it was reached in the
        // find-dictionary state.
        assertEquals(ActivityNavigator.FIND_DICTIONARY_STATE, catalog.getSerializableExtra("w"));
    }

    @Test
    public void dialogShowsItsMessageAndSendsTheButtonByLocalBroadcast() {
        ActionBarActivity screen = Robolectric.buildActivity(ProductActivity.class, productIntent()).setup().get();
        // A one-element array lets the anonymous receiver write the result; it stays 0 unless a
        // button broadcast arrives.
        final int[] button = {0};
        new ConfirmDialog().show(screen, new ConfirmDialog.ConfirmArgs().setMessage("Hello")
                .setButtons(CommonDialog.ButtonSpec.CANCEL, CommonDialog.ButtonSpec.OK), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts of the buttons type are counted; any other listener type is
                // ignored.
                if (CommonDialog.BUTTONS_KEY.equals(CommonDialog.getListenerType(intent))) {
                    button[0] = intent.getIntExtra(CommonDialog.BUTTON_TYPE_KEY, 0);
                }
            }
        });
        // With 0, waitIdle still makes one pass, which is enough for the dialog to be shown and
        // found below.
        waitIdle(0);
        CommonDialog dialog = (CommonDialog) DialogUtils.findDialog(screen);
        assertEquals("Hello", ((TextView) dialog.getDialog().findViewById(R.id.common_dialog_title)).getText().toString());
        // Given only Cancel and OK, the dialog hides its neutral button.
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.common_dialog_btn_neutral).getVisibility());
        dialog.getDialog().findViewById(R.id.common_dialog_btn_positive).performClick();
        // The assert follows the click with no idling in between.
        assertEquals(DialogInterface.BUTTON_POSITIVE, button[0]);
    }

    @Test
    public void snackbarOverOtherAppsReportsItsActionAndPlainOnesTimeOut() {
        final List<Serializable> actions = new ArrayList<>();
        // Shown from the application context with id 7, message "Not found", action "Open" and
        // data "word"; the listener later gets the id and the data.
        DismissibleSnackbar.show(LaunchApplication.instance, 7, "Not found", "Open", "word", new DismissibleActivityBase.ActionListener() {
            @Override
            public void onAction(int id, Serializable data) {
                actions.add(id + ":" + data);
            }
        });
        Intent started = shadowOf(LaunchApplication.instance).getNextStartedActivity();
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building the activity from the started intent plays the part of the system launching it
        // over other apps.
        DismissibleSnackbar over = Robolectric.buildActivity(DismissibleSnackbar.class, started).setup().get();
        waitIdle(0);
        Snackbar snackbar = DismissibleSnackbar.getSnackbar(over);
        assertEquals("Not found", snackbar.layout.getMessageView().getText().toString());
        snackbar.layout.getActionView().performClick();
        // A second of waiting lets the action's handling finish before the listener's result and
        // the activity's finishing are checked.
        waitIdle(1000);
        // The listener joined the id and the data as "7:word".
        assertEquals("[7:word]", actions.toString());
        assertTrue(over.isFinishing());

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = (FrameLayout) screen.findViewById(android.R.id.content);
        // A duration of -1 gives a snackbar that is attached after the first idle and gone by 3 s
        // later.
        Snackbar timed = Snackbar.make(content, "Saved", -1);
        timed.enqueue();
        waitIdle(0);
        assertTrue(timed.layout.getParent() != null);
        waitIdle(3000);
        assertNull(timed.layout.getParent());

        // a second snackbar waits until the shown one has left
        final List<Integer> shown = new ArrayList<>();
        content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Records how many children the content holds each time one is added.
                shown.add(content.getChildCount());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        Snackbar.make(content, "Saved", -2).enqueue();
        waitIdle(0);
        Snackbar deleted = Snackbar.make(content, "Deleted", -2);
        deleted.enqueue();
        waitIdle(0);
        // Each add found the content with one child, the one just added, so the two snackbars were
        // never attached at once.
        assertEquals("[1, 1]", shown.toString());
        // the manager is shared: leave no snackbar shown for the next test
        Snackbar.dismiss(deleted, 0);
        waitIdle(0);
    }

    /**
     * The intent carries only the product id; buildActivity supplies the component.
     */
    private static Intent productIntent() {
        Product2 product = ProductCatalog.getInstance().getStandardProducts().get(0);
        return new Intent().putExtra(ProductActivity.EXTRA_PRODUCT_ID, product.id);
    }

    /** Lets real background work run for the given time, running the main looper meanwhile. */
    private static void waitIdle(long millis) {
        // The do-while makes at least one pass even for 0 ms. Each pass advances the main looper's
        // clock by 100 ms and sleeps 50 ms of real time, so the looper runs ahead of the wall
        // clock: waitIdle(4500) makes at most about 90 passes and moves the looper up to about 9
        // s, past a 3 s delay, while background threads get the real 4.5 s.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        // A final idle runs whatever the last pass made due.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
