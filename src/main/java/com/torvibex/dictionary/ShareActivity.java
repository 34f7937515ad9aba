package com.torvibex.dictionary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.handlers.DictionaryGroup;
import app.dictionary.handlers.ShareChildClickListener;
import app.dictionary.handlers.ShareDrawerListener;
import app.dictionary.handlers.ShareTranslationListener;
import app.dictionary.handlers.SlidingPanelArrowListener;
import app.dictionary.handlers.TranslationScreenFragment;
import app.dictionary.handlers.WordRunnable;
import app.navigation.ActivityNavigator;
import app.navigation.DrawerBase;
import app.navigation.DrawerItem;
import app.navigation.ExpandableDrawerAdapter;
import app.ui.flow.DictionaryLaunchInfo;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.torvibex.NavDrawerActivity;
import com.torvibex.container.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A text shared into the app (ACTION_SEND, text/plain: EXTRA_TEXT, and PRODUCT_ID when the app
 * itself sends it) is looked up in the dictionary: the words of the text that are headwords are
 * offered in the sliding panel, and the first one's article shows. The drawer lists the
 * dictionaries; one chosen there opens once the drawer has closed.
 */
public class ShareActivity extends NavDrawerActivity {
    /** The product whose dictionary to look the text up in; the current one when absent. */
    public static final String EXTRA_PRODUCT_ID = "PRODUCT_ID";

    public String sharedText;
    public TranslationScreenFragment translationFragment;
    public SlidingUpPanelLayout panelLayout;
    public ImageButton arrowButton;
    public DictionaryGroup selectionPanel;

    public static ImageButton getArrowButton(ShareActivity activity) {
        return activity.arrowButton;
    }

