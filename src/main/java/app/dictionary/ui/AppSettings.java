package app.dictionary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.catalog.CatalogFilter;
import app.catalog.DiscountOffer;
import app.catalog.MiniGame;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.core.WordSearchController.ProductType;
import app.drawer.MyDictionariesDrawer;
import app.navigation.DrawerBase;

import com.oup.elt.collocations.R;
import com.torvibex.MainNavDrawerActivity;
import com.torvibex.dictionary.LaunchApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings profile: the hooks through which screens and the catalog ask how this edition
 * behaves. LaunchApplication creates the one instance.
 */
public class AppSettings {
    public static AppSettings instance;
    private static AppMode mode = new AppMode();

    /** The catalogue's languages, as the catalog last listed them. */
    public final List<String> languages = new ArrayList<>();

    public static AppSettings getInstance() {
        return instance;
    }

    public static AppMode getMode() {
        return mode;
    }

    /** Where the catalog places its collection offers among the products. */
    public static class AppMode {
        public ProductCatalog.SortPlacement modeFor(CatalogFilter.FilterType filterType) {
            return ProductCatalog.SortPlacement.BY_ORDER;
        }
    }

    public ProductType getProductType(Product2 product) {
        return ProductType.DICTIONARY;
    }

    /** The product's own icon ("product_" and its id) or the common one. */
    public int findIconResId(Resources resources, String packageName, String productId) {
        int id = resources.getIdentifier("product_" + productId, "drawable", packageName);
        return id != 0 ? id : R.drawable.product_icon;
    }

    public boolean isDiscountActive(String productId, DiscountOffer.DiscountRule rule) {
        return false;
    }

    public List<MiniGame> filterGames(Activity activity, List<MiniGame> games) {
        return games;
    }

    public String soundPath(String language, String productId) {
        return language;
    }

    public boolean isExtrasEnabled() {
        return true;
    }

    public void storeLanguages(List<String> catalogLanguages) {
        languages.clear();
        languages.addAll(catalogLanguages);
    }

    /** The language a language choice starts from: the catalog's last. */
    public String lastLanguage() {
        return languages.isEmpty() ? null : languages.get(languages.size() - 1);
    }

    public boolean isAllLanguages() {
        return false;
    }

    /** The drawer of the top-level screens: this app's one product and its pages. */
    public DrawerBase createDrawerView(MainNavDrawerActivity activity, View drawerParent) {
        return new MyDictionariesDrawer(activity, drawerParent);
    }

    /** Dialog titles are bold. */
    public void styleTextView(TextView textView) {
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }

    public boolean isDictionaryEnabled() {
        return true;
    }

    /** The name of the account website in messages. */
    public String getIvsMy(Context context) {
        return context.getString(R.string.ivs_my);
    }

    public String getSupportEmail() {
        return LaunchApplication.instance.getString(R.string.support_email);
    }

    /** Whether the drawer marks the catalogue filter row of the current tab; it marks the group. */
    public boolean isNightDisplay() {
        return false;
    }

    /** Whether a downloaded dictionary update opens by itself once it is in; it does not. */
    public boolean isAutoUpdate() {
        return false;
    }

    /** The name a purchase is shown under on the manage screen; none: the product itself is shown. */
    public String getPurchaseItemName() {
        return null;
    }
}
