/*
 * Models one catalog product built from a JSON entry: its language pair, display names, flag data
 * and a list of components such as dictionaries, sounds and games, parsed on first use. Ownership
 * and sale state come from LicenseState and Store, and they decide which dictionary getDefaultItem
 * returns. When a DiscountOffer wrapper is set and usesProxy holds, text, icon and license calls
 * are answered by the wrapper's product instead. Some results are cached, either on the instance
 * (items, icon id) or on the shared ProductCatalog (game list, descriptions), so they are computed
 * at most once.
 */
package app.catalog;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;

import app.purchase.DialogUtils;
import app.purchase.LicenseState;
import app.purchase.PurchaseFlow;
import app.purchase.Store;
import app.dictionary.ui.AppSettings;
import app.dictionary.core.Language;

import com.oup.elt.collocations.R;
import com.torvibex.container.OnStartPrivacyPolicyActivity;
import com.torvibex.dictionary.LaunchApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product2 {
    public int sortOrder;
    public final String id;
    public final String type;
    public final String langFrom;
    public final String langTo;
    public final boolean isNew;
    public final boolean removedFromSale;
    public final boolean free;
    public LocalizedName names;
    public LocalizedName toolbarTitle;
    public JSONObject genericData;
    public JSONObject genericVars;
    /**
     * Raw component JSON; getItems parses it once into items and then sets it to null.
     */
    public JSONObject components;
    /**
     * Discount offer whose product stands in for this one whenever usesProxy returns true.
     */
    public DiscountOffer wrapper;
    public Product2 parent;
    public boolean hasDiscount;
    public List<String> bestsellerFor;
    public List<Component> items;
    /**
     * Icon id cached by getResId after its first non-proxy lookup.
     */
    public Integer cachedResId;

    public static class PlainProduct extends Product2 {
        public PlainProduct(String str, String str2, String str3) {
            super(str, str2, str3, null);
        }
    }


    /**
     * Builds a product from an id and a language pair alone: type stays null, all three flags are
     * false, and names, genericData and components are left null.
     */
    public Product2(String str, String str2, String str3, CodeAndFlagFilter codeAndFlagFilter) {
        this.id = str;
        this.type = null;
        this.langFrom = str2;
        this.langTo = str3;
        this.isNew = false;
        this.removedFromSale = false;
        this.free = false;
    }

    /**
     * Reads the product fields from its catalog JSON; absent string keys become null and absent
     * booleans false.
     */
    public Product2(String str, JSONObject jSONObject) {
        boolean z;
        boolean z2;
        this.id = str;
        this.langFrom = jSONObject.optString("lang_from", null);
        this.langTo = jSONObject.optString("lang_to", null);
        this.type = jSONObject.optString("type", null);
        boolean z3 = false;
        if (jSONObject.optBoolean("new", false)) {
            z = true;
        } else {
            z = false;
        }
        this.isNew = z;
        if (jSONObject.optBoolean("removed_from_sale", z3)) {
            z2 = true;
        } else {
            z2 = false;
        }
        this.removedFromSale = z2;
        this.bestsellerFor = DialogUtils.toStringList(jSONObject.optJSONArray("bestseller_for"));
        // A missing or non-object names entry yields a LocalizedName with an empty map, so name
        // lookups on it return null.
        this.names = new LocalizedName(jSONObject.optJSONObject("names"));
        if (jSONObject.has("toolbar_title")) {
            this.toolbarTitle = new LocalizedName(jSONObject.optJSONObject("toolbar_title"));
        }
        // Plain opt plus a cast: an absent key gives null, and a value that is not a JSON object
        // throws ClassCastException.
        this.components = (JSONObject) jSONObject.opt("components");
        this.genericData = jSONObject.optJSONObject("generic_data");
        // Defaults to an empty object, so a product built from JSON starts with a non-null
        // genericVars.
        if (jSONObject.has("generic_vars")) {
            this.genericVars = jSONObject.optJSONObject("generic_vars");
        } else {
            this.genericVars = new JSONObject();
        }
        // generic_data must be present as an object, because data.has is called on it without a
        // null check.
        ProductFlag contentFlag = ProductFlag.CONTENT;
        JSONObject data = this.genericData;
        String[] freeValues = {"free"};
        boolean isFree = false;
        // the flag's values are read as a list only when it sits at position 13 of ProductFlag
        if (data.has(contentFlag.key) && contentFlag.ordinal() == 13) {
            JSONArray array = data.optJSONArray(contentFlag.key);
            List<String> values;
            if (array != null && array.length() > 0) {
                values = new ArrayList<>(array.length());
                for (int index = 0; index < array.length(); index++) {
                    String value = array.optString(index);
                    if (value != null) {
                        values.add(value);
                    }
                }
            } else {
                values = Collections.emptyList();
            }
            // free is true only when the CONTENT list holds "free"; for example ["free","audio"]
            // gives true, and an empty or missing list gives false.
            isFree = values.containsAll(Arrays.asList(freeValues));
        }
        this.free = isFree;
        // Any value under the DISCOUNT key counts; getItems then reports no components for this
        // product.
        this.hasDiscount = this.genericData.has(ProductFlag.DISCOUNT.key);
    }

    /**
     * Returns the first GAME component whose language, normalized through Language.from, has the
     * given code; null when none matches.
     */
    public static Component findGame(Product2 product2, String str) {
        for (Component component : product2.getItemsOfType(Component.ComponentType.GAME)) {
            if (TextUtils.equals(str, Language.from(component.getLang()).code)) {
                return component;
            }
        }
        return null;
    }

    /**
     * A proxying product delegates. Otherwise the first result is cached, and later calls return
     * it whatever resources or package name they pass.
     */
    public int getResId(Resources resources, String str) {
        if (usesProxy()) {
            return this.wrapper.product.getResId(resources, str);
        }
        Integer num = this.cachedResId;
        if (num != null) {
            return num.intValue();
        }
        int resId = AppSettings.getInstance().findIconResId(resources, str, this.id);
        this.cachedResId = Integer.valueOf(resId);
        return resId;
    }

    public Component findItem(String str, boolean z) {
        // When several components share the code and flag, the first in items order wins.
        List<Component> matches = new CodeAndFlagFilter(this, str, z).filter(getItems());
        if (matches.isEmpty()) {
            return null;
        }
        return matches.get(0);
    }

    public List<MiniGame> getSupportedGames(Activity activity) {
        // The games string lives in the shared catalog's generic data and is parsed once for all
        // products; only the availability filter depends on this product and activity.
        ProductCatalog instance = ProductCatalog.getInstance();
        if (instance.dataSets == null) {
            instance.dataSets = MiniGame.parse(instance.genericData.optString("games", null));
        }
        return MiniGame.filterAvailable(activity, this, instance.dataSets);
    }

    public List<Component> getItemsWithFlag(boolean z) {
        return new FlagFilter(this, z).filter(getItems());
    }

    public List<Component> getItemsOfTypes(boolean z, Component.ComponentType... componentTypeArr) {
        return new TypeListAndFlagFilter(this, Arrays.asList(componentTypeArr), z).filter(getItems());
    }

    public List<Component> getItemsOfType(Component.ComponentType componentType) {
        return new TypeFilter(this, componentType).filter(getItems());
    }

    /**
     * Needs ownership and an accepted privacy policy; a product that is on sale but not owned is
     * not available.
     */
    public boolean isAvailable() {
        return isOwned() && OnStartPrivacyPolicyActivity.isPolicyAccepted();
    }

    /**
     * Two-character entries match the locale's language alone, and longer ones must equal
     * language_country exactly, case-sensitive. Example: a pt_BR locale matches "pt" and "pt_BR"
     * but not "pt_PT"; a null list matches nothing.
     */
    public boolean isBestsellerFor(Locale locale) {
        List list = this.bestsellerFor;
        if (list == null) {
            return false;
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if (str.length() == 2) {
                if (language.equals(str)) {
                    return true;
                }
            } else if (str.equals(language + "_" + country)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first DICT component whose demo flag equals z, or null.
     */
    public Component findDictionary(boolean z) {
        for (Component component : getItems()) {
            if (component.type == Component.ComponentType.DICT && component.demo == z) {
                return component;
            }
        }
        return null;
    }

    /**
     * The $BREAK_LINE$ marker and the whitespace around it are replaced by str, which replaceAll
     * reads as a replacement pattern, so a $ or backslash in str has special meaning. With z set,
     * HTML markup is stripped after the replacement. Example: "Oxford $BREAK_LINE$ Collocations"
     * with a newline as str becomes the two words on separate lines.
     */
    public String getText(String str, boolean z) {
        String str2;
        if (usesProxy()) {
            str2 = this.wrapper.product.getText(str, z);
        } else {
            str2 = ProductCatalog.getInstance().formatText(this.names).replaceAll("\\s*\\$BREAK_LINE\\$\\s*", str);
        }
        if (z) {
            return Html.fromHtml(str2).toString();
        }
        return str2;
    }

    /**
     * Discount and collection products always report an empty list. Otherwise ExtraItemsParser
     * turns components into an unmodifiable list once, and components is cleared so the JSON is
     * not parsed again.
     */
    public List<Component> getItems() {
        if (this.hasDiscount || isCollection()) {
            return Collections.emptyList();
        }
        if (this.items == null) {
            JSONObject source = this.components;
            ArrayList list = new ArrayList<>();
            DialogUtils.forEachKey(source, new ExtraItemsParser(list, this));
            this.items = Collections.unmodifiableList(list);
            this.components = null;
        }
        return this.items;
    }

    public boolean hasItemOfType(Component.ComponentType componentType) {
        for (Component component : getItems()) {
            if (component.type == componentType) {
                return true;
            }
        }
        return false;
    }

    public String getSummary() {
        if (usesProxy()) {
            return this.wrapper.product.getSummary();
        }
        // Same marker handling as getText, but with a single space as the replacement and
        // formatTextWithContext in place of formatText.
        return ProductCatalog.getInstance().formatTextWithContext(this.names, false).replaceAll("\\s*\\$BREAK_LINE\\$\\s*", " ");
    }

    public String getDescription() {
        if (usesProxy()) {
            return this.wrapper.product.getDescription();
        }
        // The first call on any product loads the raw descriptions resource into the shared
        // catalog map, one LocalizedName per product id; a read or JSON failure is rethrown
        // unchecked.
        ProductCatalog instance = ProductCatalog.getInstance();
        if (instance.translations == null) {
            instance.translations = new HashMap();
            Resources resources = LaunchApplication.instance.getResources();
            try {
                JSONObject jSONObject = new JSONObject(DialogUtils.readAll(resources.openRawResource(R.raw.descriptions)));
                Iterator<String> keys = jSONObject.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    ProductCatalog.getTranslations(instance).put(next, new LocalizedName(jSONObject.optJSONObject(next)));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // This product's id must be a key in the descriptions resource; if it is missing, get
        // returns null and the call fails with a NullPointerException.
        return instance.translations.get(this.id).getLocalizedName(LaunchApplication.instance, instance.locale);
    }

    /**
     * A locked product, one neither owned nor in the store, gets its demo dictionary; any other
     * product gets the non-demo one.
     */
    public Component getDefaultItem() {
        return findDictionary(isLocked());
    }

    /**
     * Identity is the id alone, matching hashCode, so two instances with the same id are equal
     * even if their JSON differs.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Product2) {
            return this.id.equals(((Product2) obj).id);
        }
        return false;
    }

    public int getIconResId() {
        if (usesProxy()) {
            return this.wrapper.product.getIconResId();
        }
        // Passes the app package name as the lookup argument to getResId.
        return getResId(LaunchApplication.instance.getResources(), LaunchApplication.instance.getPackageName());
    }

    /**
     * The license is always read for this product itself; only when proxying is it passed through
     * the offer's discount.
     */
    public LicenseState.LicenseInfo getLicense() {
        LicenseState.LicenseInfo license = LicenseState.getLicenseInfo(this);
        if (usesProxy()) {
            return this.wrapper.applyDiscount(license);
        }
        return license;
    }

    public Store getStore() {
        return Store.getInstance();
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    /**
     * True as soon as any SOUND component is in a download state other than DOWNLOADED.
     */
    public boolean hasUndownloadedSound() {
        for (Component component : getItems()) {
            if (component.type == Component.ComponentType.SOUND && PurchaseFlow.getInstance().getDownloadState(this, component) != PurchaseFlow.DownloadState.DOWNLOADED) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty item list, which includes every discount and collection product, is not game-only;
     * otherwise every item must be a GAME. An exception while iterating counts as game-only.
     */
    public boolean isGameOnly() {
        if (getItems().isEmpty()) {
            return false;
        }
        try {
            for (Component component : getItems()) {
                if (component.type != Component.ComponentType.GAME) {
                    return false;
                }
            }
            return true;
        } catch (Exception unused) {
            return true;
        }
    }

    public boolean isPurchasable() {
        return Store.getInstance().contains(this) && !isOwned();
    }

    /**
     * Any license type other than UNKNOWN counts, and a game-only product counts as owned without
     * one.
     */
    public boolean isOwned() {
        return LicenseState.typeOf(this) != LicenseState.UNKNOWN || isGameOnly();
    }

    /**
     * Owned or listed in the store; isLocked is its negation.
     */
    public boolean isAccessible() {
        return isOwned() || Store.getInstance().contains(this);
    }

    /** Whether this is the product whose dictionary the user has open. */
    public boolean isOpened() {
        return equals(LaunchApplication.getCurrentProduct());
    }

    public boolean isCollection() {
        return "collection".equals(this.type);
    }

    public boolean isLocked() {
        return !isAccessible();
    }

    /**
     * No wrapper, or an owned product, never proxies. When the code in the offer's rule equals the
     * matched product's id, the AppSettings discount switch for the offered product decides;
     * otherwise proxying needs the matched product to be licensed through IN_APP or MARKET.
     */
    public boolean usesProxy() {
        if (this.wrapper == null || isOwned()) {
            return false;
        }
        DiscountOffer discountOffer = this.wrapper;
        boolean contains;
        if (DiscountOffer.DiscountRule.getProductCode(discountOffer.rule).equals(discountOffer.matchedProduct.id)) {
            contains = AppSettings.getInstance().isDiscountActive(discountOffer.product.id, discountOffer.rule);
        } else {
            contains = EnumSet.of(LicenseState.IN_APP, LicenseState.MARKET).contains(LicenseState.typeOf(discountOffer.matchedProduct));
        }
        if (contains) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return this.id;
    }
}