    /** The dictionary the text is looked up in. */
    public static Dictionary getDictionary(ShareActivity activity) {
        // Reads the current controller, which onCreate's openDictionary pointed at the shared
        // product; the argument is not read.
        return LaunchApplication.getCurrentController().getCurrentDictionary();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // A missing extra becomes "" and surrounding blanks go, so a share of only whitespace ends
        // the screen below.
        sharedText = text == null ? "" : text.toString().trim();
        Product2 product = findProduct(intent.getStringExtra(EXTRA_PRODUCT_ID));
        // The checks short-circuit: openDictionary runs only with a text and a product. The screen
        // finishes before any layout is set, so none of the views below exist on that path.
        if (TextUtils.isEmpty(sharedText) || product == null || !openDictionary(product)) {
            Toast.makeText(this, R.string.share_nothing_to_look_up, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.share_activity);
        setTitle(sharedText);

        // The base screen's toggle is unregistered before the share one replaces it, so only one
        // drawer listener reacts to opening and closing.
        drawerLayout.removeDrawerListener(toggle);
        toggle = new ShareDrawerListener(this, this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        drawer = new ProductsDrawer(this, getDrawerPanel());
        drawer.listView.setOnChildClickListener(new ShareChildClickListener(this));

        panelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        arrowButton = (ImageButton) findViewById(R.id.share_arrow);
        arrowButton.setOnClickListener(new ArrowClickListener(this));
        panelLayout.addPanelSlideListener(new SlidingPanelArrowListener(this));
        selectionPanel = new DictionaryGroup(this, (Button) findViewById(R.id.share_selection),
                (ListView) findViewById(R.id.share_words), sharedText);

        // After a recreation the fragment manager has already restored the fragment, so it is
        // reused and not added twice.
        translationFragment = (TranslationScreenFragment) getSupportFragmentManager().findFragmentById(R.id.translation_fragment);
        if (translationFragment == null) {
            translationFragment = new TranslationScreenFragment();
            // commitNow adds it at once, so the listener below and lookUp in onPostCreate find the
            // fragment in place.
            getSupportFragmentManager().beginTransaction().add(R.id.translation_fragment, translationFragment).commitNow();
        }
        translationFragment.listener = new ShareTranslationListener(this);
    }

    /** The article's views are there once the screen has started: the text is looked up. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Null only when onCreate ended early without a layout; then there is nothing to look up
        // in.
        if (translationFragment != null) {
            lookUp();
        }
    }

    /** The product of the id, else the current one, else the catalog's first dictionary. */
    public static Product2 findProduct(String productId) {
        ProductCatalog catalog = ProductCatalog.getInstance();
        // An id that matches no standard product is ignored, and the current product is used as
        // with no id.
        if (productId != null) {
            for (Product2 product : catalog.getStandardProducts()) {
                if (product.id.equals(productId)) {
                    return product;
                }
            }
        }
        if (LaunchApplication.getCurrentProduct() != null) {
            return LaunchApplication.getCurrentProduct();
        }
        // An empty catalog gives null, and onCreate then ends the screen.
        return catalog.getStandardProducts().isEmpty() ? null : catalog.getStandardProducts().get(0);
    }

    /** Makes the product current and opens its dictionary, unless it is open already; false when none opens. */
    public static boolean openDictionary(Product2 product) {
        // The product is selected again when another is current, or when the controller is not
        // ready yet.
        if (!product.equals(LaunchApplication.getCurrentProduct()) || !LaunchApplication.getCurrentController().isReady()) {
            LaunchApplication.selectProduct(product, DictionaryLaunchInfo.forProduct(product));
        }
        // Readiness is checked again after selecting, so a dictionary that fails to open gives
        // false.
        return LaunchApplication.getCurrentController().isReady();
    }

    /** Offers the headwords of the text and shows the first one's article; no headword shows the no-match text. */
    public void lookUp() {
        List<WordItem> words = findWords(getDictionary(this), sharedText);
        selectionPanel.setWords(words);
        if (words.isEmpty()) {
            TranslationScreenFragment.showEmptyState(translationFragment);
        } else {
            showWord(words.get(0));
        }
    }

    /** Shows the article of a word offered in the panel. */
    public void showWord(WordItem item) {
        selectionPanel.select(item);
        translationFragment.showItem(Utils.createItemArguments(item));
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /** The headwords of the dictionary's current list in the text: the whole text, else its words. */
    public static List<WordItem> findWords(Dictionary dictionary, String text) {
        // The whole text is tried first, then each of its words. Words are split at anything but
        // letters, digits, apostrophes and hyphens, and repeats are dropped. Example: "Take off!"
        // gives "Take off!", "Take", "off".
        List<String> candidates = new ArrayList<>();
        candidates.add(text);
        for (String word : text.split("[^\\p{L}\\p{N}'-]+")) {
            // Splitting skips the empty piece a leading separator makes.
            if (!word.isEmpty() && !candidates.contains(word)) {
                candidates.add(word);
            }
        }
        List<WordItem> words = new ArrayList<>();
        List<Integer> found = new ArrayList<>();
        // All lookups and item reads run under the engine's lock, so they see one consistent
        // selection.
        synchronized (dictionary.engine) {
            for (String candidate : candidates) {
                int index = dictionary.findWordIndex(candidate);
                if (index < 0) {
                    // Tried again in lower case as a fallback. Locale.ROOT keeps the case mapping
                    // the same on every device locale.
                    index = dictionary.findWordIndex(candidate.toLowerCase(Locale.ROOT));
                }
                // Two candidates that land on the same entry offer it only once.
                if (index >= 0 && !found.contains(index)) {
                    found.add(index);
                    words.add(dictionary.getItem(null, index, false, false));
                }
                // When the whole text is a headword, only it is offered and the words inside it
                // are not tried.
                if (index >= 0 && candidate.equals(text)) {
                    break;
                }
            }
        }
        return words;
    }

    /** The panel of the offered words closes. */
    public static void collapseWords(ShareActivity activity) {
        activity.panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public ExpandableDrawerAdapter getDrawerAdapter() {
        return drawer.adapter;
    }

    /** A dictionary chosen in the drawer opens once the drawer has closed. */
    public void onDrawerChildSelected(DrawerItem child) {
        // The chosen dictionary is only stored on the drawer panel's tag here; nothing opens until
        // the drawer closes.
        getDrawerPanel().setTag(new WordRunnable(this, child));
    }

    public void onDrawerOpened(View drawerView) {
        refreshOptionsMenu();
    }

    /** After the drawer closed: a dictionary chosen there has been opened, which ends this screen. */
    public void onDrawerClosed(View drawerView, boolean opened) {
        refreshOptionsMenu();
        // opened is true only when a dictionary was opened from the drawer; the share screen then
        // has no text of its own to show.
        if (opened) {
            finish();
        }
    }

    /** The drawer of the share screen: the catalog's dictionaries. */
    public static class ProductsDrawer extends DrawerBase {
        public ProductsDrawer(NavDrawerActivity activity, View drawerParent) {
            super(activity, drawerParent);
        }

        @Override
        public Collection<? extends DrawerItem> getProductItems() {
            DrawerItem group = new DrawerItem(ActivityNavigator.MY_DICTIONARIES, R.drawable.drawer_my_dictionaries,
                    activity.getString(R.string.share_dictionaries));
            for (Product2 product : ProductCatalog.getInstance().getStandardProducts()) {
                // target carries the product the child stands for.
                DrawerItem child = new DrawerItem(ActivityNavigator.MY_DICTIONARIES_PRODUCT, null, product.getText(" ", true));
                child.target = product;
                group.addChild(child);
            }
            return Collections.singletonList(group);
        }
    }

    /** The arrow opens the panel of the offered words, or closes it. */
    public static class ArrowClickListener implements View.OnClickListener {
        public final ShareActivity activity;

        public ArrowClickListener(ShareActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            SlidingUpPanelLayout panel = activity.panelLayout;
            // Any state but EXPANDED (collapsed, anchored, dragging) expands the panel; only an
            // expanded panel collapses.
            panel.setPanelState(panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                    ? SlidingUpPanelLayout.PanelState.COLLAPSED : SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }
}
