/*
 * Builds the flat list of navigation drawer entries by taking sections from inherited getters in a
 * fixed order and overriding two of them. getInfoItems returns one INFO parent. Its content pages
 * depend on the current product's download state and full-version status, with a fallback to demo
 * "how to use" pages through the nested ProductHelp. The acknowledgements and rate-app children
 * are appended after that. getQuizItems adds one quiz entry only when grammar test word lists
 * exist and the product's base is usable. Several paths select a product in DEMO mode, so building
 * the items can change the application's current product.
 */
package app.drawer;

import android.util.Log;
import android.view.View;

import app.catalog.Component;
import app.navigation.ActivityNavigator;
import app.navigation.DrawerBase;
import app.navigation.DrawerItem;
import app.purchase.PurchaseFlow;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.purchase.util.ResourceUtils;

import com.evrivo.core.Dictionary;
import com.evrivo.wrappers.engine.JNIEngine;
import com.oup.elt.collocations.R;
import com.torvibex.NavDrawerActivity;
import com.torvibex.dictionary.LaunchApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class InfoDrawer extends DrawerBase
{
    public InfoDrawer(NavDrawerActivity activity, View drawerParent)
    {
        super(activity, drawerParent);
    }

    @Override
    public ArrayList<DrawerItem> createItems()
    {
        // The order of these calls is the order the drawer shows: product, extra, main, service,
        // account, info, quiz, news, then footer.
        ArrayList<DrawerItem> recentListItems = new ArrayList<>();

        recentListItems.addAll(getProductItems());
        recentListItems.addAll(getExtraItems());
        recentListItems.addAll(getMainItems());
        recentListItems.addAll(getServiceItems());

        recentListItems.addAll(getAccountItems());

        recentListItems.addAll(getInfoItems());

        // getQuizItems may return the inherited empty collection, in which case no row is added
        // here.
        recentListItems.addAll(getQuizItems()); // << Quiz

        // The news entry is built inline rather than through a getter, so it always sits between
        // the quiz section and the footer.
        recentListItems.add(new DrawerItem(ActivityNavigator.INFO_NEWS,
                R.drawable.drawer_news_icon,
                activity.getString(R.string.news_title)));

        recentListItems.addAll(getFooterItems());

        return recentListItems;
    }

    @Override
    public Collection<? extends DrawerItem> getInfoItems()
    {
        // The INFO item is created outside the try block, so it is still returned with its
        // acknowledgements and rate-app children even when the product lookup throws.
        DrawerItem info = new DrawerItem(ActivityNavigator.INFO, null);
        try
        {
            if (null != LaunchApplication.getCurrentProduct())
            {
                ProductHelp product = new ProductHelp(LaunchApplication.getCurrentProduct());
                PurchaseFlow.DownloadState state = PurchaseFlow.getInstance().getDownloadState(product.product, product.product.findDictionary(false));
                // Content pages come from the current product only for ASSETS, or for DOWNLOADED
                // with a full version. For example, DOWNLOADED without a full version makes the
                // second clause true, so control takes the demo help path.
                if (state != PurchaseFlow.DownloadState.ASSETS
                    && (state != PurchaseFlow.DownloadState.DOWNLOADED
                        || !LaunchApplication.isFullVersion()))
                {
                    // Only a non-full version is switched to DEMO mode. A full version whose base
                    // is not yet usable keeps its current mode and only gets the help attempt.
                    if (!LaunchApplication.isFullVersion())
                    {
                        LaunchApplication.selectProduct(product.product, LaunchApplication.BaseMode.DEMO, null);
                    }
                    product.showHowToUse(info);
                }
                else
                {
                    // On this branch the state is ASSETS, or DOWNLOADED with a full version, so
                    // the check inside addSoftwareItems passes.
                    product.addSoftwareItems(info, state);
                }
            }
            else
            {
                // With no current product, the first standard product is selected in DEMO mode. An
                // empty list makes get(0) throw, and the catch below then leaves INFO with only
                // its two fixed children.
                ProductCatalog catalog = ProductCatalog.getInstance();
                ArrayList<Product2> products = catalog.getStandardProducts();
                ProductHelp product = new ProductHelp(products.get(0));
                LaunchApplication.selectProduct(product.product, LaunchApplication.BaseMode.DEMO, null);
                product.showHowToUse(info);
            }
        }
        catch (Exception e) {}

        // Both the children list and the parent back-reference are set by hand, and they are
        // appended after any content pages, so these two rows come last.
        DrawerItem acknowledgements = new DrawerItem(ActivityNavigator.INFO_ACKNOWLEDGEMENTS, null, ResourceUtils.getStringByName("drawer_acknowledgements"));
        info.children.add(acknowledgements);
        acknowledgements.parent = info;

        DrawerItem rateApp = new DrawerItem(ActivityNavigator.INFO_RATE_APP, null);
        info.children.add(rateApp);
        rateApp.parent = info;

        // Returned as a one-element immutable list, which createItems copies in with addAll.
        return Collections.singletonList(info);
    }

    @Override
    public Collection<? extends DrawerItem> getQuizItems()
    {
        Product2 current = LaunchApplication.getCurrentProduct();

        // Requires a selected current product. The GRAMMATICTEST list indexes decide whether any
        // quiz content exists at all.
        List<Integer> test_taken_ids = LaunchApplication.getCurrentController().dictionarySet.getListIndexes(JNIEngine.eWordListType.GRAMMATICTEST);
        if (!Component.exists(LaunchApplication.instance, current.findDictionary(false)))
        {
            // A downloadable product shows the quiz only while its base is usable
            PurchaseFlow.DownloadState state = PurchaseFlow.getInstance().getDownloadState(current, current.findDictionary(false));
            // Same usability rule as getInfoItems. For example, ASSETS with at least one test list
            // yields the quiz entry, while DOWNLOADED on a non-full version yields nothing.
            if ((state == PurchaseFlow.DownloadState.ASSETS
                    || (state == PurchaseFlow.DownloadState.DOWNLOADED && LaunchApplication.isFullVersion()))
                && !test_taken_ids.isEmpty())
            {
                return Collections.singletonList(new DrawerItem(ActivityNavigator.GAMES_DOAS_QUIZ, R.drawable.drawer_quiz_icon, "Quiz"));
            }
        }
        else if (!test_taken_ids.isEmpty())
        {
            // When the dictionary component exists locally, download state is not consulted, and
            // the test lists alone decide.
            return Collections.singletonList(new DrawerItem(ActivityNavigator.GAMES_DOAS_QUIZ, R.drawable.drawer_quiz_icon, "Quiz"));
        }
        // An empty result keeps the quiz section out of the drawer entirely.
        return emptyItems;
    }

    /**
     * Wraps one product so that the help and content-page logic can be run against it without
     * touching the current product field.
     */
    static class ProductHelp
    {
        public final Product2 product;

        public ProductHelp(Product2 product)
        {
            this.product = product;
        }

        /**
         * Re-checks the usability rule itself, so callers may pass any state. It selects the first
         * usable word list before reading page count and titles, so they come from that word list.
         * Page 0 takes the localized help string, page 1 a fixed title, and later pages the
         * dictionary's own title; each item carries its page index. Pages are collected first and
         * then attached in order. A failed check or an empty word list leaves root unchanged.
         */
        public final void addSoftwareItems(DrawerItem root, PurchaseFlow.DownloadState downloadState)
        {
            List<DrawerItem> software = new ArrayList<>();
            if (downloadState == PurchaseFlow.DownloadState.ASSETS
                || (downloadState == PurchaseFlow.DownloadState.DOWNLOADED
                    && LaunchApplication.isFullVersion()))
            {
                Dictionary dictionary = LaunchApplication.getCurrentController().getCurrentDictionary();
                List<Integer> usableWordlist = LaunchApplication.getCurrentController().dictionarySet.getDictionaryIndexes();
                if (!usableWordlist.isEmpty())
                {
                    dictionary.selectWordlist(usableWordlist.get(0));
                    DrawerItem element;
                    for (int i = 0; i < dictionary.getInfoPageCount(); ++i)
                    {
                        if (0 == i) // Help
                            element = new DrawerItem(ActivityNavigator.INFO_SOFTWARE, null, ResourceUtils.getString(R.string.help), i);
                        else if (1 == i) // Grammar and Numbers
                            element = new DrawerItem(ActivityNavigator.INFO_SOFTWARE, null, "Grammar and Numbers", i);
                        else
                            element = new DrawerItem(ActivityNavigator.INFO_SOFTWARE, null, dictionary.getInfoPageTitle(i), i);

                        software.add(element);
                    }
                }
            }
            for (DrawerItem child : software)
            {
                root.addChild(child);
            }
        }

        /**
         * Unlike the other lookups, this one passes true to findDictionary. Only an ASSETS state
         * adds pages. Any other state logs an error and leaves root unchanged, so the caller's
         * INFO keeps only its fixed children.
         */
        public final void showHowToUse(DrawerItem root)
        {
            PurchaseFlow.DownloadState state = PurchaseFlow.getInstance().getDownloadState(product, product.findDictionary(true));
            if (state != PurchaseFlow.DownloadState.ASSETS)
            {
                Log.e("shdd", "Obtain 'How to use' failed. Product(" + product.id + ") has not demo base in assets");
            }
            else
            {
                addSoftwareItems(root, state);
            }
        }
    }
}
