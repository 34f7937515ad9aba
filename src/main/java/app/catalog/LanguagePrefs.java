/*
 * Keeps the chosen source and target languages for the catalog and the list of languages on offer.
 * load gathers the distinct languages of available standard products and prepends an all-languages
 * entry when there is more than one. It then restores the saved choices, replacing any that are no
 * longer listed. applyFilter resets both languages to all when the current category filter leaves
 * no product using them. PairMatcher and SingleLangMatcher filter products by the current pair or
 * by one language, looking inside bundles for collections.
 */
package app.catalog;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Pair;

import app.dictionary.ui.AppSettings;
import app.purchase.ListType;
import app.purchase.bundle.BundleInfo;
import app.purchase.util.ResourceUtils;
import app.util.StringUtil;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.LaunchApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LanguagePrefs {
    public static final String ALL_LANGUAGES_LANG = "_all_languages";
    public static LanguagePrefs instance;

    /**
     * Field initializers run before the constructor calls load, so prefs is ready there.
     */
    public final SharedPreferences prefs = ListType.getPreferences(LaunchApplication.instance, ListType.Catalog, false);
    public ProductCatalog dataSource;
    /**
     * bundleFor resolves bundles only for collections contained in this list.
     */
    public ArrayList<Product2> entries;

    /**
     * load keeps entries unique with contains checks. When the list holds more than one real
     * language, its first element is the all-languages entry.
     */
    public final LinkedList<String> languages = new LinkedList<>();

    public String fromLang, toLang;


    public LanguagePrefs() {
        load();
    }


    public static LanguagePrefs getInstance() {
        if( instance == null ) {
            instance = new LanguagePrefs();
        }
        return instance;
    }

    public static BundleInfo bundleFor(LanguagePrefs p, Product2 e){
        return p.bundleFor(e);
    }

    /**
     * Pairs each code with the resource id of its display name; the all-languages entry maps to
     * R.string.lang_all. The result is sorted by LanguageComparator.
     */
    public static ArrayList<Pair<String, Integer>> languageOptions(final Resources resources,
            Collection<String> languages )
    {
        final ArrayList<Pair<String, Integer>> ret = new ArrayList<>( languages.size() );

        for (final String lang : languages)
        {
            ret.add( new Pair<>(
                lang,
                ALL_LANGUAGES_LANG.equals( lang ) ?
                    R.string.lang_all : ResourceUtils.getLanguageName(resources, lang)));
        }

        Collections.sort( ret, new LanguageComparator( resources ) );
        return ret;
    }


    public final BundleInfo bundleFor( Product2 e ) {
        if( e.isCollection() && entries.contains(e)) {
            return dataSource.getProductOffers().bundleFor(e);
        } else {
            return null;
        }
    }

    public void applyFilter( CatalogFilter filter ) {
        // Under the ALL category, the language choice is never reset.
        if( filter.current == CatalogFilter.FilterType.ALL ) {
            return;
        }

        ensureLoaded();

        if (ALL_LANGUAGES_LANG.equals( fromLang ) && ALL_LANGUAGES_LANG.equals( toLang ))
        {
            return;
        }

        final List<Product2> filtered = filter.getFiltered();
        // Small or single-language lists leave the choice untouched; with 8 filtered products, for
        // example, this returns early.
        if( !hasEnoughLanguages( filtered )) {
            return;
        }

        boolean hasFrom = ALL_LANGUAGES_LANG.equals( fromLang );
        boolean hasTo = ALL_LANGUAGES_LANG.equals( toLang );

        for (Product2 p : filtered)
        {
            // A language counts when it appears on either side of some product, so direction does
            // not matter. A side set to all languages counts as found from the start.
            if(!hasFrom && (fromLang.equals(p.langFrom) || fromLang.equals(p.langTo))) {
                hasFrom = true;
            }
            if(!hasTo && (toLang.equals(p.langTo) || toLang.equals(p.langFrom))) {
                hasTo = true;
            }
            if( hasFrom && hasTo ) {
                break;
            }
        }
        if( hasFrom && hasTo )
        {
            return;
        }

        // Goes through the setters, so both values are also saved to preferences.
        getInstance().setFromLang( ALL_LANGUAGES_LANG );
        getInstance().setToLang( ALL_LANGUAGES_LANG );
    }

    public void setFromLang( String lang ) {
        this.fromLang = lang;
        StringUtil.savePref( prefs, "flf", lang );
    }

    public boolean hasEnoughLanguages(List<Product2> items) {
        ensureLoaded();
        // languages includes the all-languages entry when present, so it needs at least two
        // entries and more than 10 items.
        return languages.size() > 1 && items.size() > 10;
    }

    public final void load() {
        dataSource = ProductCatalog.getInstance();
        for (Product2 p : dataSource.getStandardProducts()) {
            // Products that are not available add no languages.
            if (!ProductCatalog.isAvailable(p)) {
                continue;
            }
            if(!languages.contains(p.langFrom)) {
                languages.add(p.langFrom);
            }
            if( !languages.contains( p.langTo )) {
                languages.add( p.langTo );
            }
        }
        if( languages.size() > 1 ) {
            languages.addFirst( ALL_LANGUAGES_LANG );
        }

        // The list is handed to AppSettings before the saved choices are resolved.
        AppSettings.getInstance().storeLanguages( languages );

        final String from = prefs.getString("flf", null);
        // When no target language was ever stored, it defaults to AppSettings' last language.
        final String to = prefs.getString("flt", AppSettings.getInstance().lastLanguage());

        // In all-languages mode the saved source language is ignored, but the target is still
        // restored.
        if( AppSettings.getInstance().isAllLanguages() )
        {
            fromLang = ALL_LANGUAGES_LANG;
        }
        else
        {
            // If the saved language no longer exists in the catalog, the first entry is used
            // instead; on an empty list the "all" pseudo-language is used.
            fromLang = from == null || !languages.contains(from)
                    ? (languages.isEmpty() ? ALL_LANGUAGES_LANG : languages.getFirst()) : from;
        }
        // For example, a saved "xx" missing from ["_all_languages", "de", "en"] becomes
        // "_all_languages".
        toLang = to == null || !languages.contains(to)
                ? (languages.isEmpty() ? ALL_LANGUAGES_LANG : languages.getFirst()) : to;
        entries = dataSource.getProductOffers().all();
    }

    public void setToLang( String lang ) {
        toLang = lang;
        StringUtil.savePref( prefs, "flt", toLang );
    }

    public final void ensureLoaded() {
        // load only adds to the list, so a load that finds no available products leaves it empty
        // and each call loads again.
        if( languages.isEmpty() ) {
            load();
        }
    }

    public class PairMatcher extends Filter {

        @Override
        public boolean matches(Object o) {
            final Product2 product = (Product2) o;
            // A bundled collection matches when any of its items has the pair in either direction.
            final BundleInfo bundle = bundleFor(product);
            if(bundle != null) {
                final String from = fromLang;
                final String to = toLang;
                for (Product2 it : bundle.items)
                {
                    if ((from.equals( it.langFrom ) && to.equals( it.langTo )) ||
                        (from.equals( it.langTo ) && to.equals( it.langFrom )))
                    {
                        return true;
                    }
                }
                return false;
            }

            // Either direction matches, so de to en also selects an en to de product.
            return (fromLang.equals(product.langFrom) && toLang.equals(product.langTo)) ||
                    (fromLang.equals(product.langTo) && toLang.equals(product.langFrom));
        }
    }

    public class SingleLangMatcher extends Filter {
        public final String lang;


        public SingleLangMatcher( String lang ) {
            this.lang = lang;
        }

        @Override
        public boolean matches(Object o) {
            final Product2 product = (Product2) o;
            final BundleInfo bundle = bundleFor(product);
            if(bundle != null) {
                final String it = lang;
                for (Product2 i : bundle.items)
                {
                    // A bundled item matches when the language is on either of its sides.
                    if (it.equals( i.langFrom ) || it.equals( i.langTo ))
                    {
                        return true;
                    }
                }
                return false;
            }

            return lang.equals(product.langFrom) ||
                    lang.equals( product.langTo );
        }
    }
}
