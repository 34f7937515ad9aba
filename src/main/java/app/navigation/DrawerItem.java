package app.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the navigation drawer: where it leads, its icon and title, and its child rows.
 */
public class DrawerItem {
    public final ActivityNavigator action;
    public final Integer icon;
    public final String title;
    /** The info page a row opens, or -1. */
    public final int page;
    /** What the row stands for, such as its product or catalog filter. */
    public Object target;
    /** For the login row: whether the user is logged in. */
    public boolean loggedIn;
    /**
     * Null until the row is added to a parent with addChild.
     */
    public DrawerItem parent;
    public final List<DrawerItem> children = new ArrayList<>();

    public DrawerItem(ActivityNavigator action, Integer icon, String title) {
        this(action, icon, title, -1);
    }

    public DrawerItem(ActivityNavigator action, Integer icon, String title, int page) {
        this.action = action;
        this.icon = icon;
        this.title = title;
        this.page = page;
    }

    public DrawerItem(ActivityNavigator action, Object target) {
        this(action, null, null, -1);
        this.target = target;
    }

    public DrawerItem(ActivityNavigator action, boolean loggedIn) {
        this(action, null, null, -1);
        this.loggedIn = loggedIn;
    }

    /**
     * The parent is set before the child is listed. Adding the same row twice lists it twice, and
     * its parent is the last one it was added to.
     */
    public void addChild(DrawerItem child) {
        child.parent = this;
        children.add(child);
    }
}
