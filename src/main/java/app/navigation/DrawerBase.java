package app.navigation;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.oup.elt.collocations.R;
import com.torvibex.NavDrawerActivity;

import app.dictionary.ui.AppSettings;

import java.util.ArrayList;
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
        ActivityNavigator currentType();
    }

    public final NavDrawerActivity activity;
    public final View drawerParent;
    public final ExpandableListView listView;
    public final List<DrawerItem> emptyItems = Collections.emptyList();
    public ExpandableDrawerAdapter adapter;
    public DrawerItem selected;

    public DrawerBase(NavDrawerActivity activity, View drawerParent) {
        this.activity = activity;
        this.drawerParent = drawerParent;
        this.listView = (ExpandableListView) drawerParent.findViewById(R.id.drawer_list);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        update();
    }

    /** Builds the rows anew, for instance after a purchase or a download. */
    public void update() {
        adapter = createAdapter();
        listView.setAdapter(adapter);
        ItemSelector.expandGroups(this);
        ItemSelector.selectCurrentItem(this);
    }

    public ExpandableDrawerAdapter createAdapter() {
        return new ExpandableDrawerAdapter(this, createItems());
    }

    public ArrayList<DrawerItem> createItems() {
        ArrayList<DrawerItem> items = new ArrayList<>();
        items.addAll(getProductItems());
        items.addAll(getMainItems());
        items.addAll(getInfoItems());
        items.addAll(getFooterItems());
        completeItems(items);
        return items;
    }

    public Collection<? extends DrawerItem> getProductItems() {
        return emptyItems;
    }

    public Collection<? extends DrawerItem> getExtraItems() {
        return emptyItems;
    }

    public Collection<? extends DrawerItem> getMainItems() {
        return emptyItems;
    }

    public Collection<? extends DrawerItem> getServiceItems() {
        return emptyItems;
    }

    public Collection<? extends DrawerItem> getAccountItems() {
        return emptyItems;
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
            if (parent.isGroupExpanded(groupPosition)) {
                ItemSelector.expandedTypes.remove(item.action);
            } else {
                ItemSelector.expandedTypes.add(item.action);
            }
            return false;
        }
        open(item);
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
        activity.drawerLayout.post(new DeferredNavigation(activity, item.action, item.page >= 0 ? (Object) item.page : item.target));
    }

    /** A command a screen leaves for the screen that shows next. */
    public static class Command {
        public static final int OPEN_PATH = 1;

        public static void open(int command, Object argument) {
            PendingAction.pending = new Pair<Integer, Object>(command, argument);
        }
    }

    /** The command left for the next screen, with its argument; take() hands it over once. */
    public static class PendingAction {
        public static final int OPEN_CROSS_REF = 2;
        static Pair<Integer, Object> pending;

        public static boolean isPending(int command) {
            return pending != null && pending.first == command;
        }

        public static Pair<Integer, Object> take() {
            Pair<Integer, Object> action = pending;
            pending = null;
            return action;
        }
    }

    // Members Part 13 uses.

    /** What a screen does with a message a profile gives it. */
    public enum Action {
        SHOW_DIALOG
    }

    /** Whether the app offers to sign in: its catalog has user accounts. */
    public static boolean isLoginAvailable() {
        return app.catalog.ProductCatalog.getInstance().hasAccount();
    }

    /** A drawer-styled row (also the input-method rows) takes the edition's theme. */
    public static void applyStyle(View item, TextView text, Context context) {
        AppSettings.getInstance().applyTheme(item, false);
    }
}
