package app.navigation;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import app.catalog.CatalogFilter;
import app.catalog.Component;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.flow.purchase.account.AccountHelper;
import app.purchase.PurchaseFlow;
import app.purchase.util.ResourceUtils;

import com.oup.elt.collocations.R;
import com.torvibex.NavDrawerActivity;
import com.torvibex.dictionary.LaunchApplication;

import app.dictionary.ui.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The navigation drawer: builds its rows, shows them in an expandable list and navigates where a
 * row leads. Subclasses say which rows there are.
 */
public class DrawerBase implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    /** The screen that shows the drawer and knows which row is its own. */
    public interface Host {
        /**
         * The drawer selects the row whose action matches this.
         */
        ActivityNavigator currentType();
    }

    public final NavDrawerActivity activity;
    public final View drawerParent;
    public final ExpandableListView listView;
    /**
     * This list is immutable and shared by every empty group of rows, so callers may read it but
     * never add to it.
     */
    public final List<DrawerItem> emptyItems = Collections.emptyList();
    public ExpandableDrawerAdapter adapter;
    public DrawerItem selected;

    public DrawerBase(NavDrawerActivity activity, View drawerParent) {
        this.activity = activity;
        this.drawerParent = drawerParent;
        // Both click listeners are set before update(), so the first rows built can already be
        // tapped.
        this.listView = (ExpandableListView) drawerParent.findViewById(R.id.drawer_list);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        // Overrides of the get...Items methods run here, from the base constructor, before the
        // subclass's own field initialisers have run.
        update();
    }

    /** Builds the rows anew, for instance after a purchase or a download. */
    public void update() {
        // The new adapter is set before groups are expanded and the current row selected, since
        // both act on the rows now in the list.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        ItemSelector.expandGroups(this);
        selectCurrentItem();
    }

    /** Selects the row of the screen shown, with the ItemSelector method made for this drawer's rows. */
    public boolean selectCurrentItem() {
        return ItemSelector.selectCurrentItem(this);
    }

    public ExpandableDrawerAdapter createAdapter() {
        return new ExpandableDrawerAdapter(this, createItems());
    }

    public ArrayList<DrawerItem> createItems() {
        // The groups appear in this order: products, main, info, footer.
        ArrayList<DrawerItem> items = new ArrayList<>();
        items.addAll(getProductItems());
        items.addAll(getMainItems());
        items.addAll(getInfoItems());
        items.addAll(getFooterItems());
        // This runs last so that it sees every row, including those a subclass adds.
        completeItems(items);
        return items;
    }

    /** My dictionaries (a row per standard product) and Find dictionary (a row per catalog filter). */
    public Collection<? extends DrawerItem> getProductItems() {
        // The group row takes its text from resources, while each child row takes its product.
        DrawerItem dictionaries = new DrawerItem(ActivityNavigator.MY_DICTIONARIES, R.drawable.drawer_my_dictionaries,
                activity.getString(R.string.drawer_my_dictionaries));
        for (Product2 product : ProductCatalog.getInstance().getStandardProducts()) {
            // The adapter titles the row with its product's name.
            dictionaries.addChild(new DrawerItem(ActivityNavigator.MY_DICTIONARIES_PRODUCT, product));
        }
        DrawerItem find = new DrawerItem(ActivityNavigator.FIND_DICTIONARY, null,
                activity.getString(R.string.drawer_find_dictionary));
        // Each filter row's label is the string resource named "filter_" plus the filter's key;
        // for example, key "abc" reads "filter_abc".
        for (CatalogFilter.FilterType filter : CatalogFilter.getInstance().getAvailable()) {
            DrawerItem row = new DrawerItem(ActivityNavigator.FIND_DICTIONARY_STATE, null,
                    ResourceUtils.getStringByName("filter_" + filter.key));
            // navigate() opens the catalog on this filter.
            row.target = filter;
            find.addChild(row);
        }
        return Arrays.asList(dictionaries, find);
    }

    /** The catalogue, and the manage row while some base can be managed. */
    public Collection<? extends DrawerItem> getExtraItems() {
        List<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(ActivityNavigator.CATALOGUE, R.drawable.drawer_my_dictionaries,
                ResourceUtils.getStringByName("shdd_catalogue")));
        if (hasManageableItems()) {
            items.add(new DrawerItem(ActivityNavigator.MY_DICTIONARIES_MANAGE, R.drawable.drawer_manage,
                    activity.getString(R.string.manage)));
        }
        return items;
    }

    /** Favourites, history, notes and flash cards, while the current product's base is installed. */
    public Collection<? extends DrawerItem> getMainItems() {
        Product2 product = LaunchApplication.getCurrentProduct();
        // With no current product there are no main rows.
        if (product == null) {
            return emptyItems;
        }
        // The state is that of the product's dictionary, either the demo one or the full one.
        PurchaseFlow.DownloadState state = PurchaseFlow.getInstance().getDownloadState(product, product.findDictionary(LaunchApplication.isDemo()));
        // Only a base that is bundled (ASSETS) or downloaded has favourites, history and similar
        // rows.
        if (state != PurchaseFlow.DownloadState.ASSETS && state != PurchaseFlow.DownloadState.DOWNLOADED) {
            return emptyItems;
        }
        return Arrays.asList(
                new DrawerItem(ActivityNavigator.FAVORITES, R.drawable.drawer_favourites, activity.getString(R.string.shdd_menu_favorites)),
                new DrawerItem(ActivityNavigator.HISTORY, R.drawable.drawer_history, activity.getString(R.string.shdd_history)),
                new DrawerItem(ActivityNavigator.NOTES, R.drawable.drawer_notes, activity.getString(R.string.notes_title)),
                new DrawerItem(ActivityNavigator.FLASHCARDS, R.drawable.drawer_study, activity.getString(R.string.flashcards_title)));
    }

    public Collection<? extends DrawerItem> getServiceItems() {
        return Collections.singletonList(new DrawerItem(ActivityNavigator.SETTINGS, R.drawable.drawer_settings,
                activity.getString(R.string.drawer_settings)));
    }

    /** The login row, where the catalog has user accounts and login is forced or nobody is logged in. */
    public Collection<? extends DrawerItem> getAccountItems() {
        List<DrawerItem> result = new ArrayList<>();
        if (ProductCatalog.getInstance().hasAccount()) {
            boolean loggedIn = AccountHelper.isLoggedIn(activity);
            // Login is never forced, so the row appears only while nobody is signed in; loggedIn
            // is still passed to the row.
            if (AccountHelper.isLoginForced() || !loggedIn) {
                result.add(new DrawerItem(ActivityNavigator.IVS_LOGIN, loggedIn));
            }
        }
        return result;
    }

    /** Whether some product has downloaded files that the manage screen can move or delete. */
    public boolean hasManageableItems() {
        PurchaseFlow flow = PurchaseFlow.getInstance();
        for (Product2 product : ProductCatalog.getInstance().getStandardProducts()) {
            for (Component component : product.getItems()) {
                // Only DOWNLOADED counts: components bundled with the app (ASSETS) have no files
                // the manage screen could handle.
                if (flow.getDownloadState(product, component) == PurchaseFlow.DownloadState.DOWNLOADED) {
                    return true;
                }
            }
        }
        return false;
    }

    public Collection<? extends DrawerItem> getInfoItems() {
        return emptyItems;
    }

    public Collection<? extends DrawerItem> getQuizItems() {
        return emptyItems;
    }

    public Collection<? extends DrawerItem> getFooterItems() {
        return emptyItems;
    }

    /** Last touches to the rows; by default each child row learns its parent. */
    public void completeItems(List<DrawerItem> items) {
        for (DrawerItem item : items) {
            // Only one level is linked; grandchildren keep their parent unset.
            for (DrawerItem child : item.children) {
                child.parent = item;
            }
        }
    }

    public boolean isOpen() {
        return activity.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        DrawerItem item = adapter.getGroup(groupPosition);
        if (!item.children.isEmpty()) {
            // isGroupExpanded gives the state before the click, so an expanded group is about to
            // collapse.
            if (parent.isGroupExpanded(groupPosition)) {
                // expandedTypes records which groups are open, so the next update() can reopen
                // them.
                ItemSelector.expandedTypes.remove(item.action);
            } else {
                ItemSelector.expandedTypes.add(item.action);
            }
            // Returning false lets the list expand or collapse the group itself.
            return false;
        }
        open(item);
        // Returning true consumes the click, so a group without children never toggles.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        open(adapter.getChild(groupPosition, childPosition));
        return true;
    }

    /** Closes the drawer, then goes where the row leads, with its target or its page. */
    public void open(DrawerItem item) {
        activity.drawerLayout.closeDrawer(GravityCompat.START);
        // Navigation is posted so that it runs after this click and after the drawer has started
        // closing. A page of 0 or more is passed; a negative page means the row's target is passed
        // instead.
        activity.drawerLayout.post(new DeferredNavigation(activity, item.action, item.page >= 0 ? (Object) item.page : item.target));
    }

    /** A command a screen leaves for the screen that shows next. */
    public static class Command {
        public static final int OPEN_PATH = 1;

        public static void open(int command, Object argument) {
            // Only one command waits at a time; a new one replaces one not yet taken.
            PendingAction.pending = new Pair<Integer, Object>(command, argument);
        }
    }

    /** The command left for the next screen, with its argument; take() hands it over once. */
    public static class PendingAction {
        public static final int OPEN_CROSS_REF = 2;
        static Pair<Integer, Object> pending;

        public static boolean isPending(int command) {
            // first is an Integer compared with an int, so it is unboxed and compared by value.
            return pending != null && pending.first == command;
        }

        public static Pair<Integer, Object> take() {
            Pair<Integer, Object> action = pending;
            // The command is cleared when taken, so a second take() returns null.
            pending = null;
            return action;
        }
    }

    /** What a screen does with a message a profile gives it. */
    public enum Action {
        SHOW_DIALOG
    }

    /** Whether the app offers to sign in: its catalog has user accounts. */
    public static boolean isLoginAvailable() {
        return ProductCatalog.getInstance().hasAccount();
    }

    /** A drawer-styled row (also the input-method rows) takes the edition's theme. */
    public static void applyStyle(View item, TextView text, Context context) {
        AppSettings.getInstance().applyTheme(item, false);
    }
}
