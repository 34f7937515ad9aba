/*
 * Each test starts the app with a catalog built from the shipped catalog.json, changing the
 * catalog id and the product's key and sometimes the full base's version and size, then checks
 * which class AppSettings.getInstance() is and exercises one behaviour of that profile. start()
 * overwrites the ProductCatalog singleton's fields and reruns the application's onCreate, so these
 * fields must be set before startup reads them. Purchases go through buy(), which marks the
 * product owned in the billing stub and rechecks it, and firstScreen() builds a catalogue screen
 * as the first of a new start so that dialogs shown once per start can be looked for. close()
 * shuts down the dictionary controller and clears owned purchases after every test.
 */
package com.torvibex.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.catalog.Component;
import app.catalog.LocalizedName;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.core.WordSearchController;
import app.dictionary.search.CollocationsFragment;
import app.dictionary.ui.AppSettings;
import app.dictionary.ui.ArticleStyle;
import app.dictionary.ui.DictionaryGroup;
import app.dictionary.ui.EditionSettings;
import app.dictionary.ui.LookupFeatures;
import app.dictionary.ui.PonsSettings;
import app.drawer.InfoDrawer;
import app.drawer.ProductDrawer;
import app.input.InputType;
import app.purchase.DialogUtils;
import app.purchase.FileChecks;
import app.purchase.LicenseState;
import app.purchase.PurchaseFlow;
import app.storage.AppWordStores;
import app.ui.flow.DictionaryLaunchInfo;
import app.vending.billing.BillingService;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.CatalogoActivity;
import com.torvibex.container.SettingsFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import testutil.FreshApp;

/**
 * The settings profile the shipped catalog selects drives the app, and each edition's
 * catalog (set up here) starts the app with its profile, whose own job then runs.
 */
@RunWith(RobolectricTestRunner.class)
public class EditionProfilesTest {

    @After
    public void close() {
        // Each test leaves a word search controller running; it is shut down before the next one.
        LaunchApplication.getCurrentController().shutdown();
        BillingService.Stub.Proxy.clearOwned();
        // the next test's app starts with the shipped catalog again
        ProductCatalog.instance = null;
    }

    @Test
    public void theShippedCatalogStartsTheBaseProfileThatDrivesTheApp() throws Exception {
        // The shipped catalog is used unchanged here, so this is the base profile.
        start(new String(Files.readAllBytes(Paths.get("src/main/res/raw/catalog.json")), StandardCharsets.UTF_8));
        assertSame(AppSettings.class, AppSettings.getInstance().getClass());
        CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        assertTrue(catalog.getDrawer() instanceof InfoDrawer);
        // The base profile's settings include the My view option.
        assertTrue(AppSettings.getInstance().getSettingsItems().contains(SettingsFragment.Option.MY_VIEW));
        WordsActivity words = WordsScreenTest.openWordsScreen();
        assertTrue(words.wordsFragment instanceof CollocationsFragment);
        // The base profile's words view offers anagram search.
        assertTrue(words.wordsFragment.searchTypes.contains(InputType.ANAGRAM));
    }

    @Test
    public void aSchoolEditionStartsItsProfileAndItsWordsViewOffersNoAnagrams() throws Exception {
        // Catalog id "980" with the product under key "5194"; no version or size changes.
        start(catalog("980", "5194", null, null));
        assertSame(PonsSettings.class, AppSettings.getInstance().getClass());
        // before a product is open, the edition's texts and hide-blocks page still come
        PonsSettings school = (PonsSettings) AppSettings.getInstance();
        // No product is open yet, but the school profile still answers below.
        assertNull(LaunchApplication.getCurrentProduct());
        assertEquals(R.string.shdd_morphoforms, school.getMorphoFormsTitleRes());
        // The hide-blocks page comes back as a whole HTML document.
        assertTrue(school.getHideBlocksHtml("sample").startsWith("<html>"));
        WordsActivity words = WordsScreenTest.openWordsScreen();
        // Nothing has been bought, so the app runs as a demo.
        assertTrue(LaunchApplication.isDemo());
        assertFalse(words.wordsFragment.searchTypes.contains(InputType.ANAGRAM));
        assertTrue(words.wordsFragment.searchTypes.contains(InputType.WILDCARD));
        // a dictionary id with no word lists has no other form of the word
        WordSearchController controller = LaunchApplication.getCurrentController();
        WordItem heavy = controller.getDefaultDictionary().getItem("heavy", -1, false, false);
        assertNull(school.findAlternateWord(controller.dictionarySet, heavy, 0x7FFF, controller));
        // a word not at its stored position is searched by its text
        int at = heavy.getIndex();
        heavy.setIndex(9999);
        school.updateWordPosition(controller.getDefaultDictionary(), heavy);
        // updateWordPosition finds the word by its text and puts the original index in
        // foundPosition.
        assertEquals(at, heavy.foundPosition);
    }

