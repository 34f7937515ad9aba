/*
 * Backs the drawer's expandable list with a list of DrawerItem groups and each group's children,
 * drawing each row from an inflated layout (or a recycled one) with its title and, for groups, its
 * icon. The selected row lives in drawer.selected; selectItem sets it and refreshes, and each bind
 * marks that row activated. Rows are looked up by comparing their action by reference.
 */
package app.navigation;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.catalog.Product2;
import app.purchase.util.ResourceUtils;

import com.oup.elt.collocations.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the drawer's rows: groups with an icon and a title, and their children.
 */
public class ExpandableDrawerAdapter extends BaseExpandableListAdapter {
    public final DrawerBase drawer;
    public final ArrayList<DrawerItem> groups;

    public ExpandableDrawerAdapter(DrawerBase drawer, ArrayList<DrawerItem> groups) {
        this.drawer = drawer;
        this.groups = groups;
    }

    /**
     * Returns the index of the first group whose action is the same reference, or -1 when no group
     * has it.
     */
    public int getGroupPosition(ActivityNavigator action) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).action == action) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches only the children, group by group, so a group's own action never matches; the first
     * match wins and null means none.
     */
    public DrawerItem findChild(ActivityNavigator action) {
        for (DrawerItem group : groups) {
            for (DrawerItem child : group.children) {
                if (child.action == action) {
                    return child;
                }
            }
        }
        return null;
    }

    public void selectItem(DrawerItem item) {
        drawer.selected = item;
        // Redraws the visible rows so the activated state moves from the previous selection to the
        // new one.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).children.size();
    }

    @Override
    public DrawerItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public DrawerItem getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids are positions, so the first child of every group gets id 0; hasStableIds returning false
     * keeps the list from relying on them.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_group_item, parent, false);
        DrawerItem item = getGroup(groupPosition);
        ImageView icon = (ImageView) view.findViewById(R.id.drawer_group_item_icon);
        // INVISIBLE keeps the icon's space, so titles of rows without an icon stay aligned with
        // the others.
        if (item.icon != null) {
            icon.setImageResource(item.icon);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
        ((TextView) view.findViewById(R.id.drawer_group_item_title)).setText(titleOf(item));
        // Set on every bind, since a recycled view may still be activated from the row it showed
        // before.
        view.setActivated(item == drawer.selected);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_child_item, parent, false);
        DrawerItem item = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.drawer_child_item_title)).setText(titleOf(item));
        view.setActivated(item == drawer.selected);
        return view;
    }

    /** The row's own title, its product's name, or the one its destination has ("drawer_" and its name). */
    static CharSequence titleOf(DrawerItem item) {
        // With no title or product, an action named SETTINGS reads the string "drawer_settings";
        // Locale.US keeps the lowercasing the same on every device locale.
        if (item.title != null) {
            return Html.fromHtml(item.title);
        }
        if (item.target instanceof Product2) {
            return Html.fromHtml(((Product2) item.target).getText("<br/>", true));
        }
        return ResourceUtils.getStringByName("drawer_" + item.action.name().toLowerCase(Locale.US));
    }
}
