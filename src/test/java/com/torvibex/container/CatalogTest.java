/*
 * Robolectric tests of the catalog screen, the product screen, and the download, delete and move
 * of base files. setUp starts a fresh app and takes the first standard product. own() marks that
 * product bought in the billing stub and runs the licence check. store() copies the stub base into
 * a storage place. serveAndOpen() starts a local FileServer and points PurchaseFlow's base URL
 * property at it before opening the product screen. Tests that rebuild the catalog edit its JSON
 * and then run LaunchApplication.instance.onCreate() again. tearDown clears purchases, drops the
 * catalog singleton and stops any server.
 */
package com.torvibex.container;

import static testutil.FreshApp.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.catalog.CatalogFilter;
import app.catalog.Component;
import app.catalog.LanguagePrefs;
import app.catalog.LocalizedName;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dialog.ConfirmDialog;
import app.navigation.ActivityNavigator;
import app.purchase.DialogUtils;
import app.purchase.FileChecks;
import app.purchase.LicenseState;
import app.purchase.PurchaseFlow;
import app.vending.billing.BillingService;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.LaunchApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import server.FileServer;
import testutil.FreshApp;

/** The catalog, the product screen, downloads, deletes and moves of bases. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    private Product2 product;
    /**
     * Set only by serveAndOpen, so it stays null in most tests and tearDown checks before stopping
     * it.
     */
    private FileServer server;

    @Before
    public void setUp() throws Exception {
        FreshApp.start();
        product = ProductCatalog.getInstance().getStandardProducts().get(0);
    }

    @After
    public void tearDown() {
        BillingService.Stub.Proxy.clearOwned();
        // the next test's app starts with the shipped catalog again
        ProductCatalog.instance = null;
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void launcherHandsOnToTheCatalogWhichListsAndFiltersProducts() {
        // The launcher must pass this extra on to the catalog it starts.
        Intent launch = new Intent().putExtra("base_from_notification", true);
        Activity launcher = Robolectric.buildActivity(OnStartPrivacyPolicyActivity.class, launch).setup().get();
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CatalogoActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("base_from_notification", false));

        CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class, home).setup().get();
        ListView list = (ListView) catalog.findViewById(R.id.catalog_list);
        // The shipped catalog has one product, so the list holds one row.
        assertEquals(1, list.getAdapter().getCount());
        RadioGroup tabs = (RadioGroup) catalog.findViewById(R.id.catalog_filters);
        assertEquals(2, tabs.getChildCount()); // all, and new: nothing is bought or discounted
        ((RadioButton) tabs.getChildAt(1)).performClick();
        // Clicking the second tab selects the New filter and saves it as the last one used.
        assertEquals(CatalogFilter.FilterType.NEWED, CatalogFilter.loadLast());
        assertEquals(1, list.getAdapter().getCount());

        // Clicking row 0 starts the product screen with that product's id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent productScreen = shadowOf(catalog).getNextStartedActivity();
        assertEquals(product.id, productScreen.getStringExtra(ProductActivity.EXTRA_PRODUCT_ID));
    }

    @Test
    public void aCatalogOfTwelveProductsInThreeLanguagePairsOpensAndFiltersByLanguagePair() throws Exception {
        startWithTwelveProducts();
        CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        ListView list = (ListView) catalog.findViewById(R.id.catalog_list);
        // The My dictionaries drawer group holds one child per product, 12 here.
        int dictionaries = catalog.getDrawer().adapter.getGroupPosition(ActivityNavigator.MY_DICTIONARIES);
        assertEquals(12, catalog.getDrawer().adapter.getChildrenCount(dictionaries));
        // nothing opened yet: the first drawer already has the rows of the product it opens
        assertTrue(catalog.getDrawer().adapter.getGroupPosition(ActivityNavigator.FLASHCARDS) >= 0);
        assertEquals(View.VISIBLE, catalog.findViewById(R.id.catalog_languages).getVisibility());
        Spinner from = (Spinner) catalog.findViewById(R.id.catalog_lang_from);
        Spinner to = (Spinner) catalog.findViewById(R.id.catalog_lang_to);
        assertEquals(Arrays.asList("All languages", "English", "French", "German", "Spanish"), names(to));
        // a first start lists every product
        assertEquals("All languages", to.getSelectedItem());
        assertEquals(12, list.getAdapter().getCount());

        // lang_to cycles de, fr, es over i = 0..11, so German products are i = 0, 3, 6 and 9,
        // giving 4 rows.
        choose(from, "English");
        choose(to, "German");
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals("de", ((Product2) list.getAdapter().getItem(i)).langTo);
        }
        // the saved choice wins on the next start
        LanguagePrefs.instance = null;
        ListView again = (ListView) Robolectric.buildActivity(CatalogoActivity.class).setup().get().findViewById(R.id.catalog_list);
        assertEquals(4, again.getAdapter().getCount());
        // This changes the first activity's spinner, so its list goes back to all 12.
        choose(to, "All languages");
        assertEquals(12, list.getAdapter().getCount());
        // the New tab's 3 products are too few to filter: listed all, with no language bar
        RadioGroup tabs = (RadioGroup) catalog.findViewById(R.id.catalog_filters);
        ((RadioButton) tabs.getChildAt(1)).performClick();
        assertEquals(CatalogFilter.FilterType.NEWED, CatalogFilter.getInstance().current);
        // Only products 0, 1 and 2 are marked new, so the New tab lists 3.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, catalog.findViewById(R.id.catalog_languages).getVisibility());
        ((RadioButton) tabs.getChildAt(0)).performClick();
        assertEquals(View.VISIBLE, catalog.findViewById(R.id.catalog_languages).getVisibility());
    }

    @Test
    public void aCatalogWithNoProductOnSaleOpensEmpty() throws Exception {
        FreshApp.start();
        ProductCatalog catalog = ProductCatalog.getInstance();
        // The only shipped product is marked removed from sale, and onCreate is run again so the
        // catalog is rebuilt from the edited JSON.
        catalog.catalogJson.getJSONObject("products").getJSONObject("sample_collocations").put("removed_from_sale", true);
        LaunchApplication.instance.onCreate();
        ListView list = (ListView) Robolectric.buildActivity(CatalogoActivity.class).setup().get().findViewById(R.id.catalog_list);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** The app starts again with a catalog of 12 products: English to German, French and Spanish, 4 each. */
    private static void startWithTwelveProducts() throws Exception {
        FreshApp.start();
        // The file is read from the source tree by a relative path, so the tests must run from the
        // module root.
        JSONObject shipped = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/catalog.json")),
                StandardCharsets.UTF_8));
        JSONObject sample = shipped.getJSONObject("products").getJSONObject("sample_collocations");
        JSONObject description = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/descriptions.json")),
                StandardCharsets.UTF_8)).getJSONObject("sample_collocations");
        JSONObject products = new JSONObject();
        ProductCatalog catalog = ProductCatalog.getInstance();
        // A fresh map holds names only for the 12 new ids.
        catalog.translations = new HashMap<>();
        String[] languages = {"de", "fr", "es"};
        for (int i = 0; i < 12; i++) {
            // Each product is parsed anew from the sample's text, so the edits below change only
            // that copy.
            JSONObject product = new JSONObject(sample.toString());
            product.put("lang_to", languages[i % 3]);
            product.put("new", i < 3);
            // Names run from "Sample dictionary 1" to "Sample dictionary 12".
            product.getJSONObject("names").put("en", "Sample dictionary " + (i + 1));
            products.put("sample_" + i, product);
            catalog.translations.put("sample_" + i, new LocalizedName(description));
        }
        shipped.put("products", products);
        // The edited JSON replaces the catalog's, and onCreate is run again so the app is set up
        // from it.
        catalog.catalogJson = shipped;
        LaunchApplication.instance.onCreate();
    }

    /**
     * Reads every spinner item as a String, in adapter order.
     */
    private static List<String> names(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            names.add((String) spinner.getAdapter().getItem(i));
        }
        return names;
    }

    private static void choose(Spinner spinner, String name) {
        spinner.setSelection(names(spinner).indexOf(name));
        // Idling lets the selection listener run before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void productScreenOffersWhatTheProductsStateAllows() {
        // The product is not owned here, so the screen offers buy and try and hides open.
        ProductActivity screen = productScreen();
        assertEquals(product.getText(" ", true), text(screen, R.id.product_name));
        assertEquals(product.getDescription(), text(screen, R.id.product_description));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.product_buy).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.product_try).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.product_open).getVisibility());
        // while locked only the demo base is offered; it ships with the app
        ViewGroup components = (ViewGroup) screen.findViewById(R.id.product_components);
        assertEquals(1, components.getChildCount());
        // The demo row has no download button.
        assertEquals(View.GONE, components.getChildAt(0).findViewById(R.id.component_download).getVisibility());
    }

    @Test
    public void boughtBaseDownloadsFromTheServerAndItsNotificationReopensTheProduct() throws Exception {
        own();
        ProductActivity screen = serveAndOpen(new File("stubs/server/files"));
        Component full = product.findDictionary(false);
        // Before the download the full base is reported missing.
        assertEquals(PurchaseFlow.DownloadState.MISSED, PurchaseFlow.getInstance().getDownloadState(product, full));

        downloadButton(screen).performClick();
        // The download runs asynchronously, so the test waits until the open button appears, which
        // marks completion.
        waitFor(() -> screen.findViewById(R.id.product_open).getVisibility() == View.VISIBLE);
        assertEquals(PurchaseFlow.DownloadState.DOWNLOADED, PurchaseFlow.getInstance().getDownloadState(product, full));

        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notification's tap intent carries the product id. A catalog started with
        // that intent starts the product screen for it.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(product.id, tap.getStringExtra("base_product"));
        CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class, tap).setup().get();
        assertEquals(product.id, shadowOf(catalog).getNextStartedActivity().getStringExtra(ProductActivity.EXTRA_PRODUCT_ID));
    }

    @Test
    public void downloadOfTheWrongSizeIsRefused() throws Exception {
        own();
        File folder = Files.createTempDirectory("server").toFile();
        // The served base is a 100-byte file under the same name as the stub base, so its size
        // does not match the component.
        Files.write(new File(folder, "sample_dict.sdc").toPath(), new byte[100]);
        ProductActivity screen = serveAndOpen(folder);

        downloadButton(screen).performClick();
        waitFor(() -> screen.getString(R.string.download_wrong_size).equals(ShadowToast.getTextOfLatestToast()));
        Component full = product.findDictionary(false);
        // A rejected file leaves the base missing.
        assertEquals(PurchaseFlow.DownloadState.MISSED, PurchaseFlow.getInstance().getDownloadState(product, full));
    }

    @Test
    public void deleteModeDeletesTheSelectedProductsFiles() throws Exception {
        own();
        // Stores the base in the first storage place, so deleting it has a file to remove.
        File stored = store(FileChecks.getLocations(null).get(0));
        CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        ListView list = (ListView) catalog.findViewById(R.id.catalog_list);
        // Checking row 0 enters selection mode; the delete item is then clicked on that action
        // mode.
        list.setItemChecked(0, true);
        ActionMode mode = CatalogoFragment.getSelectionMode(catalog.getCatalogController());
        catalog.getCatalogController().onActionItemClicked(mode, mode.getMenu().findItem(R.id.delete));

        assertFalse(stored.exists());
        assertEquals(catalog.getString(R.string.delete_bases_success), ShadowToast.getTextOfLatestToast());
        // After the delete the base is reported missing again.
        assertEquals(PurchaseFlow.DownloadState.MISSED,
                PurchaseFlow.getInstance().getDownloadState(product, product.findDictionary(false)));
    }

    @Test
    public void baseMovesToAnotherStoragePlace() throws Exception {
        own();
        // Needs at least two storage places: the base starts in the first and moves to the second.
        FileChecks.FileEntry from = FileChecks.getLocations(null).get(0);
        FileChecks.FileEntry to = FileChecks.getLocations(null).get(1);
        File stored = store(from);
        ProductActivity screen = productScreen();
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.product_components)).getChildAt(0);
        row.findViewById(R.id.component_move).performClick();
        // Idling lets the move dialog show before it is looked up.
        idle();
        ConfirmDialog dialog = (ConfirmDialog) DialogUtils.findDialog(screen);
        ((RadioGroup) dialog.view.findViewById(R.id.confirm_dialog_places)).check(1);
        // Confirming with a destination chosen starts the move.
        dialog.getDialog().findViewById(R.id.common_dialog_btn_positive).performClick();

        // Where the base should end up in the second place.
        File moved = PurchaseFlow.getBaseFile(product.findDictionary(false), to);
        waitFor(() -> screen.getString(R.string.move_done).equals(ShadowToast.getTextOfLatestToast()));
        // The moved file must be complete, matching the component's size, and the original must be
        // gone.
        assertEquals(product.findDictionary(false).size, moved.length());
        assertFalse(stored.exists());
    }

    private void own() {
        // A purchase record with purchaseState 0 for the product's id, handed to the billing stub.
        BillingService.Stub.Proxy.setOwned(product.id, "{\"productId\":\"" + product.id + "\",\"purchaseState\":0}");
        // A throwaway activity is enough for the licence check to record the product as owned.
        LicenseState.checkProduct(Robolectric.buildActivity(Activity.class).create().get(), product);
    }

    private File store(FileChecks.FileEntry place) throws Exception {
        // The storage directory may not exist yet.
        place.directory.mkdirs();
        File file = PurchaseFlow.getBaseFile(product.findDictionary(false), place);
        Files.copy(new File("stubs/server/files/sample_dict.sdc").toPath(), file.toPath());
        PurchaseFlow.invalidate();
        return file;
    }

    private ProductActivity productScreen() {
        Intent intent = new Intent().putExtra(ProductActivity.EXTRA_PRODUCT_ID, product.id);
        return Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
    }

    private ProductActivity serveAndOpen(File folder) throws Exception {
        // Port 0 lets the server take any free port, and getBaseUrl then reports the one it got.
        server = FileServer.start(folder, 0);
        // Set before the screen opens, so downloads started from it go to this server.
        System.setProperty(PurchaseFlow.BASE_URL_PROPERTY, server.getBaseUrl());
        return productScreen();
    }

    private static View downloadButton(ProductActivity screen) {
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.product_components)).getChildAt(0);
        View button = row.findViewById(R.id.component_download);
        // Asserting visibility first makes a hidden button fail here, instead of the click doing
        // nothing.
        assertEquals(View.VISIBLE, button.getVisibility());
        return button;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
