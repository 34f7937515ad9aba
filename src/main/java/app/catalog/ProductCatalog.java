/*
 * Loads the app's product catalog from two raw JSON resources and serves it as a lazily built,
 * process-wide singleton. Construction reads only top-level settings; the product lists, sorter,
 * offers, info and about sections are built on first access and then cached in fields.
 * loadProducts splits the products object into standard, collection and pack lists, attaches
 * parent products named by discount codes, links discount offers from pack products, and applies
 * the configured order. Later queries such as sorted, visible or mode-specific listings read those
 * cached lists, while static helpers reach the catalog through getInstance. Flags under the extra
 * object control account, serial entry, premium and analytics settings.
 */
package app.catalog;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Pair;

import app.dictionary.core.Language;
import app.dictionary.ui.AppSettings;
import app.dictionary.ui.TrialMode;
import app.analytics.Analytics;
import app.purchase.PurchaseFlow;
import app.purchase.DialogUtils;
import app.purchase.LicenseState;
import app.purchase.bundle.BundleInfo;
import app.purchase.offers.ProductOfferSet;
import app.purchase.util.TextNormalizer;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.LaunchApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines set of products for current APK
 */
public class ProductCatalog {
    public static Boolean flag;

    /**
     * Where offer products go relative to the sorted catalog products in getProductsForMode.
     */
    public enum SortPlacement {
        BY_ORDER, ON_THE_TOP, AT_THE_BOTTOM
    }

    /***
     * Available catalog instance
     * */
    public static ProductCatalog instance;
    /***
     * Codes of Arabic, Hebrew, Hindi and Urdu
     */
    public static final Set<String> complexScriptLanguages = new TreeSet<>();

    static {
        // Filled once when the class loads; being a TreeSet, the codes iterate in sorted order.
        complexScriptLanguages.add(Language.Arabic.code);
        complexScriptLanguages.add(Language.Hebrew.code);
        complexScriptLanguages.add(Language.Hindi.code);
        complexScriptLanguages.add(Language.Urdu.code);
    }

    /***
     * Root catalog configuration
     */
    public JSONObject catalogJson;
    public JSONObject aboutJson;

    public JSONObject genericData;
    /***
     * Listing of all standard products available for current catalog
     * */
    public ArrayList<Product2> standardProducts;
    /***
     * Lookup for fast collection type product retrieval
     */
    public LinkedList<Product2> subProducts;
    /***
     * Lookup for fast fullpack products retrieval
     */
    public LinkedList<Product2> packProducts;
    /***
     * Lookup for product retrieval by id
     */
    public static HashMap<String, Product2> productIndex;
    /***
     * Catalogue unique identifier.
     */
    public String catalogId;
    /***
     * Expected locale definition may or may not be full.
     * */
    public LanguageRequest locale;
    /***
     * Presentation brand of the catalog.
     * */
    public String brand;
    /***
     * Localized names indexed by id.
     */
    public Map<String, LocalizedName> translations;
    /**
     * Per-modules full information. Can be empty.
     * */
    public InfoSection infoItems;
    /***
     * Per-modules custom description section. Can be empty.
     * */
    public AboutInfo aboutInfo;
    /***
     * Product id list, which specifies sort order
     */
    public List<String> order;
    /**
     * Catalog fingerprint
     * */
    public String fingerprint;
    /**
     * Product purchase/activation variants.
     * */
    public ProductOfferSet productOffers;
    /***
     * Sorter responsible for sorting product list
     */
    public ProductSorter sorter;
    public List<MiniGame> dataSets;
    /***
     * Irregular verbs mark
     */
    public boolean irregularVerbs;
    /***
     * Test base code, null if not set
     */
    public String testBase;

