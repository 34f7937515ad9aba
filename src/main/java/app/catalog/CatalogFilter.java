/*
 * Chooses which catalog products appear under the selected category filter and remembers that
 * choice across launches. A shared instance holds the current FilterType. setCurrent writes its
 * key to preferences, and loadLast reads it back. getFiltered asks ProductCatalog for the products
 * of the current mode and runs them through the private FilterMatcher; when the chosen filter
 * yields nothing, it switches to ALL. getAvailable runs every filter type over the visible
 * products, so that only categories with at least one match are offered.
 */
package app.catalog;

import android.content.SharedPreferences;

import app.dictionary.core.WordSearchController.ProductType;
import app.dictionary.ui.AppSettings;
import app.purchase.LicenseState;
import app.purchase.ListType;
import app.purchase.bundle.BundleInfo;

import com.torvibex.dictionary.LaunchApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CatalogFilter {
    public static CatalogFilter instance;
    /**
     * Opened once in the static initializer, so LaunchApplication.instance must already be set
     * when this class is first loaded.
     */
    public static final SharedPreferences prefs;


    /**
     * Every new instance starts at ALL; the value saved by setCurrent is only read back through
     * loadLast.
     */
    public FilterType current = FilterType.ALL;


    static {
        prefs = ListType.getPreferences( LaunchApplication.instance, ListType.Filter, false );
    }

    public static CatalogFilter getInstance() {
        if( instance == null ){
            instance = new CatalogFilter();
        }
        return instance;
    }

    /**
     * Unknown or missing keys map to ALL. For example, a stored "verb" returns VERBTABELLEN, while
     * a stored "xyz" returns ALL.
     */
    public static FilterType loadLast() {
        final String typeName = prefs.getString("last_filter", FilterType.ALL.key);
        FilterType type = FilterType.ALL;
        if( !typeName.isEmpty() ) {
            for (FilterType it : FilterType.values()) {
                if (it.key.equals(typeName)) {
                    type = it;
                    break;
                }
            }
        }
        return type;
    }

    public List<Product2> getFiltered() {
        List<Product2> result = listFor(current);
        // Falling back goes through setCurrent, so ALL is also persisted and the next loadLast
        // returns it.
        if (result.isEmpty() && current != FilterType.ALL) {
            setCurrent( FilterType.ALL );
            result = listFor( FilterType.ALL );
        }
        return result;
    }

    public final List<Product2> listFor( FilterType filterType ) {
        List<Product2> source = ProductCatalog.getInstance().getProductsForMode( filterType );
        // The catalog has already narrowed the source list for this mode; the matcher then applies
        // the per-type rules on top.
        return new FilterMatcher( filterType, null ).filter( source );
    }

    public List<FilterType> getAvailable() {
        List<FilterType> result = new ArrayList<>();
        final ArrayList<Product2> base = ProductCatalog.getInstance().getVisibleProducts();

        // Builds a fresh matcher for each type over the same base list, so the result keeps the
        // enum's declaration order.
        for (FilterType it : FilterType.values())
        {
            final FilterMatcher matcher = new FilterMatcher( it, null );
            if (!matcher.filter( base ).isEmpty())
                result.add( it );
        }

        return result;
    }

    public void setCurrent( FilterType target ) {
        // Skips the preference write when nothing changed.
        if (current == target) {
            return;
        }

        current = target;
        prefs.edit()
                .putString("last_filter", target.key)
                .apply();
    }


    public enum FilterType {
        ALL( "all" ),
        VERBTABELLEN( "verb" ),
        AEB( "aeb" ),
        GRAMMATIK( "grammatik" ),
        /**
         * These keys are persisted and compared in loadLast, so renaming one makes saved choices
         * fall back to ALL.
         */
        BOUGHT_OR_HAS_ANY_DOWNLOADED_COMPONENTS( "buyed" ),
        NEWED( "new" ),
        BESTSELLERED( "bestsellers" ),
        DISCOUNTED( "discount" );

        public final String key;


        FilterType( String key ) {
            this.key = key;
        }
    }

    private static class FilterMatcher extends Filter {
        public final FilterType type;


        public FilterMatcher( FilterType type, AppSettings setts ) {
            this.type = type;
        }


        /**
         * Classifies a single product by its ProductType. ALL accepts dictionaries, phrasebooks
         * and any free product. Every filter type without its own case here returns false.
         */
        public final boolean matchesType( Product2 product )
        {
            final ProductType productType = ProductType.fromProduct( product );

            switch (this.type)
            {
                case ALL:
                    return productType == ProductType.DICTIONARY ||
                           productType == ProductType.PHRASEBOOK ||
                           product.free;

                case VERBTABELLEN:
                    return productType == ProductType.VERBTABELLEN;

                case AEB:
                    return productType == ProductType.AEB;

                case GRAMMATIK:
                    return productType == ProductType.GRAMMATIK;

                default:
                    return false;
            }
        }

        @Override
        public boolean matches( Object o ) {
            final Product2 product = (Product2) o;
            switch( type ) {
                case ALL:
                    // Game-only products pass ALL without the type check.
                    if(product.isGameOnly()) {
                        return true;
                    }
                    // falls through to the type check
                case AEB:
                case VERBTABELLEN:
                case GRAMMATIK:
                    // A collection is matched through its bundle and passes when any bundled item
                    // matches the type. A collection without a bundle reaches break and returns
                    // false.
                    if (!product.isCollection())
                        return matchesType( product );

                    BundleInfo bi = ProductCatalog.getInstance().getProductOffers().bundleFor( product );
                    if (bi != null) {
                        for (Product2 p : bi.items)
                            if (matchesType( p ))
                                return true;

                        return false;
                    }
                    break;

                case BOUGHT_OR_HAS_ANY_DOWNLOADED_COMPONENTS:
                    // Only single products count here; a collection never passes, even when owned.
                    if( !product.isCollection() && product.isOwned() ) {
                        return true;
                    }
                    break;
                case NEWED:
                    // NEWED and BESTSELLERED match nothing while extras are disabled in settings.
                    if(AppSettings.getInstance().isExtrasEnabled() && product.isNew) {
                        return true;
                    }
                    break;
                case BESTSELLERED:
                    if(AppSettings.getInstance().isExtrasEnabled() && product.isBestsellerFor(Locale.getDefault())) {
                        return true;
                    }
                    break;
                case DISCOUNTED:
                    // Matches when the license state reports a positive count and the product is
                    // not yet owned.
                    if(LicenseState.stateOf(product).count > 0 && !product.isOwned()) {
                        return true;
                    }
                    break;
                default:
                    throw new IllegalStateException( "Not implemented" );
            }
            return false;
        }
    }
}
