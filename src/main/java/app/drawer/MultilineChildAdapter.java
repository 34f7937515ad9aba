/*
 * Expandable drawer adapter that reuses the base adapter's child rows and lets their title text
 * wrap onto several lines instead of one.
 */
package app.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.navigation.DrawerBase;
import app.navigation.DrawerItem;
import app.navigation.ExpandableDrawerAdapter;

import com.oup.elt.collocations.R;

import java.util.ArrayList;

public class MultilineChildAdapter extends ExpandableDrawerAdapter
{
    public MultilineChildAdapter(MyDictionariesDrawer myDictionariesDrawer, DrawerBase drawerBase, ArrayList<DrawerItem> headers)
    {
        super(drawerBase, headers);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // The base adapter builds or recycles the row. setSingleLine(false) is applied on every
        // call so that recycled rows also wrap. If no TextView is found under that id, the row is
        // returned unchanged.
        final View res = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        final View label = res.findViewById(R.id.drawer_child_item_title);
        if (label instanceof TextView)
        {
            ((TextView) label).setSingleLine(false);
        }

        return res;
    }
}