    @Test
    public void theMorphologyEditionChecksItsDownloadedDictionaryAfterAnUpdateOnceItIsBought() throws Exception {
        // The stub server's sample base; its bytes are written below as the downloaded file.
        byte[] base = Files.readAllBytes(Paths.get("stubs/server/files/sample_dict.sdc"));
        // the updated app's catalog asks for version 2 of the base; the downloaded file is version 1
        start(catalog("sample_catalog", "12661", "2", base.length));
        assertSame(EditionSettings.class, AppSettings.getInstance().getClass());
        // An empty headword search for "qqqq" gives the message "Nothing found.".
        assertEquals("Nothing found.", AppSettings.getInstance().getEmptyMessage(null, InputType.HEADWORD, "qqqq").toString());
        Product2 product = ProductCatalog.getInstance().getStandardProducts().get(0);
        Component full = product.findDictionary(false);
        // The first location listed for the component's product id; its directory is created
        // before the base file is written into it.
        FileChecks.FileEntry place = FileChecks.getLocations(full.productId).get(0);
        place.directory.mkdirs();
        Files.write(PurchaseFlow.getBaseFile(full, place).toPath(), base);

        // Before the purchase the first screen shows no dialog.
        assertNull(DialogUtils.findDialog(firstScreen()));

        buy(product);
        // After buying, a new start shows the dialog saying the base needs a newer version.
        assertTrue(text(DialogUtils.findDialog(firstScreen())).contains("needs a newer version"));
    }

    @Test
    public void theLearnersEditionOffersItsDiscountOnceToBuyersWhoHaveTheOlderEdition() throws Exception {
        start(catalog("sample_catalog", "12411", null, null));
        assertSame(DictionaryGroup.class, AppSettings.getInstance().getClass());
        Product2 product = ProductCatalog.getInstance().getStandardProducts().get(0);
        // Its package name matches the standalonePackageName that catalog() writes into the
        // product, so the older edition looks installed.
        PackageInfo older = new PackageInfo();
        older.packageName = "com.example.older.edition";
        shadowOf(LaunchApplication.instance.getPackageManager()).installPackage(older);
        LaunchApplication.selectProduct(product, DictionaryLaunchInfo.forProduct(product));

        CatalogoActivity home = (CatalogoActivity) firstScreen();
        // No discount dialog appears before the product is bought.
        assertNull(DialogUtils.findDialog(home));
        // its drawer is the one-product drawer, which opens with the product's row
        ProductDrawer drawer = (ProductDrawer) home.getDrawer();
        // With no view to reuse, the adapter builds a new row for group 0.
        View row = drawer.adapter.getGroupView(0, false, null, drawer.listView);
        // The row's title is the product's text joined with "<br/>" and rendered through
        // Html.fromHtml.
        assertEquals(Html.fromHtml(product.getText("<br/>", true)).toString(),
                ((TextView) row.findViewById(R.id.drawer_group_item_title)).getText().toString());

        buy(product);
        // The first start after the purchase offers the discount.
        assertTrue(text(DialogUtils.findDialog(firstScreen())).contains("discount"));
        // The next start shows no dialog, so the offer comes once.
        assertNull(DialogUtils.findDialog(firstScreen()));
    }

    @Test
    public void theGrammarEditionOpensItsFavouritesInAlphabeticalOrder() throws Exception {
        start(catalog("sample_catalog", "12178", null, null));
        assertSame(ArticleStyle.class, AppSettings.getInstance().getClass());
        Product2 product = ProductCatalog.getInstance().getStandardProducts().get(0);
        // The dictionary is opened before the favourites screen is built, so the screen starts
        // with the product open.
        LaunchApplication.instance.openDictionary(product, DictionaryLaunchInfo.forProduct(product), false);
        FavoritesActivity favourites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        assertEquals(FavoritesActivity.SortOrder.ALPHABET_SORT_ASC, favourites.sortOrder);
    }

