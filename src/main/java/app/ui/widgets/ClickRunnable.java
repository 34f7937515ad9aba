/*
 * Simulates a tap on the view holder's button, so posting this Runnable runs the button's own
 * click handler.
 */
package app.ui.widgets;

import app.core.purchase.views.ItemViewHolder;

public final class ClickRunnable implements Runnable {
    public final ItemViewHolder owner;

    public ClickRunnable(final ItemViewHolder owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.views.button.performClick();
    }
}
