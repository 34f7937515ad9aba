/*
 * Builds the drawer when the catalogue holds exactly one standard product. It has a product entry
 * with either a manage or a catalogue entry, the main and extra sections, an Info group, news and
 * the footer. createItems inlines the same steps as getProductItems and getInfoItems instead of
 * calling them, so the three must change together. The Info group holds content pages only for
 * ASSETS, or DOWNLOADED with a full version, and it ends with an acknowledgements child.
 */
package app.drawer;

import android.view.View;

import app.navigation.ActivityNavigator;
import app.navigation.DrawerItem;
import app.purchase.ProductDrawerBase;
import app.purchase.PurchaseFlow;
import app.purchase.PurchaseFlow.DownloadState;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.purchase.util.ResourceUtils;

import com.oup.elt.collocations.R;
import com.torvibex.NavDrawerActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ProductDrawer extends ProductDrawerBase
{
    public ProductDrawer(NavDrawerActivity activity, View drawerParent)
    {
        super(activity, drawerParent);
    }

    @Override
    public ArrayList<DrawerItem> createItems()
    {
        ArrayList<DrawerItem> output = new ArrayList<>();

        List<DrawerItem> children = new ArrayList<>();

        // Add products into my dictionaries
        Product2 product = getProduct();
        children.add(new DrawerItem(ActivityNavigator.MY_DICTIONARIES_PRODUCT, product));
        // Exactly one of the two entries is added: manage when the product can be managed,
        // otherwise catalogue.
        children.add(canManage(product)
                ? new DrawerItem(ActivityNavigator.MY_DICTIONARY_MANAGE, null)
                : new DrawerItem(ActivityNavigator.CATALOGUE,
                    R.drawable.drawer_my_dictionaries,
                    ResourceUtils.getStringByName("shdd_catalogue")));

        output.addAll(children);

        output.addAll(getMainItems());

        output.addAll(getExtraItems());

        List<Product2> products = ProductCatalog.getInstance().getStandardProducts();
        // The product variable is reassigned from the catalogue here. Zero or several standard
        // products throw only after the product and section entries are built.
        if (1 != products.size()) throw new IllegalStateException("PEU must contains only one product");
        product = products.get(0);

        DrawerItem info = new DrawerItem(ActivityNavigator.INFO, null);
        DownloadState downloadState = PurchaseFlow.getInstance().getDownloadState(product, product.getDefaultItem());

        List<DrawerItem> software = new ArrayList<>();
        // For example, DOWNLOADED without a full version adds no pages, so Info holds only
        // acknowledgements.
        if (downloadState == DownloadState.ASSETS || (downloadState == DownloadState.DOWNLOADED && LaunchApplication.isFullVersion()))
        {
            Dictionary dictionary = LaunchApplication.getCurrentController().getCurrentDictionary();
            List<Integer> usableWordlist = LaunchApplication.getCurrentController().dictionarySet.getDictionaryIndexes();
            if (!usableWordlist.isEmpty())
            {
                // The first usable word list is selected before the page count and titles are
                // read, so they come from it. Each page item carries its index.
                dictionary.selectWordlist(usableWordlist.get(0));
                for (int i = 0; i < dictionary.getInfoPageCount(); i++)
                    software.add(new DrawerItem(ActivityNavigator.INFO_SOFTWARE, null, dictionary.getInfoPageTitle(i), i));
            }
        }
        for (DrawerItem child : software)
        {
            info.addChild(child);
        }
        // Added after the pages through the children list and the parent reference, so it is
        // always the last child of Info.
        DrawerItem acknowledgements = new DrawerItem(ActivityNavigator.INFO_ACKNOWLEDGEMENTS, null, ResourceUtils.getStringByName("drawer_acknowledgements"));
        info.children.add(acknowledgements);
        acknowledgements.parent = info;

        output.addAll(Arrays.asList(info));
        output.add  (new DrawerItem(ActivityNavigator.INFO_NEWS,
                R.drawable.drawer_news_icon,
                activity.getString(R.string.news_title)));
        output.addAll(getFooterItems());

        return output;
    }

    @Override
    public Collection<? extends DrawerItem> getInfoItems()
    {
        // Must build the same Info group that createItems builds inline. It throws under the same
        // single-product rule.
        List<Product2> products = ProductCatalog.getInstance().getStandardProducts();
        if (1 != products.size()) throw new IllegalStateException("PEU must contains only one product");
        Product2 product = products.get(0);

        DrawerItem info = new DrawerItem(ActivityNavigator.INFO, null);
        DownloadState downloadState = PurchaseFlow.getInstance().getDownloadState(product, product.getDefaultItem());

        List<DrawerItem> software = new ArrayList<>();
        if (downloadState == DownloadState.ASSETS || (downloadState == DownloadState.DOWNLOADED && LaunchApplication.isFullVersion()))
        {
            Dictionary dictionary = LaunchApplication.getCurrentController().getCurrentDictionary();
            List<Integer> usableWordlist = LaunchApplication.getCurrentController().dictionarySet.getDictionaryIndexes();
            if (!usableWordlist.isEmpty())
            {
                dictionary.selectWordlist(usableWordlist.get(0));
                for (int i = 0; i < dictionary.getInfoPageCount(); i++)
                    software.add(new DrawerItem(ActivityNavigator.INFO_SOFTWARE, null, dictionary.getInfoPageTitle(i), i));
            }
        }
        for (DrawerItem child : software)
        {
            info.addChild(child);
        }
        DrawerItem acknowledgements = new DrawerItem(ActivityNavigator.INFO_ACKNOWLEDGEMENTS, null, ResourceUtils.getStringByName("drawer_acknowledgements"));
        info.children.add(acknowledgements);
        acknowledgements.parent = info;

        // Returns a fixed-size one-element list, which callers copy in with addAll.
        return Arrays.asList(info);
    }

    @Override
    public Collection<? extends DrawerItem> getProductItems()
    {
        // Gives the same two entries that createItems places at the start of its list.
        List<DrawerItem> output = new ArrayList<>();
        // Add products into my dictionaries
        Product2 product = getProduct();
        output.add(new DrawerItem(ActivityNavigator.MY_DICTIONARIES_PRODUCT, product));
        output.add(canManage(product)
                ? new DrawerItem(ActivityNavigator.MY_DICTIONARY_MANAGE, null)
                : new DrawerItem(ActivityNavigator.CATALOGUE,
                    R.drawable.drawer_my_dictionaries,
                    ResourceUtils.getStringByName("shdd_catalogue")));
        return output;
    }
}
