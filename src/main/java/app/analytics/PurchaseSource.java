package app.analytics;

/**
 * The ways a product can be bought or unlocked, as analytics names them.
 */
public enum PurchaseSource {
    /** An activation of the IVS account. */
    IVS
}
