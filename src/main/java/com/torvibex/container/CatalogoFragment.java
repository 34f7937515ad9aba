package com.torvibex.container;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.catalog.CatalogFilter;
import app.catalog.Filter;
import app.catalog.LanguagePrefs;
import app.catalog.Product2;
import app.purchase.CatalogDeleteRunnable;
import app.purchase.CatalogRefresher;
import app.purchase.CatalogUpdateRunnable;
import app.purchase.PurchaseFlow;
import app.purchase.util.ResourceUtils;

import com.oup.elt.collocations.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The catalog list: the products of the current filter tab and language pair. A long press starts
 * the delete mode, in which the selected products' files (or all) are deleted.
 */
public class CatalogoFragment extends Fragment implements AdapterView.OnItemClickListener,
        AbsListView.MultiChoiceModeListener, RadioGroup.OnCheckedChangeListener {

    public enum ListMode {
        NORMAL,
        SELECTION
    }

    public ArrayAdapter<Product2> adapter;
    private ListView catalogView;
    private RadioGroup filters;
    private View languages;
    private ActionMode selectionMode;
    private final Set<Product2> selected = new LinkedHashSet<>();

    public static ListView getCatalogView(CatalogoFragment fragment) {
        return fragment.catalogView;
    }

    public static ActionMode getSelectionMode(CatalogoFragment fragment) {
        return fragment.selectionMode;
    }

    public static Set<Product2> getSelectedProducts(CatalogoFragment fragment) {
        return fragment.selected;
    }

    public static CatalogoActivity getHostActivity(CatalogoFragment fragment) {
        return (CatalogoActivity) fragment.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.catalogo_fragment, container, false);
        filters = (RadioGroup) view.findViewById(R.id.catalog_filters);
        catalogView = (ListView) view.findViewById(R.id.catalog_list);
        catalogView.setEmptyView(view.findViewById(R.id.catalog_empty));
        catalogView.setOnItemClickListener(this);
        catalogView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        catalogView.setMultiChoiceModeListener(this);
        adapter = new ProductAdapter();
        catalogView.setAdapter(adapter);
        initLanguages(view);
        showCatalog(null);
        return view;
    }

    /** Shows the current tab's products, scrolled to the given one if any. */
    public void showCatalog(Product2 scrollTo) {
        showFilters();
        List<Product2> products = CatalogFilter.getInstance().getFiltered();
        // the language bar shows where it filters the list shown
        languages.setVisibility(LanguagePrefs.getInstance().hasEnoughLanguages(products) ? View.VISIBLE : View.GONE);
        adapter.clear();
        adapter.addAll(filterByLanguage(products));
        if (scrollTo != null) {
            catalogView.setSelection(adapter.getPosition(scrollTo));
        }
    }

    public void reload(Product2 scrollTo) {
        PurchaseFlow.invalidate();
        showCatalog(scrollTo);
    }

    public void refresh() {
        showFilters();
        new CatalogRefresher(this).run();
    }

    private void showFilters() {
        filters.setOnCheckedChangeListener(null);
        filters.removeAllViews();
        CatalogFilter catalogFilter = CatalogFilter.getInstance();
        for (CatalogFilter.FilterType type : catalogFilter.getAvailable()) {
            RadioButton tab = new RadioButton(getActivity());
            tab.setId(View.generateViewId());
            tab.setTag(type);
            tab.setText(ResourceUtils.getStringByName("filter_" + type.key));
            filters.addView(tab, new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            tab.setChecked(type == catalogFilter.current);
        }
        filters.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View tab = group.findViewById(checkedId);
        if (tab != null) {
            CatalogFilter.getInstance().setCurrent((CatalogFilter.FilterType) tab.getTag());
            LanguagePrefs.getInstance().applyFilter(CatalogFilter.getInstance());
            new CatalogUpdateRunnable(this).run();
            showCatalog(null);
        }
    }

    /** The from/to language choice, where the catalog offers a choice of languages. */
    private void initLanguages(View view) {
        LanguagePrefs prefs = LanguagePrefs.getInstance();
        languages = view.findViewById(R.id.catalog_languages);
        prefs.ensureLoaded();
        if (prefs.languages.size() < 2) {
            return;
        }
        List<Pair<String, Integer>> options = LanguagePrefs.languageOptions(getResources(), prefs.languages);
        initLanguageSpinner((Spinner) view.findViewById(R.id.catalog_lang_from), options, prefs.fromLang, true);
        initLanguageSpinner((Spinner) view.findViewById(R.id.catalog_lang_to), options, prefs.toLang, false);
    }

    private void initLanguageSpinner(Spinner spinner, final List<Pair<String, Integer>> options, String current,
                                     final boolean from) {
        List<String> names = new ArrayList<>();
        int selection = 0;
        for (int i = 0; i < options.size(); i++) {
            names.add(getString(options.get(i).second));
            if (options.get(i).first.equals(current)) {
                selection = i;
            }
        }
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names));
        spinner.setSelection(selection, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (from) {
                    LanguagePrefs.getInstance().setFromLang(options.get(position).first);
                } else {
                    LanguagePrefs.getInstance().setToLang(options.get(position).first);
                }
                showCatalog(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Keeps the products of the chosen language pair, or of the one chosen language. */
    private List<Product2> filterByLanguage(List<Product2> products) {
        LanguagePrefs prefs = LanguagePrefs.getInstance();
        boolean allFrom = LanguagePrefs.ALL_LANGUAGES_LANG.equals(prefs.fromLang);
        boolean allTo = LanguagePrefs.ALL_LANGUAGES_LANG.equals(prefs.toLang);
        if (!prefs.hasEnoughLanguages(products) || (allFrom && allTo)) {
            return products;
        }
        Filter matcher = allFrom || allTo
                ? prefs.new SingleLangMatcher(allFrom ? prefs.toLang : prefs.fromLang)
                : prefs.new PairMatcher();
        return matcher.filter(products);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(getActivity(), ProductActivity.class)
                .putExtra(ProductActivity.EXTRA_PRODUCT_ID, adapter.getItem(position).id));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        selectionMode = mode;
        selected.clear();
        mode.getMenuInflater().inflate(R.menu.catalog_delete, menu);
        return true;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        if (checked) {
            selected.add(adapter.getItem(position));
        } else {
            selected.remove(adapter.getItem(position));
        }
        mode.setTitle(String.valueOf(selected.size()));
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        new CatalogDeleteRunnable(this, item.getItemId()).run();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        selectionMode = null;
        selected.clear();
    }

    private final class ProductAdapter extends ArrayAdapter<Product2> {
        ProductAdapter() {
            super(getActivity(), R.layout.catalog_item, R.id.name);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            Product2 product = getItem(position);
            ((ImageView) row.findViewById(R.id.icon)).setImageResource(
                    product.getResId(getResources(), getActivity().getPackageName()));
            ((TextView) row.findViewById(R.id.name)).setText(product.getText(" ", true));
            ((TextView) row.findViewById(R.id.state)).setText(product.isOwned()
                    ? R.string.product_owned : R.string.product_not_owned);
            return row;
        }
    }
}
