package com.torvibex.dictionary;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import app.analytics.Analytics;
import app.analytics.AnalyticsRouter;
import app.analytics.AnalyticsTracker;
import app.analytics.FirebaseRouter;
import app.analytics.GoogleAnalyticsTracker;
import app.catalog.Product2;
import app.dictionary.ui.AppSettings;
import app.purchase.BroadcastDispatcher;
import app.license.LicenseManager;
import app.openapi.DictionaryLoader;
import app.purchase.PurchaseFlow;
import app.catalog.Component;
import app.catalog.ProductCatalog;
import app.dictionary.core.DictionaryManager;
import app.dictionary.core.DictionaryOpener;
import app.dictionary.core.SearchPrefs;
import app.dictionary.core.WordSearchController;
import app.dictionary.ui.ArticleStyle;
import app.dictionary.ui.DictionaryGroup;
import app.dictionary.ui.EditionSettings;
import app.dictionary.ui.LookupFeatures;
import app.dictionary.ui.PonsSettings;
import app.flashcards.FlashcardData;
import app.purchase.license.LicenseProvider;
import app.storage.AppWordStores;
import app.ui.flow.DictionaryLaunchInfo;

import com.evrivo.core.Dictionary;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.games.GameConfig;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The application class. Static initialisers elsewhere (SearchPrefs, CatalogFilter, ProductCatalog)
 * read {@link #instance} and {@link #appContext}, so both are set first thing in onCreate; then the
 * settings profile is made. Nothing here touches the dictionary engine.
 */
public class LaunchApplication extends Application {
    public static LaunchApplication instance;
    public static Context appContext;

    /** The product whose dictionary the user works with; none until one is opened. */
    private static Product2 currentProduct;
    private static boolean restarting;

    /** Which base of a product is used: its demo or its full dictionary. */
    public enum BaseMode {
        FULL,
        DEMO;

        /** The demo base while the product is locked, the full one once it is licensed. */
        public static BaseMode from(Product2 product) {
            // A locked product opens its demo base.
            return product.isLocked() ? DEMO : FULL;
        }
    }

    @Override
    public void onCreate() {
        // These are set before super.onCreate and everything else, because static initialisers
        // elsewhere read them.
        instance = this;
        appContext = getApplicationContext();
        super.onCreate();
        // The profile must exist before the next line attaches the word store to its favourites.
        AppSettings.instance = createSettings(ProductCatalog.getInstance());
        AppSettings.instance.getFavouritesRegistry().store = AppWordStores.getInstance();
        BroadcastDispatcher.instance.register(this);
        LicenseProvider.instance.syncOnStart(this);
        // Trackers start with the licence state at launch. Nothing here makes them again if that
        // state changes later.
        initAnalytics(LicenseManager.isAllowed());
    }

    public static Product2 getCurrentProduct() {
        return currentProduct;
    }

    public static void setCurrentProduct(Product2 product) {
        currentProduct = product;
    }

    /** The ids of the current product: its own, and that of the product it belongs to. */
    public static ProductInfo getProductInfo() {
        // This needs a current product, since ProductInfo reads its id.
        return new ProductInfo(currentProduct);
    }

    public static class ProductInfo {
        public final String selectedId;
        /** The parent's id; the product's own where it has no parent. */
        public final String mainId;

        public ProductInfo(Product2 product) {
            selectedId = product.id;
            mainId = product.parent != null ? product.parent.id : product.id;
        }
    }

    /** A product is chosen and the user may use it. */
    public static boolean isReady() {
        return currentProduct != null && currentProduct.isAvailable();
    }

    public static boolean isRestarting() {
        return restarting;
    }

    /** The current product is owned and the licence check allows the app. */
    public static boolean isFullVersion() {
        // All three conditions must hold. With no current product, the result is false.
        return currentProduct != null && currentProduct.isOwned() && LicenseManager.isAllowed();
    }

    /** The demo base is the one to open: unlicensed, or licensed while the full base is not on the device. */
    public static boolean isDemo() {
        // With no current product, isFullVersion is false. The download state is therefore never
        // asked for a null product.
        return !isFullVersion()
                || PurchaseFlow.getInstance().getDownloadState(currentProduct, currentProduct.findDictionary(false)) == PurchaseFlow.DownloadState.MISSED;
    }

    public static Resources getAppResources() {
        // This needs onCreate to have run, since instance is set there.
        return instance.getResources();
    }

    public static Context getAppContext() {
        return appContext;
    }

    // Members the dictionary core uses.

    /** The downloaded dictionary file of the current product; null while its base is packed in the app. */
    public static String dictionaryPath;
    private static WordSearchController controller;

    /** The words screen's search state (query, search type) of the current edition. */
    public static SearchPrefs.SearchState getSearchState() {
        return SearchPrefs.getStore();
    }

    /**
     * The app's one dictionary controller, made on first use with the app context and its
     * DictionaryOpener; it opens no dictionary by itself.
     */
    public static synchronized WordSearchController getCurrentController() {
        // Synchronized, so two threads never each make a controller. Its context and registry are
        // set before any caller gets it.
        if (controller == null) {
            controller = new WordSearchController();
            controller.context = appContext;
            controller.registry = new DictionaryOpener(appContext);
        }
        return controller;
    }

    /** Whether CONTEXT lists count as dictionary lists; they do not. */
    public static boolean isContextListEnabled() {
        return false;
    }

    /** The base holding the current product's pronunciations: its dictionary, demo or full as licensed. */
    public static Component getPronunciationComponent() {
        return currentProduct == null ? null : currentProduct.findDictionary(isDemo());
    }

    /** The base the controller was last asked to open (DictionaryLoader.currentBase). */
    public static String openedBase;

    /** Makes the product the current one and opens its base, the demo unless it is licensed and its full base is here. */
    public static void selectProduct(Product2 product, DictionaryLaunchInfo info) {
        // The product and file are set before initializeDictionary runs, so the controller sees
        // the new ones.
        setCurrentProduct(product);
        openedBase = DictionaryLoader.currentBase();
        dictionaryPath = info.dictionaryPath;
        getCurrentController().initializeDictionary(true);
    }

    /**
     * Makes the product the current one and opens its base in the given mode from the given file
     * (none: the packed one), unless the product's base of that mode is open already.
     */
    public static void selectProduct(Product2 product, BaseMode mode, String dictionaryPath) {
        // The base is kept only when the same product is current, the controller is ready, and the
        // wanted mode equals the one isDemo gives now. Any other case opens again. The product
        // must not be null.
        if (product.equals(currentProduct) && getCurrentController().isReady()
                && mode == (isDemo() ? BaseMode.DEMO : BaseMode.FULL)) {
            return;
        }
        selectProduct(product, new DictionaryLaunchInfo(mode, dictionaryPath));
    }

    /**
     * Makes the product the current one and opens its dictionary (the demo base unless the product
     * is licensed). finish asks to close the calling screen once the words screen is shown.
     */
    public void openDictionary(Product2 product, DictionaryLaunchInfo info, boolean finish) {
        selectProduct(product, info);
        startWordsScreen(finish);
    }

    /** Whether the app sells its products in the app; it does (through billing). */
    public static boolean isPurchaseEnabled() {
        return true;
    }

    /**
     * Starts the words screen over the screen in front (or as a new task when none is), and
     * finishes that screen when asked.
     */
    public void startWordsScreen(boolean finish) {
        // A one-element array is used because the anonymous visitor can only write through an
        // effectively final variable.
        final Activity[] front = new Activity[1];
        ActionBarActivity.visit(new ActionBarActivity.ActivityVisitor() {
            @Override
            public boolean visit(int id, WeakReference<Activity> ref) {
                Activity activity = ActionBarActivity.getActivity(ref);
                if (activity instanceof ActionBarActivity && ((ActionBarActivity) activity).isInForeground()) {
                    front[0] = activity;
                    // Returning false stops the visit at the first screen in the foreground.
                    return false;
                }
                return true;
            }
        });
        if (front[0] != null) {
            front[0].startActivity(new Intent(front[0], WordsActivity.class));
            if (finish) {
                front[0].finish();
            }
        } else {
            // With no screen in front, the application context starts the words screen. Starting
            // from that context needs FLAG_ACTIVITY_NEW_TASK.
            startActivity(new Intent(this, WordsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** The app's build (the manifest's versionCode); a new build rebuilds the quiz questions. */
    public static final int buildVersion = 1;

    /**
     * The open dictionaries of the current product's set, one per engine (an engine whose base is
     * not open has none); none while no set is open.
     */
    public static Dictionary[] getDictionaries() {
        // The field is read once into a local, so the null check and the use see the same
        // controller.
        WordSearchController current = controller;
        DictionaryManager set = current == null ? null : current.dictionarySet;
        if (set == null) {
            return new Dictionary[0];
        }
        // There are always five entries, in this order. An engine whose base is not open leaves a
        // null entry.
        return new Dictionary[] {set.primaryDictionary, set.secondDictionary,
                set.translationDictionary, set.searchDictionary, set.flashCardDictionary};
    }

    /** The games' settings for a screen, over the current dictionary (none while none is open). */
    public GameConfig getConfig(Activity activity) {
        WordSearchController current = controller;
        return new GameConfig(activity,
                current == null || current.dictionarySet == null ? null : current.getCurrentDictionary());
    }

    static {
        // The dictionary controller records looked-up words into the app's stores.
        WordSearchController.stores = AppWordStores.getInstance();
    }

    private static FlashcardData flashcardData;

    /** The app's version as the stored lists' markers note it: its name and code. */
    public static String getAppVersion() {
        try {
            PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            // Example: name "2.1" with code 15 gives "2.1.15". An unknown package gives an empty
            // string.
            return info.versionName + "." + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The flash cards of the current product. */
    public static synchronized FlashcardData getFlashcardData() {
        // The data is made again whenever the current product differs from the one it was made
        // for.
        if (flashcardData == null || !flashcardData.product.equals(currentProduct)) {
            flashcardData = new FlashcardData(appContext, currentProduct);
        }
        return flashcardData;
    }

    /**
     * The settings profile of the shipped catalog (res/raw/catalog): the edition whose own checks
     * name the catalog's id or one of its products; the base profile for any other catalog.
     */
    public static AppSettings createSettings(ProductCatalog catalog) {
        // The keys of the catalog's "products" object are the ids checked below. A catalog without
        // that object gives an empty set.
        Set<String> ids = new HashSet<>();
        JSONObject products = catalog.catalogJson.optJSONObject("products");
        if (products != null) {
            for (Iterator<String> keys = products.keys(); keys.hasNext(); ) {
                ids.add(keys.next());
            }
        }
        // The checks run in this order and the first match wins. A catalog naming ids from two
        // groups gets the earlier profile.
        if ("865".equals(catalog.catalogId) || "980".equals(catalog.catalogId) || "Verbalia".equals(catalog.brand)
                || namesAny(ids, "5194", "5256", "5257", "10504", "12999", "13008", "13002", "13005",
                "12151", "12152", "12153", "12154", "12975")) {
            return new PonsSettings();
        }
        if (namesAny(ids, "12661", "12663", "9105", "12920", "12745", "8164")) {
            return new EditionSettings();
        }
        if (namesAny(ids, "12411")) {
            return new DictionaryGroup();
        }
        if (namesAny(ids, "12178")) {
            return new ArticleStyle();
        }
        if (namesAny(ids, "11866")) {
            return new LookupFeatures();
        }
        return new AppSettings();
    }

    private static boolean namesAny(Set<String> ids, String... names) {
        for (String name : names) {
            if (ids.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /** The analytics services the app reports to, made at start. */
    public static final List<AnalyticsTracker> trackers = new ArrayList<>();

    /**
     * Makes the analytics trackers (Google Analytics or the attribution tracker, as the catalog's
     * analytics type says, and Firebase) and starts them; they track only while the app is licensed.
     */
    public void initAnalytics(boolean isLicensed) {
        // Clearing first keeps a second call from adding the trackers twice.
        trackers.clear();
        // Exactly one of these two is added, then Firebase, so there are always two trackers.
        trackers.add(ProductCatalog.getInstance().getAnalyticsType() == Analytics.AnalyticsType.APPSFLYER
                ? new AnalyticsRouter(this) : new GoogleAnalyticsTracker(this));
        trackers.add(new FirebaseRouter(this));
        for (AnalyticsTracker tracker : trackers) {
            tracker.init(this, isLicensed);
        }
    }

    /** Reports that a screen was shown to every tracker. */
    public static void trackScreen(String screenName) {
        // The list is empty until initAnalytics runs; until then, nothing is reported.
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackScreen(screenName);
        }
    }
}
