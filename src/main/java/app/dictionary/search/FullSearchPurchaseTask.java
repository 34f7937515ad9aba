package app.dictionary.search;

import app.catalog.Product2;
import app.input.InputType;
import app.purchase.PurchaseManager;

/**
 * The user agreed to buy the product for its collocations search: the purchase starts, and once
 * the product is bought the screen switches to that search.
 */
public class FullSearchPurchaseTask implements Runnable, PurchaseManager.PurchaseListener {
    public final CollocationsFragment fragment;
    public final Product2 product;

    public FullSearchPurchaseTask(CollocationsFragment fragment, Product2 product) {
        this.fragment = fragment;
        this.product = product;
    }

    @Override
    public void run() {
        PurchaseManager manager = PurchaseManager.getInstance();
        // Registered before the purchase starts, so an early result is not missed.
        manager.listeners.add(this);
        manager.startPurchase(fragment.wordsActivity, product);
    }

    @Override
    public void onPurchased(Product2 purchased) {
        // Purchases of other products are ignored; ids are compared with equals.
        if (product.id.equals(purchased.id)) {
            // The listeners are being told: this one leaves them once they all were.
            fragment.searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    PurchaseManager.getInstance().listeners.remove(FullSearchPurchaseTask.this);
                }
            });
            // The purchase can finish after the fragment left; then only the listener is removed.
            if (fragment.isAdded()) {
                // The mode is set before initSearchType receives the bought product.
                fragment.setSearchMode(InputType.COLLOCATIONS_FTS);
                fragment.initSearchType(purchased);
            }
        }
    }
}