    @Test
    public void theLookupEditionLeavesItsHistoryAsItIsWhenAWordIsOpenedFromIt() throws Exception {
        start(catalog("sample_catalog", "11866", null, null));
        assertSame(LookupFeatures.class, AppSettings.getInstance().getClass());
        AppWordStores.getInstance().release();
        Product2 product = ProductCatalog.getInstance().getStandardProducts().get(0);
        LaunchApplication.instance.openDictionary(product, DictionaryLaunchInfo.forProduct(product), false);
        WordSearchController controller = LaunchApplication.getCurrentController();
        Dictionary dictionary = controller.getDefaultDictionary();
        // Lookups below use word list 0.
        dictionary.selectWordlist(0);
        controller.lookUpWord(dictionary.getItem("heavy", -1, false, false));
        // At least 5 ms separate the two lookups; make is the later one.
        Thread.sleep(5);
        controller.lookUpWord(dictionary.getItem("make", -1, false, false));
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = (ListView) history.list.listView;
        // History lists make at position 0 and heavy at 1; this clicks position 1, heavy.
        list.performItemClick(list, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // the base profile moves the opened word to the top
        assertEquals("heavy", ((WordItem) list.getAdapter().getItem(1)).getText());
    }

    /**
     * The shipped catalog with its one product under another id (and, where given, another
     * version and size of its full base, and the stand-alone app of an older edition).
     */
    private static String catalog(String id, String productId, String version, Integer size) throws Exception {
        // The shipped catalog.json is the base of every edition built here.
        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/catalog.json")),
                StandardCharsets.UTF_8));
        catalog.put("id", id);
        JSONObject products = catalog.getJSONObject("products");
        JSONObject product = products.getJSONObject("sample_collocations");
        // The same product object is moved under the new key, so the edits below still land in the
        // returned catalog.
        products.remove("sample_collocations");
        products.put(productId, product);
        product.getJSONObject("generic_data").put("standalonePackageName", "com.example.older.edition");
        JSONObject dict = product.getJSONObject("components").getJSONObject("dict");
        // size must be given whenever version is, since it is unboxed here.
        if (version != null) {
            dict.put("version", version);
            dict.put("size", size.intValue());
        }
        return catalog.toString();
    }

    /** The app starts again with this catalog in place of the shipped one. */
    private static void start(String catalogJson) throws Exception {
        // The app is started fresh first; the catalog singleton's fields are then overwritten
        // before onCreate runs again.
        FreshApp.start();
        ProductCatalog catalog = ProductCatalog.getInstance();
        catalog.catalogJson = new JSONObject(catalogJson);
        catalog.catalogId = catalog.catalogJson.getString("id");
        catalog.brand = catalog.catalogJson.getString("brand");
        // Only the first product key gets an entry in translations.
        String productId = catalog.catalogJson.getJSONObject("products").keys().next();
        JSONObject descriptions = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/descriptions.json")),
                StandardCharsets.UTF_8));
        catalog.translations = new HashMap<>();
        // The texts are always read from the sample_collocations entry of descriptions.json,
        // whatever key the product now has.
        catalog.translations.put(productId, new LocalizedName(descriptions.getJSONObject("sample_collocations")));
        LaunchApplication.instance.onCreate();
    }

    /** The first screen of a new start. */
    private static FragmentActivity firstScreen() {
        // Set before every build, so each call, not only the first, counts as the first screen of
        // a start; the idle lets anything it posts, such as a dialog, appear.
        ActionBarActivity.starting = true;
        CatalogoActivity screen = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void buy(Product2 product) {
        // The stub reports the product as owned, with purchase data whose purchaseState is 0.
        BillingService.Stub.Proxy.setOwned(product.id, "{\"productId\":\"" + product.id + "\",\"purchaseState\":0}");
        // A bare activity is enough to check the product's licence state.
        LicenseState.checkProduct(Robolectric.buildActivity(Activity.class).create().get(), product);
        PurchaseFlow.invalidate();
    }

    private static String text(DialogFragment dialog) {
        StringBuilder text = new StringBuilder();
        // Walks the dialog's whole window, so contains() can match text in the title, the message
        // or the buttons.
        collect(dialog.getDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Each TextView's text, Buttons included, is appended on its own line, depth-first; views
        // that are neither are skipped.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
