/*
 * Shows one catalog product, looked up by the "product_id" extra, with a row per component and
 * open, try and buy buttons. refresh rebuilds all of this from the product's lock and ownership
 * and from each component's download state. It runs on every resume and on each drawer-update
 * local broadcast; the receiver is registered in onCreate and unregistered in onDestroy. Download
 * and move handlers get an ActivityRefreshRunnable for this screen. Buy starts a purchase; try and
 * open both launch the dictionary.
 */
package com.torvibex.container;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.catalog.Component;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.catalog.ProductFlag;
import app.core.purchase.views.ItemViewHolder;
import app.dialog.CommonDialog;
import app.dialog.ConfirmDialog;
import app.purchase.CopyStarter;
import app.purchase.FileChecks;
import app.purchase.PurchaseFlow;
import app.purchase.PurchaseManager;
import app.ui.flow.ActivityRefreshRunnable;
import app.ui.flow.DictionaryLaunchInfo;
import app.ui.widgets.DownloadClickHandler;

import com.evrivo.widget.DownloadButton;
import com.oup.elt.collocations.R;
import com.torvibex.ChildDrawerActivity;
import com.torvibex.MainNavDrawerActivity;
import java.util.Locale;

/**
 * One product of the catalog: its name, description, components, and the buttons its state
 * allows: download a base or move it to another storage place, buy, try the demo, open the
 * dictionary.
 */
public class ProductActivity extends ChildDrawerActivity implements View.OnClickListener {
    public static final String EXTRA_PRODUCT_ID = "product_id";
    public static final String EXTRA_CAN_RESTORE_PURCHASE = "can_restore_purchase";

    /**
     * Set once in onCreate from the catalog, then read by refresh and the click handlers.
     */
    public Product2 product;
    private final BroadcastReceiver receiver = new BasesChangedReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_activity);
        // showsBackArrow returns true here; a subclass can override it to hide the up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(showsBackArrow());
        product = ProductCatalog.getInstance().findProduct(getIntent().getStringExtra(EXTRA_PRODUCT_ID));
        setTitle(product.getText(" ", true));
        ((ImageView) findViewById(R.id.product_icon)).setImageResource(
                product.getResId(getResources(), getPackageName()));
        ((TextView) findViewById(R.id.product_name)).setText(product.getText(" ", true));
        ((TextView) findViewById(R.id.product_description)).setText(product.getDescription());
        findViewById(R.id.product_buy).setOnClickListener(this);
        findViewById(R.id.product_try).setOnClickListener(this);
        findViewById(R.id.product_open).setOnClickListener(this);
        // The receiver calls refresh on every drawer-update broadcast and stays registered until
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(MainNavDrawerActivity.ACTION_UPDATE_DRAWER));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    public boolean showsBackArrow() {
        return true;
    }

    /** Shows the components and the buttons of the product's current state. */
    @Override
    public void refresh() {
        super.refresh();
        PurchaseFlow flow = PurchaseFlow.getInstance();
        boolean locked = product.isLocked();
        ViewGroup components = (ViewGroup) findViewById(R.id.product_components);
        // Rows are rebuilt from scratch, so repeated refreshes never duplicate them.
        components.removeAllViews();
        // a locked product offers its demo bases, a licensed one its full bases; packs of the
        // handwriting input and games come with their own screens
        for (Component component : product.getItemsWithFlag(locked)) {
            if (component.isOfType(Component.ComponentType.PENREADER, Component.ComponentType.GAME)) {
                continue;
            }
            View row = LayoutInflater.from(this).inflate(R.layout.component_item, components, false);
            ItemViewHolder holder = new ItemViewHolder(row);
            PurchaseFlow.DownloadState state = flow.getDownloadState(product, component);
            holder.views.title.setText(getString(component.demo ? R.string.component_demo : R.string.component_full,
                    component.type.name().toLowerCase(Locale.US)));
            // MISSED and ASSETS each have their own text; any other state reads as downloaded.
            holder.views.state.setText(state == PurchaseFlow.DownloadState.MISSED ? R.string.component_missed
                    : state == PurchaseFlow.DownloadState.ASSETS ? R.string.component_assets : R.string.component_downloaded);
            DownloadButton button = holder.views.button;
            button.setComponent(component);
            // The download button shows only for a MISSED component.
            button.setVisibility(state == PurchaseFlow.DownloadState.MISSED ? View.VISIBLE : View.GONE);
            button.setOnClickListener(new DownloadClickHandler(button, this, product, holder, new ActivityRefreshRunnable(this)));
            View move = row.findViewById(R.id.component_move);
            // Move shows only for a DOWNLOADED component whose product has more than one storage
            // location: two locations show it, one hides it.
            move.setVisibility(state == PurchaseFlow.DownloadState.DOWNLOADED
                    && FileChecks.getLocations(component.productId).size() > 1 ? View.VISIBLE : View.GONE);
            move.setOnClickListener(new MoveClickListener(component));
            components.addView(row);
        }
        // The default item's state decides open and try: any state but MISSED counts as present.
        boolean baseThere = flow.getDownloadState(product, product.getDefaultItem()) != PurchaseFlow.DownloadState.MISSED;
        findViewById(R.id.product_open).setVisibility(product.isAvailable() && baseThere ? View.VISIBLE : View.GONE);
        // Try needs a locked product that allows a trial and a present default base. Buy, below,
        // needs only an unowned product that can be bought, whatever its download state.
        findViewById(R.id.product_try).setVisibility(locked && ProductFlag.canTry(product) && baseThere ? View.VISIBLE : View.GONE);
        findViewById(R.id.product_buy).setVisibility(!product.isOwned() && ProductFlag.canBuy(product) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the buy button is told apart; try and open both launch the dictionary with the same
        // arguments.
        if (v.getId() == R.id.product_buy) {
            PurchaseManager.getInstance().startPurchase(this, product);
        } else {
            DictionaryLaunchInfo.launch(product, false);
        }
    }

    /** Offers the storage places to move a downloaded component's file to. */
    private final class MoveClickListener implements View.OnClickListener {
        /**
         * The component whose file this row's move button offers to move.
         */
        final Component component;

        MoveClickListener(Component component) {
            this.component = component;
        }

        @Override
        public void onClick(View v) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.product = product;
            dialog.component = component;
            // The move goes through CopyStarter, which is given a runnable that refreshes this
            // screen.
            dialog.installCallback = new CopyStarter(ProductActivity.this, new ActivityRefreshRunnable(ProductActivity.this));
            // The "move to" dialog offers Cancel and OK.
            dialog.show(ProductActivity.this, new ConfirmDialog.ConfirmArgs().setMessage(getString(R.string.move_to))
                    .setButtons(CommonDialog.ButtonSpec.CANCEL, CommonDialog.ButtonSpec.OK), null);
        }
    }

    private final class BasesChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast triggers a full rebuild of the rows and buttons.
            refresh();
        }
    }
}
