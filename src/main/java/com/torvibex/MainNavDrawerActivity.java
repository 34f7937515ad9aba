package com.torvibex;

import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.ui.AppSettings;
import app.ui.flow.DictionaryLaunchInfo;
import app.ui.flow.NavDrawerReceiver;

import com.torvibex.dictionary.LaunchApplication;

/**
 * A top-level screen: its drawer is the one the settings profile builds, and it is rebuilt when
 * the app announces a change of products or downloads.
 */
public class MainNavDrawerActivity extends NavDrawerActivity {
    /** Local broadcast that makes the top-level screens rebuild their drawers. */
    public static final String ACTION_UPDATE_DRAWER = "com.torvibex.UPDATE_DRAWER";

    private NavDrawerReceiver receiver;

    public static void onUpdateReceived(MainNavDrawerActivity activity) {
        if (activity.drawer != null) {
            activity.drawer.update();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerLayout != null) {
            // the drawer shows the pages of the current dictionary: with none chosen yet the catalog's
            // first product is opened before the drawer is built (as InfoDrawer's info group chooses),
            // and the current product is opened when nothing opened it yet (e.g. only the open API)
            ProductCatalog catalog = ProductCatalog.getInstance();
            Product2 product = LaunchApplication.getCurrentProduct() == null && !catalog.getStandardProducts().isEmpty()
                    ? catalog.getStandardProducts().get(0) : LaunchApplication.getCurrentProduct();
            if (product != null && !LaunchApplication.getCurrentController().isReady()) {
                LaunchApplication.selectProduct(product, DictionaryLaunchInfo.forProduct(product));
            }
            drawer = AppSettings.getInstance().createDrawerView(this, getDrawerPanel());
        }
        receiver = new NavDrawerReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(ACTION_UPDATE_DRAWER));
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
