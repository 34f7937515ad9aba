package app.drawer;

import android.view.View;

import app.navigation.DrawerBase;
import app.navigation.DrawerItem;
import app.navigation.ItemSelector;
import app.purchase.PurchaseFlow;

import com.torvibex.NavDrawerActivity;

import java.util.Collections;
import java.util.List;

/**
 * A drawer of a dictionary app: its info row lists the dictionary's info pages.
 */
public class DictionaryDrawerBase extends DrawerBase {
    public DictionaryDrawerBase(NavDrawerActivity activity, View drawerParent) {
        super(activity, drawerParent);
    }

    /** The product and manage rows are groups here; a missing row is logged, not thrown. */
    @Override
    public boolean selectCurrentItem() {
        return ItemSelector.trySelectWithLog(this);
    }

    /**
     * Children are appended in the order getInfoChildren returns them, after any the row already
     * has.
     */
    public void addInfoChildren(PurchaseFlow.DownloadState downloadState, DrawerItem info) {
        for (DrawerItem child : getInfoChildren(downloadState)) {
            info.addChild(child);
        }
    }

    /**
     * The base returns no pages, so its info row gets no children; a subclass returns the pages
     * for the download state.
     */
    public List<DrawerItem> getInfoChildren(PurchaseFlow.DownloadState downloadState) {
        return Collections.emptyList();
    }
}
