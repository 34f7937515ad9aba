/*
 * Builds a lookup table that turns each LicenseState constant into a fixed case number, so other
 * code can branch on that number by indexing the table with an ordinal. The table is filled once,
 * when the class is first loaded.
 */
package app.purchase;

public class AccessTypeMapping {
    /**
     * Maps LicenseState ordinals to switch case numbers 1 to 5; NoSuchFieldError is caught so
     * missing constants leave 0.
     */
    public static final int[] $SwitchMap$app$purchase$PurchaseType = new int[LicenseState.values().length];

    static {
        // Each assignment has its own try block, so one failed entry does not stop the later
        // entries from being filled.
        try {
            $SwitchMap$app$purchase$PurchaseType[LicenseState.UNKNOWN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$purchase$PurchaseType[LicenseState.IN_APP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$purchase$PurchaseType[LicenseState.MARKET.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$purchase$PurchaseType[LicenseState.SERIAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$purchase$PurchaseType[LicenseState.IVS_SERIAL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }
}
