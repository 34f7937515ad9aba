/*
 * Builds the drawer when the catalogue holds exactly one standard product. The list holds a
 * product header, an optional manage entry, and personal-data entries when the base is present. An
 * Info group, news and settings follow, and then a catalogue entry and an optional login entry are
 * inserted just before Info. createAdapter and createItems build nearly the same list, but the
 * adapter variant also adds notes and flashcards and wraps the result in MultilineChildAdapter.
 * getInfoChildren, besides returning page items, switches the current dictionary's word list and
 * localization.
 */
package app.drawer;

import app.flow.purchase.account.AccountHelper;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import app.navigation.ActivityNavigator;
import app.navigation.DrawerItem;
import app.navigation.ExpandableDrawerAdapter;
import app.purchase.PurchaseFlow;
import app.purchase.PurchaseFlow.DownloadState;
import app.purchase.util.ByteCodec;
import app.purchase.util.ResourceUtils;
import app.dictionary.core.Language;
import app.catalog.Product2;
import app.catalog.ProductCatalog;

import com.oup.elt.collocations.R;
import com.torvibex.NavDrawerActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class MyDictionariesDrawer extends DictionaryDrawerBase
{
    public MyDictionariesDrawer(NavDrawerActivity activity, View drawerParent)
    {
        super(activity, drawerParent);
    }

    @Override
    public ExpandableDrawerAdapter createAdapter()
    {
        ArrayList<DrawerItem> parentListItems = new ArrayList<>();

        List<Product2> products = ProductCatalog.getInstance().getStandardProducts();
        // Zero or several standard products throw here, before any item is built.
        if (1 != products.size()) throw new IllegalStateException("OLDAE must contains only one product");
        Resources res = activity.getResources();
        String pkg = activity.getPackageName();
        Product2 product = products.get(0);


        DrawerItem current_product = new DrawerItem(ActivityNavigator.MY_DICTIONARIES_PRODUCT,
                product.getResId(res, pkg),
                product.getText("<br/>", true));
        // The header keeps a reference to the product it represents.
        current_product.target = product;

        parentListItems.add(current_product);

        // The manage entry appears only when there is something manageable, so the list length
        // varies by one.
        if (hasManageableItems())
        {
            parentListItems.add(new DrawerItem(ActivityNavigator.MY_DICTIONARIES_MANAGE,
                    R.drawable.drawer_manage,
                    activity.getString(R.string.manage)));
        }

        DownloadState downloadState = PurchaseFlow.getInstance().getDownloadState(product, product.getDefaultItem());
        // Favorites, history, notes and flashcards need only ASSETS or DOWNLOADED, with no
        // full-version check, whereas Info pages for DOWNLOADED also need a full version.
        if (downloadState == DownloadState.ASSETS || downloadState == DownloadState.DOWNLOADED)
        {
            parentListItems.add(new DrawerItem(ActivityNavigator.FAVORITES,
                    R.drawable.drawer_favourites,
                    activity.getString(R.string.shdd_menu_favorites)));
            parentListItems.add(new DrawerItem(ActivityNavigator.HISTORY,
                    R.drawable.drawer_history,
                    activity.getString(R.string.shdd_history)));
            parentListItems.add(new DrawerItem(ActivityNavigator.NOTES,
                    R.drawable.drawer_notes,
                    activity.getString(R.string.notes_title)));
            parentListItems.add(new DrawerItem(ActivityNavigator.FLASHCARDS,
                    R.drawable.drawer_study,
                    activity.getString(R.string.flashcards_title)));
        }

        // Info
        DrawerItem info = new DrawerItem(ActivityNavigator.INFO,
                R.drawable.drawer_info,
                activity.getString(R.string.drawer_info));
        // The children are filled in before INFO enters the list, using the same download state as
        // the entries above.
        addInfoChildren(downloadState, info);
        parentListItems.add(info);

        parentListItems.add(new DrawerItem(ActivityNavigator.INFO_NEWS,
                R.drawable.drawer_news_icon,
                activity.getString(R.string.news_title)));
        parentListItems.add(new DrawerItem(ActivityNavigator.SETTINGS,
                R.drawable.drawer_settings,
                activity.getString(R.string.drawer_settings)));


        // The INFO search below runs after completeItems, so the insertion point is taken from the
        // list as completeItems leaves it.
        completeItems(parentListItems);

        // Login items go in at INFO's index and then the catalogue goes in at the same index,
        // giving catalogue, login, Info. For example, INFO at 6 moves to 8 when both are added.
        // The break is required, because INFO shifts forward and would be matched again on a later
        // pass.
        for (int ind = 0; ind < parentListItems.size(); ++ind)
        {
            if (ActivityNavigator.INFO.equals(parentListItems.get(ind).action))
            {
                List<DrawerItem> items = new ArrayList<>();
                // Login shows only when accounts are supported and login is either forced or not
                // yet done. The flag passed tells the item the current login status.
                if (ProductCatalog.getInstance().hasAccount())
                {
                    boolean is_logined = AccountHelper.isLoggedIn(activity);
                    if (AccountHelper.isLoginForced() || !is_logined)
                        items.add(new DrawerItem(ActivityNavigator.IVS_LOGIN, is_logined));
                }
                parentListItems.addAll(ind, items);
                parentListItems.add(ind, new DrawerItem(ActivityNavigator.CATALOGUE,
                        R.drawable.drawer_my_dictionaries,
                        ResourceUtils.getStringByName("shdd_catalogue")));
                break;
            }
        }

        // The wrapping adapter only changes how child titles are laid out; the item list is passed
        // as built.
        MultilineChildAdapter expandableListAdapter = new MultilineChildAdapter(this, this, parentListItems);
        return expandableListAdapter;
    }

    @Override
    public List<DrawerItem> getInfoChildren(PurchaseFlow.DownloadState downloadState)
    {
        // The first block prepares the current dictionary by selecting its first usable word list
        // and a localization. With no usable word list, neither is changed.
        Dictionary dictionary = LaunchApplication.getCurrentController().getCurrentDictionary();
        List<Integer> usableWordlist = dictionary.getWordlistManager().getDictionaryIndexes();

        if (!usableWordlist.isEmpty())
        {
            // Mark this wordlist as usable
            dictionary.selectWordlist(usableWordlist.get(0));

            // Seek localization by default localized language
            Language default_localization = Language.English;

            // Get applications selected language
            Locale locale = Locale.getDefault();
            // English is the default. Russian is chosen only when the device locale's language
            // equals Russian's code.
            if (null != locale && TextUtils.equals(locale.getLanguage(), Language.Russian.code))
            {
                default_localization = Language.Russian;
            }

            // Search id now
            int max = dictionary.getLocalizationCount();
            if (max > 0)
            {
                int id_supposed;
                for (id_supposed = 0; id_supposed < max; ++id_supposed)
                {
                    // Each localization code is decoded to an id and compared with the chosen
                    // language's id, and the first match wins.
                    if (ByteCodec.decodeId(dictionary.getLocalizationCode(id_supposed)) == default_localization.id)
                        break;
                }
                // When nothing matches, the loop ends with the index equal to max. For example,
                // with three localizations and no match, it ends at 3 and falls back to 0. With
                // zero localizations, the localization is left alone.
                if (id_supposed >= max) id_supposed = 0;
                // Change localization init it
                dictionary.setLocalizationByIndex(id_supposed);
            }
        }

        List<DrawerItem> children = new ArrayList<>();

        // Pages are listed only for ASSETS, or DOWNLOADED with a full version. Every title comes
        // straight from the dictionary, with no fixed titles for the first pages.
        if (downloadState == PurchaseFlow.DownloadState.ASSETS
                || (downloadState == PurchaseFlow.DownloadState.DOWNLOADED
                && LaunchApplication.isFullVersion()))
        {
            Dictionary dictionary2 = LaunchApplication.getCurrentController().getCurrentDictionary();
            final List<Integer> usableWordlist2 = dictionary2.getWordlistManager().getDictionaryIndexes();
            if (!usableWordlist2.isEmpty())
            {
                // The word list is selected before the page count and titles are read, so they
                // reflect that word list.
                dictionary2.selectWordlist(usableWordlist2.get(0));
                DrawerItem help;
                for (int i = 0; i < dictionary2.getInfoPageCount(); ++i)
                {
                    help = new DrawerItem(ActivityNavigator.INFO_SOFTWARE, null, dictionary2.getInfoPageTitle(i), i);

                    children.add(help);
                }
            }
        }

        // An empty list is returned when the state fails the rule or no word list is usable.
        return children;
    }

    @Override
    public ArrayList<DrawerItem> createItems()
    {
        // Same construction as createAdapter, minus the notes and flashcards entries. It returns
        // the raw list instead of an adapter, so changes to one method usually belong in the other
        // too.
        ArrayList<DrawerItem> parentListItems = new ArrayList<>();

        List<Product2> products = ProductCatalog.getInstance().getStandardProducts();
        if (1 != products.size()) throw new IllegalStateException("OLDAE must contains only one product");
        Resources res = activity.getResources();
        String pkg = activity.getPackageName();
        Product2 product = products.get(0);

        DrawerItem current_product = new DrawerItem(ActivityNavigator.MY_DICTIONARIES_PRODUCT,
                product.getResId(res, pkg),
                product.getText("<br/>", true));
        current_product.target = product;

        parentListItems.add(current_product);

        if (hasManageableItems())
        {
            parentListItems.add(new DrawerItem(ActivityNavigator.MY_DICTIONARIES_MANAGE,
                    R.drawable.drawer_manage,
                    activity.getString(R.string.manage)));
        }

        DownloadState downloadState = PurchaseFlow.getInstance().getDownloadState(product, product.getDefaultItem());
        // Only favorites and history depend on the base being present here.
        if (downloadState == DownloadState.ASSETS || downloadState == DownloadState.DOWNLOADED)
        {
            parentListItems.add(new DrawerItem(ActivityNavigator.FAVORITES,
                    R.drawable.drawer_favourites,
                    activity.getString(R.string.shdd_menu_favorites)));
            parentListItems.add(new DrawerItem(ActivityNavigator.HISTORY,
                    R.drawable.drawer_history,
                    activity.getString(R.string.shdd_history)));
        }

        // Info
        DrawerItem info = new DrawerItem(ActivityNavigator.INFO,
                R.drawable.drawer_info,
                activity.getString(R.string.drawer_info));
        addInfoChildren(downloadState, info);
        parentListItems.add(info);

        parentListItems.add(new DrawerItem(ActivityNavigator.INFO_NEWS,
                R.drawable.drawer_news_icon,
                activity.getString(R.string.news_title)));
        parentListItems.add(new DrawerItem(ActivityNavigator.SETTINGS,
                R.drawable.drawer_settings,
                activity.getString(R.string.drawer_settings)));

        completeItems(parentListItems);

        // The same insertion as in createAdapter, and the break is needed for the same reason: the
        // inserted rows push INFO forward.
        for (int ind = 0; ind < parentListItems.size(); ++ind)
        {
            if (ActivityNavigator.INFO.equals(parentListItems.get(ind).action))
            {
                List<DrawerItem> items = new ArrayList<>();
                if (ProductCatalog.getInstance().hasAccount())
                {
                    boolean is_logined = AccountHelper.isLoggedIn(activity);
                    if (AccountHelper.isLoginForced() || !is_logined)
                        items.add(new DrawerItem(ActivityNavigator.IVS_LOGIN, is_logined));
                }
                parentListItems.addAll(ind, items);
                parentListItems.add(ind, new DrawerItem(ActivityNavigator.CATALOGUE,
                        R.drawable.drawer_my_dictionaries,
                        ResourceUtils.getStringByName("shdd_catalogue")));
                break;
            }
        }

        return parentListItems;
    }

    /**
     * At most one login entry is returned, using the same rule as the insertion before Info.
     * Without account support the list is empty.
     */
    @Override
    public Collection<? extends DrawerItem> getAccountItems() //< IVS part
    {
        List<DrawerItem> result = new ArrayList<>();
        if (ProductCatalog.getInstance().hasAccount())
        {
            boolean is_logined = AccountHelper.isLoggedIn(activity);
            if (AccountHelper.isLoginForced() || !is_logined)
                result.add(new DrawerItem(ActivityNavigator.IVS_LOGIN, is_logined));
        }
        return result;
    }
}