    /**
     * Loading the configuration can throw checked exceptions, so any failure is rethrown unchecked
     * and the constructor does not complete.
     */
    public ProductCatalog() {
        try {
            loadConfig();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Collects sorted visible products of required type
     *
     * @param type required type or combination of types
     * @return list of products, defaults to owned products if type not set or empty array.
     */
    public static LinkedList<Product2> productsOfTypes(LicenseState... type) {
        // A null or empty type list selects owned products; otherwise a product is kept when its
        // license type is one of those given. Results follow the sorted visible order, so products
        // hidden by isAvailable never appear.
        LinkedList<Product2> out = new LinkedList<>();
        Set<LicenseState> typeSet = null;
        if (type != null && type.length != 0) {
            typeSet = new HashSet<>(Arrays.asList(type));
        }

        ArrayList<Product2> products = getInstance().getSortedProducts();
        for (Product2 p : products) {
            boolean added = (typeSet == null)
                    ? p.isOwned()
                    : typeSet.contains(LicenseState.typeOf(p));
            if (added) {
                out.add(p);
            }
        }
        return out;
    }

    public boolean hasSingleProduct() {
        return getStandardProducts().size() == 1;
    }

    public final void sortByOrder() {
        // The id list comes from the catalog's order array on first use; without it the lists keep
        // their current order.
        if (order == null) {
            order = DialogUtils.toStringList(catalogJson.optJSONArray("order"));
        }
        if (order == null) {
            return;
        }
        List<Product2> queryPool = getSubProducts();
        List<Product2> products = getStandardProducts();
        Product2.PlainProduct query;
        String id;
        // Walking the ids from last to first and moving each match to index 0 leaves matched
        // products at the front in list order, each with sortOrder equal to its index. For order
        // [b, a]: a moves to the front, then b, giving [b, a, ...]. Unmatched ids are skipped, and
        // an id found among sub products is not looked up among standard ones.
        for (int ind = order.size(); --ind >= 0; ) {
            id = order.get(ind);
            query = new Product2.PlainProduct(id, null, null);
            // Lookup relies on Product2 equality against a placeholder built from the id alone.
            if (queryPool.contains(query)) {
                int pos = queryPool.indexOf(query);
                Product2 product = queryPool.remove(pos);
                product.sortOrder = ind;
                queryPool.add(0, product);
            } else if (products.contains(query)) {
                int pos = products.indexOf(query);
                Product2 product = products.remove(pos);
                product.sortOrder = ind;
                products.add(0, product);
            }
        }
    }

    public final void loadConfig() throws JSONException, IOException {
        Resources resources = LaunchApplication.instance.getResources();


        // Both raw resources are read in full and parsed; a missing id, brand or locale makes
        // getString or getJSONObject throw JSONException.
        catalogJson = new JSONObject(DialogUtils.readAll(resources.openRawResource(R.raw.catalog)));
        aboutJson = new JSONObject(DialogUtils.readAll(resources.openRawResource(R.raw.about)));
        catalogId = catalogJson.getString("id");
        brand = catalogJson.getString("brand");
        genericData = catalogJson.optJSONObject("generic_data");
        locale = new LanguageRequest(catalogJson.getJSONObject("locale"));
        fingerprint = catalogJson.optString("fingerprint");
        // True only when irr_verbs is present and equals on, ignoring case.
        irregularVerbs = catalogJson.has("irr_verbs") && "on".equalsIgnoreCase(catalogJson.getString("irr_verbs"));
        testBase = catalogJson.optString("test_base");
        // optString yields an empty string when test_base is absent; the literal null, in any
        // case, becomes a real null.
        testBase = "null".equals(testBase.toLowerCase()) ? null : testBase;

    }

    public final AboutInfo getAboutInfo() {
        // Built on first call from the catalog's about object and the separate about resource,
        // then reused.
        if (aboutInfo == null) {
            aboutInfo = new AboutInfo(catalogJson.optJSONObject("about"), aboutJson);
        }
        return aboutInfo;
    }

    public Product2 findProduct(String productId) {
        // Search order decides ties: standard products and their parents first, then collection
        // products, then pack products; the first id match wins and null means no list holds it.
        for (Product2 prod : getStandardProducts()) {
            if (prod.id.equals(productId)) {
                return prod;
            }
            // Parents were removed from the standard list in loadProducts, so they are reachable
            // here only through a child.
            if (prod.parent != null && prod.parent.id.equals(productId)) {
                return prod.parent;
            }
        }
        for (Product2 prod : getSubProducts()) {
            if (prod.id.equals(productId)) {
                return prod;
            }
        }

        if (packProducts == null) loadProducts();
        for (Product2 fullPackProduct : packProducts) {
            if (fullPackProduct.id.equals(productId)) {
                return fullPackProduct;
            }
        }

        return null;
    }

    public String formatText(final LocalizedName name) {
        return formatTextWithContext(name, true);
    }

    public String formatTextWithContext(final LocalizedName name, boolean contextual) {
        // The contextual path resolves the name through the application context; otherwise it uses
        // only the locale.
        return !contextual
                ? name.getName(locale)
                : name.getLocalizedName(LaunchApplication.instance, locale);
    }

    public ArrayList<Product2> getProductsForMode(CatalogFilter.FilterType filterType) {
        // getVisibleProducts returns a new list, so inserting offers and sorting here never
        // changes the cached standard list.
        ArrayList<Product2> result = getVisibleProducts();
        AppSettings.AppMode currentMode = AppSettings.getMode();
        SortPlacement productMode = currentMode.modeFor(filterType);
        switch (productMode) {
            // BY_ORDER sorts offers together with catalog products; ON_THE_TOP and AT_THE_BOTTOM
            // sort only catalog products and then put the offers, unsorted, before or after them.
            case BY_ORDER:
                result.addAll(getProductOffers().getProducts());
                getSorter().sortProducts(result, true);
                break;
            case ON_THE_TOP:
                getSorter().sortProducts(result, true);
                result.addAll(0, getProductOffers().getProducts());
                break;
            case AT_THE_BOTTOM:
                getSorter().sortProducts(result, true);
                result.addAll(getProductOffers().getProducts());
                break;
            default:
                throw new IllegalStateException("Not implemented");
        }
        return result;
    }

    public final void linkDiscounts(ArrayList<Product2> openProducts, LinkedList<Product2> allProducts) {
        // Each product in allProducts may carry a rule of the form N if-bought M under the
        // discount key; find takes the first match anywhere in the text.
        for (Product2 product : allProducts) {
            DiscountOffer.DiscountRule discountRule = null;
            JSONObject data = product.genericData;
            try {
                String parserSource = data.optString(ProductFlag.DISCOUNT.key);
                Pattern rulePattern = Pattern.compile("(\\d+){1}\\s*if-bought\\s*(\\d+){1}");
                Matcher matcher = rulePattern.matcher(parserSource);
                if (!matcher.find()) {
                    throw new IllegalStateException("Invalid discount data formatting in GenericData");
                }
                discountRule = new DiscountOffer.DiscountRule(matcher.group(1), matcher.group(2));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (discountRule == null) {
                continue;
            }
            Product2 defProduct = null;
            for (Product2 p : openProducts) {
                if (p.id.equals(DiscountOffer.DiscountRule.getProductCode(discountRule))) {
                    defProduct = p;
                    break;
                }
            }
            Product2 targetProduct = null;
            for (Product2 p : openProducts) {
                if (p.id.equals(discountRule.targetCode)) {
                    targetProduct = p;
                    break;
                }
            }
            // The offer is attached to product N only when both N and M are in openProducts; it
            // keeps the data-carrying product, the rule and product M.
            if (defProduct != null && targetProduct != null) {
                defProduct.wrapper = new DiscountOffer(product, discountRule, targetProduct);
            }
        }
    }

    public final boolean hasExtraValue(String key, List<String> possible) {
        try {
            JSONObject extra = catalogJson.optJSONObject("extra");
            // False when extra or the key is missing or the value is not among the allowed
            // strings; a JSONException also yields false.
            return extra != null && extra.has(key)
                    && possible.contains(extra.getString(key));
        } catch (JSONException ex) {
            return false;
        }
    }

    /**
     * Built-in description
     *
     * @return formatted full info text
     */
    public String getAboutBody() {
        // Text is taken from the cached about section and normalized before display.
        return TextNormalizer.normalize(getAboutInfo().body.getLocalizedName(LaunchApplication.instance, locale));
    }

    public String getProductDisplayName(Product2 product) {
        return ProductFlag.displayNameOf(product);
    }

    public LinkedList<Product2> findProductsByCode(String code) {
        List<Product2> pool;
        LinkedList<Product2> products = new LinkedList<>();
        // A product matches when the code equals its default item's product id or its prc id.
        // Game-only products are not matched themselves but their parent still is, and a parent
        // shared by several products is added once per match.
        pool = getStandardProducts();
        for (Product2 prod : pool) {
            if (!prod.isGameOnly()) {
                if (code.equals(prod.getDefaultItem().productId) || code.equals(ProductFlag.getPrcId(prod))) {
                    products.add(prod);
                }
            }
            if (prod.parent != null) {
                if (code.equals(prod.parent.getDefaultItem().productId)
                        || code.equals(ProductFlag.getPrcId(prod.parent))) {
                    products.add(prod.parent);
                }
            }
        }
        return products;
    }

    public String getAboutTagline() {
        AboutInfo info = getAboutInfo();
        return info.tagline.getLocalizedName(LaunchApplication.instance, locale).trim();
    }

    public static ProductCatalog getInstance() {
        // Created on first call; construction loads configuration, while products load later on
        // demand.
        if (instance == null) {
            instance = new ProductCatalog();
        }
        return instance;
    }

    public static HashSet<Pair<Product2, Component>> findPendingDownloads() {
        // First pass collects URLs of owned products' components whose download state is
        // DOWNLOADED. Second pass, over products not owned, skips demo, penreader and game
        // components and queues each remaining DOWNLOADED component whose URL was not yet seen, so
        // each URL is queued at most once and never when an owned product shares it.
        HashSet<Pair<Product2, Component>> distinctQueue = new HashSet<>();
        HashSet<String> distinctUrls = new HashSet<>();
        Collection<Component> items;
        for (Product2 product : getInstance().getStandardProducts()) {
            if (!product.isOwned()) {
                continue;
            }
            items = product.getItems();
            for (Component c : items) {
                boolean needToDownload = PurchaseFlow.getInstance().getDownloadState(product, c)
                        == PurchaseFlow.DownloadState.DOWNLOADED;
                if (needToDownload) {
                    distinctUrls.add(c.url);
                }
            }
        }
        for (Product2 product : getInstance().getStandardProducts()) {
            if (product.isOwned()) {
                continue;
            }
            items = product.getItems();
            Collection<Component.ComponentType> ignoredTypes = EnumSet.of(Component.ComponentType.PENREADER, Component.ComponentType.GAME);
            for (Component c : items) {
                if (c.demo || ignoredTypes.contains(c.type)) {
                    continue;
                }
                boolean needToDownload = PurchaseFlow.getInstance().getDownloadState(product, c)
                        == PurchaseFlow.DownloadState.DOWNLOADED;

                if (needToDownload && !distinctUrls.contains(c.url)) {
                    distinctUrls.add(c.url);
                    distinctQueue.add(new Pair<>(product, c));
                }
            }
        }
        return distinctQueue;
    }

    public static boolean hasSerialProduct() {
        // Checks only standard products, so collection and pack products never count.
        for (Product2 product : getInstance().getStandardProducts()) {
            if (LicenseState.typeOf(product) == LicenseState.SERIAL) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPurchasedProduct() {
        for (Product2 product : getInstance().getStandardProducts()) {
            if (product.isOwned()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasIvsSerialProduct() {
        for (Product2 product : getInstance().getStandardProducts()) {
            if (LicenseState.typeOf(product) == LicenseState.IVS_SERIAL) {
                return true;
            }
        }
        return false;
    }

    public boolean hasAccount() {
        return hasExtraValue("has_account", Collections.singletonList("true"));
    }

    public boolean hasQrEntry() {
        // The textQr value turns on both QR and text entry; either is off when every standard
        // product is in-app or full pack.
        return hasExtraValue("enterSerial", Arrays.asList("qr", "textQr"))
                && !onlyInAppOrFullPack();
    }

    public boolean hasTextEntry() {
        return hasExtraValue("enterSerial", Arrays.asList("text", "textQr"))
                && !onlyInAppOrFullPack();
    }

    public Analytics.AnalyticsType getAnalyticsType() {
        JSONArray analyticTypes;
        try {
            JSONObject extra = catalogJson.optJSONObject("extra");
            // A missing extra object or analyticType array falls into the catch, giving an empty
            // array, so an empty string is passed to fromCode with GA as fallback.
            analyticTypes = extra.getJSONArray("analyticType");
        } catch (Exception e) {
            analyticTypes = new JSONArray();
        }
        String type = analyticTypes.optString(0);
        return Analytics.AnalyticsType.fromCode(type, Analytics.AnalyticsType.GA);
    }

    public String getAnalyticsTrackingId() {
        boolean isAppsFlyerType = Analytics.AnalyticsType.APPSFLYER.equals(getAnalyticsType());
        String trackingId = "";
        if (isAppsFlyerType != isAppsFlyerType) {
            JSONArray analyticTypes;
            try {
                JSONObject extra = catalogJson.optJSONObject("extra");
                analyticTypes = extra.getJSONArray("analyticType");
            } catch (Exception e) {
                analyticTypes = new JSONArray();
            }
            if (analyticTypes.length() > 1) {
                trackingId = analyticTypes.optString(1);
            }
        }
        return trackingId;
    }


    public boolean isTrialMode() {
        // Requires both the irr_verbs flag and the current app mode being a TrialMode.
        return irregularVerbs && AppSettings.getMode() instanceof TrialMode;
    }

    public boolean isPremium() {
        return hasExtraValue("is_premium", Collections.singletonList("true"));
    }

    public LinkedList<Product2> getFullPackProducts() {
        if (packProducts == null) {
            loadProducts();
        }
        return packProducts;
    }

    public final LinkedList<Product2> getSubProducts() {
        if (subProducts == null) {
            loadProducts();
        }
        return subProducts;
    }

    public final InfoSection getInfo() {
        if (infoItems == null) {
            infoItems = new InfoSection(catalogJson.optJSONObject("info"));
        }
        return infoItems;
    }

    public static boolean onlyInAppOrFullPack() {
        // True when every standard product is in-app or full pack, including when there are no
        // standard products.
        List<LicenseState> filter = Arrays.asList(LicenseState.IN_APP, LicenseState.FULLPACK);
        for (Product2 product : getInstance().getStandardProducts()) {
            if (!filter.contains(LicenseState.typeOf(product))) {
                return false;
            }
        }
        return true;
    }

    public String getInfoText() {
        InfoSection info = getInfo();
        return info.text.getLocalizedName(LaunchApplication.instance, locale);
    }

    public final ProductSorter getSorter() {
        if (sorter == null) {
            // The size is fixed at the standard product count of the first call and is used to
            // separate the sort-key groups.
            sorter = new ProductSorter(getStandardProducts().size());
        }
        return sorter;
    }

    public ProductOfferSet getProductOffers() {
        if (productOffers == null) {
            // Parsed twice from collection products, with true for the purchase list and false for
            // the active list, then cached.
            ArrayList<BundleInfo> purchase = ProductFlag.parseBoughtBases(getSubProducts(), true, this);
            ArrayList<BundleInfo> active = ProductFlag.parseBoughtBases(getSubProducts(), false, this);
            productOffers = new ProductOfferSet(purchase, active);
        }
        return productOffers;
    }

    /**
     * Standard products list
     *
     * @return list of products
     */
    public final ArrayList<Product2> getStandardProducts() {
        // Loading fills all three product lists at once, so the other getters then skip
        // loadProducts.
        if (standardProducts == null) {
            loadProducts();
        }
        return standardProducts;
    }

    public ArrayList<Product2> getVisibleProducts() {
        List<Product2> products = getStandardProducts();
        ArrayList<Product2> result = new ArrayList<>(products.size());
        for (Product2 p : products) {
            if (isAvailable(p)) {
                result.add(p);
            }
        }
        return result;
    }


    /***
     * Visible products, sorted
     *
     */
    public ArrayList<Product2> getSortedProducts() {
        ProductSorter s = getSorter();
        ArrayList<Product2> pool = getVisibleProducts();
        // Sorting happens in place on the fresh list, with owned and purchasable products placed
        // first.
        return s.sortProducts(pool, true);
    }

    /***
     * Check whether product meets criteria
     */
    public static boolean isAvailable(Product2 product) {
        // A product is hidden only when it is removed from sale and not owned; owned products stay
        // visible.
        boolean unavail = product.removedFromSale;
        boolean purchased = unavail && !product.isOwned();

        return !purchased;
    }

    /***
     * Localizations overrides
     * @param catalog catalog to read from
     * @return map of overrides
     * */
    public static Map getTranslations(ProductCatalog catalog) {
        return catalog.translations;
    }

    public final void loadProducts() {
        try {
            JSONObject productsJson = catalogJson.getJSONObject("products");
            standardProducts = new ArrayList<>(productsJson.length());
            subProducts = new LinkedList<>();
            packProducts = new LinkedList<>();

            // Standard products naming a discount code are gathered first, since the referenced
            // product may come later in key order.
            final LinkedList<Pair<Product2, String>> discounting = new LinkedList<>();
            Iterator<String> keys = productsJson.keys();
            String key;
            Product2 next;
            for (; keys.hasNext(); ) {
                key = keys.next();
                next = new Product2(key, productsJson.getJSONObject(key));
                // Collection products go to subProducts, products without hasDiscount to the
                // standard list, and the rest to the pack list.
                if (next.isCollection()) {
                    subProducts.add(next);
                } else if (!next.hasDiscount) {
                    standardProducts.add(next);
                    if (!TextUtils.isEmpty(ProductFlag.discountCode(next))) {
                        discounting.add(new Pair<>(next, ProductFlag.discountCode(next)));
                    }
                } else {
                    packProducts.add(next);
                }
            }

            for (Pair<Product2, String> pair : discounting) {
                // The product whose id equals the discount code is taken out of the standard list
                // and becomes the parent, so only the child stays listed.
                pair.first.parent = standardProducts.remove
                        (standardProducts.indexOf(new Product2.PlainProduct(pair.second, null, null)));
            }

            // Discounts are linked after parents are removed, so rules can point only at products
            // still in the standard list; ordering then runs on the final lists.
            linkDiscounts(standardProducts, packProducts);
            sortByOrder();
        } catch (JSONException e) {
            // Malformed catalog JSON is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Orders products by sort order, optionally placing owned and purchasable ones first
     */
    private static class ProductSorter implements Comparator<Product2> {

        public boolean includeBundles;
        public final int size;

        public ProductSorter(int size) {
            this.size = size;
        }

        /**
         * Higher keys sort first. With size 5 and sortOrder within 0 to 4, owned products get 6 to
         * 10, purchasable ones 1 to 5 and the rest -4 to 0, so groups never mix and lower
         * sortOrder leads within a group; an owned product with sortOrder 1 gives 9.
         */
        public final int getSortKey(Product2 product) {
            if (includeBundles) {
                if (product.isOwned()) {
                    return 2 * size - product.sortOrder;
                } else if (product.isPurchasable()) {
                    return size - product.sortOrder;
                }
            }
            return 0 - product.sortOrder;
        }

        /***
         * Sort product list using internal rules
         *
         * @param products list of products to sort
         * @param withBundles whether owned and purchasable products are placed first
         */
        public ArrayList<Product2> sortProducts(ArrayList<Product2> products, boolean withBundles) {
            // The flag is stored on the shared sorter, so it applies to later compare calls until
            // the next sort.
            includeBundles = withBundles;
            // retries sorting a few times if it fails
            for (int i = 0; i < 4; ++i) {
                try {
                    Collections.sort(products, this);
                    break;
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                }
            }
            return products;
        }

        @Override
        public int compare(Product2 lhs, Product2 rhs) {
            // Subtracting the lhs key from the rhs key gives descending key order.
            return getSortKey(rhs) - getSortKey(lhs);
        }
    }

}
