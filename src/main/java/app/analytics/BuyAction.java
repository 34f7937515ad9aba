package app.analytics;

/**
 * A step of the way to a purchase, as commerce events name it.
 */
public enum BuyAction {
    /** The user asked to buy: the checkout starts. */
    GO_TO_BUY("checkout", 1);

    /** The e-commerce action of the hit. */
    public final String actionCode;
    /**
     * The checkout's step number sent with the action: GO_TO_BUY is step 1.
     */
    public final int checkoutStep;

    BuyAction(String actionCode, int checkoutStep) {
        this.actionCode = actionCode;
        this.checkoutStep = checkoutStep;
    }
}
