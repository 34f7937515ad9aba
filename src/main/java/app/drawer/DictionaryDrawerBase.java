package app.drawer;

import android.view.View;

import app.catalog.Component;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.navigation.DrawerBase;
import app.navigation.DrawerItem;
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

    /** Whether some product has downloaded files that the manage screen can move or delete. */
    public boolean hasManageableItems() {
        PurchaseFlow flow = PurchaseFlow.getInstance();
        for (Product2 product : ProductCatalog.getInstance().getStandardProducts()) {
            for (Component component : product.getItems()) {
                if (flow.getDownloadState(product, component) == PurchaseFlow.DownloadState.DOWNLOADED) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addInfoChildren(PurchaseFlow.DownloadState downloadState, DrawerItem info) {
        for (DrawerItem child : getInfoChildren(downloadState)) {
            info.addChild(child);
        }
    }

    public List<DrawerItem> getInfoChildren(PurchaseFlow.DownloadState downloadState) {
        return Collections.emptyList();
    }
}
